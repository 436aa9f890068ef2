/*
 * Shows one student's details from a UserInfo passed in the launching intent: avatar, name,
 * student and card numbers, school, class and a gender icon. The student's parents are listed by
 * ParentAdapter, and the list is hidden when there are none. All fields are filled once in initUI,
 * which needs the extra to be present.
 */
package com.altetro.rebirth.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.UserInfo;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/** 类描述学生信息
 * @category 学生信息
 * */
public class StudentInfoActivity extends BaseActivity {
	
	private UserInfo studentInfo;
	
	private ImageView iv_avator;
	private ImageView iv_gender;
	
	private TextView  tv_name;
	private TextView  tv_student_number;
	private TextView  tv_card_number;
	private TextView  tv_school;
	private TextView  tv_class;
	private ListView  lv_parent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_info);
		// The intent must carry a UserInfo under studentInfo. Without it this is null, and initUI
		// throws on its first field access.
		studentInfo = (UserInfo) getIntent().getSerializableExtra("studentInfo");
		initUI();
	}

	/** 初始化UI */
	private void initUI() {
		iv_avator = (ImageView) findViewById(R.id.iv_avator);
		ImageLoaderUtils.displayImg(this, iv_avator, studentInfo.avatarUrl, null, R.drawable.default_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(studentInfo.name);
		tv_student_number = (TextView) findViewById(R.id.tv_student_number);
		tv_student_number.setText(studentInfo.studentNum);
		tv_card_number = (TextView) findViewById(R.id.tv_card_number);
		tv_card_number.setText(studentInfo.cardNumber);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_school.setText(studentInfo.schoolName);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_class.setText(studentInfo.className);
		
		iv_gender = (ImageView) findViewById(R.id.iv_gender);
		// 1：男，2：女，其他：保密
		if("1".equals(studentInfo.gender)){
			iv_gender.setImageResource(R.drawable.gender_male);
		}else if("2".equals(studentInfo.gender)){
			iv_gender.setImageResource(R.drawable.gender_female);
		}else{
			iv_gender.setImageResource(R.drawable.gender_secret);
		}
		
		lv_parent = (ListView) findViewById(R.id.lv_parent);
		// A null or empty parent list hides the ListView instead of binding an empty adapter.
		if(Utils.listIsNullOrEmpty(studentInfo.parenthoodList)){
			lv_parent.setVisibility(View.GONE);
		}else {
			lv_parent.setAdapter(new ParentAdapter(this, R.layout.item_parent, studentInfo.parenthoodList));
		}
	}

	/** 类描述 学生家长
	 * */
	public class ParentAdapter extends ArrayAdapter<UserInfo> {
		
		/**
		 * Kept here because getView inflates this layout itself instead of relying on
		 * ArrayAdapter's default view.
		 */
		private int resourseId;

		public ParentAdapter(Context context, int resourseId,List<UserInfo> objects) {
			super(context, resourseId, objects);
			this.resourseId = resourseId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserInfo userInfo = getItem(position);
			// Each call builds a new LinearLayout and inflates the row into it with attachToRoot
			// true, so the wrapper is returned and convertView goes unused.
			LinearLayout linearLayout = new LinearLayout(getContext());
			LayoutInflater.from(getContext()).inflate(resourseId, linearLayout, true);
			TextView tv_parent = (TextView) linearLayout.findViewById(R.id.tv_parent);
			TextView tv_mobile = (TextView) linearLayout.findViewById(R.id.tv_mobile);
			// Each row shows the parent's name and mobile number taken from that parent's
			// UserInfo.
			tv_parent.setText(userInfo.name);
			tv_mobile.setText(userInfo.mobile);
			return linearLayout;
		}
	}
}
