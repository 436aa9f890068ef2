/*
 * Collects the fields of a new vote, namely topic, description, optional picture, audience range,
 * options, end time, anonymity and, for role 64, target classes, and passes them to a preview
 * screen. Each field row opens a picker activity or the time picker, and onActivityResult stores
 * what comes back in this activity's fields. The preview button checks those fields in order,
 * stopping at the first missing one with a toast, then starts VotePreviewActivity. When the
 * preview returns RESULT_OK this screen finishes with RESULT_OK, which makes the vote list reload.
 */
package com.altetro.rebirth.activity.vote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.SelectPicActivity;
import com.altetro.rebirth.activity.notice.NoticeDeptActivity;
import com.altetro.rebirth.activity.vote.po.VoteRangePo;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.DeptInfo;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.pickerview.TimePickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VoteAddActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tv_right;
	private EditText et_theme_content;
	private EditText et_description;
	private ImageView iv_add_pic;
	private RelativeLayout rl_range;
	private TextView tv_range;
	private RelativeLayout rl_options;
	private RelativeLayout rl_end_time;
	private TextView tv_end_time;
	private RelativeLayout rl_class;
	private TextView tv_class;
	private ToggleButton tb_anonymous;
	private TimePickerView pvTime;
	
	/**
	 * Request codes tell the sub-screens apart in onActivityResult, so each value must be distinct
	 * within this activity.
	 */
	public static final int REQUESTCODE_VOTE_RANGE = 1;
	public static final int REQUESTCODE_VOTE_OPTION = 2;
	public static final int REQUESTCODE_VOTE_PREVIEW = 3;
	public static final int REQUESTCODE_ADD_PIC = 4;
	public static final int REQUEST_CLASS_SELECT = 5;
	
	
	
	private String imagePath; 
	private ArrayList<VoteRangePo> rangeList = new ArrayList<VoteRangePo>();
	private long endTimeMS;
	
	private List<DeptInfo> selectedList = new ArrayList<DeptInfo>();
	private String classIds;
	/**
	 * Matches the name text convertToString produces for an empty class selection.
	 */
	private String classNames = "全校";
	
	/**
	 * Stays 0 until the option screen returns, and a 0 here blocks the preview.
	 */
	private int choiceCount;
	private ArrayList<String> optionList  = new ArrayList<String>();
	private int isAnonymous;
	
	private String chargeClass;
	private String roleId; 
	private String classId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_add);
		this.chargeClass =  spu.getString("charge_class");
		this.roleId = spu.getString("role_id");
		this.classId = spu.getString("class_id");
		
		// Builds the default audience, all preselected: an entry with code 4 is added only for
		// head teachers or roles 32 and 64, and entries with codes 2 and 1 are always added.
		if(Utils.listIsNullOrEmpty(rangeList)){
			//班主任
			if (Utils.isChargeFlag(classId, chargeClass)
					|| "32".equals(roleId)  || "64".equals(roleId)) {
				VoteRangePo voteRangePo = new VoteRangePo(4, "老师", true);
				rangeList.add(voteRangePo);
			}
			VoteRangePo voteRangePo = new VoteRangePo(2,"家长", true);
			rangeList.add(voteRangePo);
			voteRangePo = new VoteRangePo(1,"学生", true);
			rangeList.add(voteRangePo);
		}
        initUI();
        initData();
	}
	
	private void initUI(){
		tv_title.setText("投票");
		tv_right = (TextView)findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("预览");
		tv_right.setOnClickListener(this);
		
		et_theme_content = (EditText)findViewById(R.id.et_theme_content);
		et_description = (EditText)findViewById(R.id.et_description);
		iv_add_pic = (ImageView)findViewById(R.id.iv_add_pic);
		iv_add_pic.setOnClickListener(this);
		
		rl_range = (RelativeLayout)findViewById(R.id.rl_range);
		rl_range.setOnClickListener(this);
		tv_range = (TextView)findViewById(R.id.tv_range);
		tv_range.setText("全部");
		
		
		rl_options = (RelativeLayout)findViewById(R.id.rl_options);
		rl_options.setOnClickListener(this);
		
		rl_end_time = (RelativeLayout)findViewById(R.id.rl_end_time);
		rl_end_time.setOnClickListener(this);
		
		rl_class = (RelativeLayout) findViewById(R.id.rl_class);
		rl_class.setOnClickListener(this);
		tv_class = (TextView)findViewById(R.id.tv_class);
		tv_class.setText("全校");
		if ("64".equals(roleId)) {
			rl_class.setVisibility(View.VISIBLE);
		} else {
			rl_class.setVisibility(View.GONE);
		}
		
		tb_anonymous = (ToggleButton)findViewById(R.id.tb_anonymous);
		
		pvTime = new TimePickerView(VoteAddActivity.this, TimePickerView.Type.ALL);
		//默认时间为一小时后
		pvTime.setTime(DateUtils.getDateByMulti(new Date(), 3600000L));
		pvTime.setCancelable(true);
		
		//时间选择后回调
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				tv_end_time.setText(DateUtils.dateToString(date, "yyyy年MM月dd日 HH:mm"));
				// endTimeMS is what the preview check and intent use; the text view only displays
				// the chosen time.
				endTimeMS = date.getTime();
			}
		});
		//默认时间为一天后
		endTimeMS = DateUtils.getDateByMulti(new Date(), 86400000L).getTime();
		tv_end_time = (TextView)findViewById(R.id.tv_end_time);
		// The displayed default is computed from a second new Date(), so it can differ from
		// endTimeMS by a few milliseconds, which the minute format hides.
		tv_end_time.setText(DateUtils.dateToString(DateUtils.getDateByMulti(new Date(), 86400000L), "yyyy年MM月dd日 HH:mm"));
	}
	
	private void initData(){
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			//预览
			Intent intent = new Intent(this,VotePreviewActivity.class);
			
			String themeContent = et_theme_content.getText().toString();
			if(Utils.isEmpty(themeContent)){
				ToastUtil.showToast(this, "请输入主题");
				return;
			}
			intent.putExtra("themeContent", themeContent);
			
			String description = et_description.getText().toString();
			if(Utils.isEmpty(description)){
				ToastUtil.showToast(this, "请输入投票说明");
				return;
			}
			intent.putExtra("description", description);
			
			
			intent.putExtra("imagePath", imagePath);
			
			// The range screen can return a list, so emptiness is checked here rather than assumed
			// from the defaults.
			if(Utils.listIsNullOrEmpty(rangeList)){
				ToastUtil.showToast(this, "请选择发布范围");
				return;
			}
			intent.putExtra("rangeList", rangeList);
			
			// Only role 64 must pick classes; for other roles classIds may be null and classNames
			// keeps its default.
			if("64".equals(roleId)){
				if(Utils.isEmpty(classIds)){
					ToastUtil.showToast(this, "请选择发布班级");
					return;
				}
			}
			intent.putExtra("classIds", classIds);
			intent.putExtra("classNames", classNames);
		 
			// Both an option list and a non-zero choice count are needed, and both come from
			// VoteOptionActivity.
			if(Utils.listIsNullOrEmpty(optionList) || choiceCount ==0){
				ToastUtil.showToast(this, "请填写选项配置");
				return;
			}
			intent.putStringArrayListExtra("optionList", optionList);
			intent.putExtra("choiceCount", choiceCount);
			
			
			if(endTimeMS == 0){
				ToastUtil.showToast(this, "请选择结束时间");
				return;
			}
			// The end time must still lie in the future when preview is pressed; a default set
			// more than a day earlier would fail here.
			if(endTimeMS < (new Date()).getTime()){
				ToastUtil.showToast(this, "结束时间必须大于创建时间");
				return;
			}
			intent.putExtra("endTimeMS", endTimeMS);
			
			// A checked toggle sends isAnonymous 0 and an unchecked one sends 1.
			if(tb_anonymous.isChecked()){
				isAnonymous = 0;
			}else{
				isAnonymous = 1;
			}
			intent.putExtra("isAnonymous", isAnonymous);
			startActivityForResult(intent,REQUESTCODE_VOTE_PREVIEW);
			
			break;
		case R.id.iv_add_pic:
			Intent i = new Intent(VoteAddActivity.this, SelectPicActivity.class);
			startActivityForResult(i, REQUESTCODE_ADD_PIC);
			break;
		case R.id.rl_range:
			Intent in = new Intent(VoteAddActivity.this, VoteRangeActivity.class);
			// The current range list is passed so the range screen opens with the present
			// selection.
			in.putExtra("rangeList", rangeList);
			startActivityForResult(in, REQUESTCODE_VOTE_RANGE);
			
			break;
		case R.id.rl_options:
			Intent inte = new Intent(VoteAddActivity.this, VoteOptionActivity.class);
			inte.putStringArrayListExtra("optionList", optionList);
			inte.putExtra("choiceCount", choiceCount);
			startActivityForResult(inte, REQUESTCODE_VOTE_OPTION);
			break;
		case R.id.rl_end_time:
			pvTime.show();		
			break;
		case R.id.rl_class:
			Intent intent_class = new Intent(VoteAddActivity.this, NoticeDeptActivity.class);	
			intent_class.putExtra("selectedList", (Serializable)selectedList);
			startActivityForResult(intent_class, REQUEST_CLASS_SELECT);
			break;	
			
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// The picture picker answers with its own code, SelectPicActivity.RESULT_OKS, which is
		// checked before RESULT_OK.
		if(resultCode == SelectPicActivity.RESULT_OKS){
			if(requestCode == REQUESTCODE_ADD_PIC){
				imagePath = data.getStringExtra("file_path");
				if(!Utils.isEmpty(imagePath)){
					ImageLoaderUtils.displayImageFile(this, iv_add_pic, imagePath);
				}
			}
		}else if(resultCode == RESULT_OK){
			
			if(requestCode == REQUESTCODE_VOTE_RANGE){
				// The returned list replaces rangeList entirely, and the summary text is rebuilt
				// from it.
				rangeList  = (ArrayList<VoteRangePo>) data.getSerializableExtra("rangeList");
				tv_range.setText(getRangeContent(rangeList));
			}else if(requestCode == REQUESTCODE_VOTE_OPTION){
				optionList = data.getStringArrayListExtra("optionList");
				choiceCount = data.getIntExtra("choiceCount", 0);
			}else if(requestCode == REQUESTCODE_VOTE_PREVIEW){
				// Preview success is forwarded as RESULT_OK, which VoteActicity answers by
				// reloading its list.
				this.setResult(RESULT_OK);
				finish();
			}else if (requestCode == REQUEST_CLASS_SELECT) {
				selectedList = (List<DeptInfo>) data.getSerializableExtra("selectedList");
				// The same selection yields both the id string sent with the vote and the names
				// shown in tv_class.
				classIds = convertToString(selectedList, 1);
				classNames = convertToString(selectedList, 2);
				tv_class.setText(classNames);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Flag 1 joins department ids and any other flag joins names, each comma-separated; an empty
	 * or null selection gives an empty string for ids and 全校 for names. For example, ids 5 and 8
	 * give "5,8".
	 */
	private String convertToString(List<DeptInfo> selectedList, int flag){
		String dist = "";
		if(Utils.listIsNullOrEmpty(selectedList)){
			dist = "全校";
			if (flag == 1) {
				dist = "";
			}
		}else{
			for (DeptInfo info : selectedList) {
				//班级id
				if (flag == 1) {
					dist += info.deptId + ",";
					continue;
				}
				//班级名
				dist += info.deptName + ",";
			}	
			if(!Utils.isEmpty(dist)){
				// Drops the trailing comma left by the loop.
				dist = dist.substring(0, dist.length() -1);
			}
		}
		return dist;	
	}
	
	/**
	 * Summarises the flagged entries: none gives 无, exactly one gives that entry's content, all
	 * give 全部, and any count in between gives 部分; with three entries and two flagged, the result
	 * is 部分.
	 */
	private String getRangeContent(ArrayList<VoteRangePo> rangeList){
		String result ="";
		int count = 0;
		for(VoteRangePo voteRangePo : rangeList){
			if(voteRangePo.isFlag()){
				count++;
				result = voteRangePo.getContent();
			}
		}
		if(count ==0){
			result = "无";
		}else if(count == 1 ){
			//只选一项时显示该项名称
		}else if(count == rangeList.size()){
			result = "全部";
		}else if(count < rangeList.size() && count > 1){
			result = "部分";
		}
		return result;
	}
}
