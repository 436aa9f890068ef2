/*
 * Builds one row per class membership with a nickname, a bracketed role and a class name, plus
 * exit and remove buttons. Which button shows depends on the origin flag, the row's role type and
 * master, and the logged-in user id read through SharedPreferencesUtil. The owning activity calls
 * setUserId and setOriginal before setList, so the flags are in place for the first draw. Button
 * taps hand the row's record id to the OperateListener.
 */
package com.altetro.rebirth.activity.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.BelongClass;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class BelongClassAdapter extends BaseAdapter{
	private Context context;
	private List<BelongClass> list;
	private OperateListener operateListener;
	private SharedPreferencesUtil spu;
	/**
	 * Either MYSELF or OTHER; any other value, null included, hides both buttons.
	 */
	private String original;
	/**
	 * Id of the user whose classes are listed, compared with the logged-in user in the OTHER case.
	 */
	private String userId;
	
	public BelongClassAdapter(Context context){
		this.context = context;
		spu = SharedPreferencesUtil.getInstance(context);
	}
	
	public void setList(List<BelongClass> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void setOriginal(String original){
		this.original = original;
	}
	
	public void setUserId(String userId){
		this.userId = userId;
	}
	
	@Override
	public int getCount() {
		return !Utils.listIsNullOrEmpty(list) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return !Utils.listIsNullOrEmpty(list) ? list.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_belong_class, null);
			holder = new ViewHolder();
			holder.tv_nick_name = (TextView)convertView.findViewById(R.id.tv_nick_name);
			holder.tv_role_name = (TextView)convertView.findViewById(R.id.tv_role_name);
			holder.tv_class_name = (TextView)convertView.findViewById(R.id.tv_class_name);
			holder.btn_exit_class = (Button)convertView.findViewById(R.id.btn_exit_class);
			holder.btn_remove_class = (Button)convertView.findViewById(R.id.btn_remove_class);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Unlike getItem, this reads the list directly, so it relies on getView being asked only
		// for positions within getCount.
		BelongClass item = list.get(position);
		holder.tv_nick_name.setText(item.getNickName());
		// An empty role still prints the brackets so the role column keeps its shape; a role name
		// X is shown as [X].
		if(Utils.isEmpty(item.getRoleName())){
			holder.tv_role_name.setText("[ ]");
		}else{
			holder.tv_role_name.setText("[" + item.getRoleName() + "]");
		}
		holder.tv_class_name.setText(item.getClassName());
		final String masterId = item.getMasterId();
		// For MYSELF, the exit button is hidden for role type 64, and for role type 3 when the
		// logged-in user is the row's master; every other row shows it.
		if("MYSELF".equals(original)){
			if(!"64".equals(item.getRoleType())){
				if("3".equals(item.getRoleType()) && spu.getString("userId").equals(masterId)){//班主任是自己
					holder.btn_exit_class.setVisibility(View.GONE);
				}else{
					holder.btn_exit_class.setVisibility(View.VISIBLE);
				}
			}else{
				holder.btn_exit_class.setVisibility(View.GONE);
			}
		}else if("OTHER".equals(original)){
			// For OTHER, remove is shown only when the logged-in user is the row's master and is
			// not the user being viewed, so nobody gets a remove button on their own record here.
			if(spu.getString("userId").equals(masterId) && !spu.getString("userId").equals(userId)){
				holder.btn_remove_class.setVisibility(View.VISIBLE);
			}else{
				holder.btn_remove_class.setVisibility(View.GONE);
			}
		}else{
			holder.btn_exit_class.setVisibility(View.GONE);
			holder.btn_remove_class.setVisibility(View.GONE);
		}
		// The id is captured per call and both listeners are rebound on each call, so a recycled
		// row always reports the record it now shows.
		final String id = item.getId();
		holder.btn_exit_class.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				operateListener.exitClass(id);
			}
			
		});
		
		holder.btn_remove_class.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				operateListener.removeClass(id);
			}
			
		});
		
		return convertView;
	}
	
	public class ViewHolder{
		public TextView tv_nick_name;
		public TextView tv_role_name;
		public TextView tv_class_name;
		public Button btn_exit_class;
		public Button btn_remove_class;
	}
	
	/**
	 * Implemented by BelongClassActivity, which confirms each action in a dialog before sending it
	 * to the server.
	 */
	public interface OperateListener{
		public void exitClass(String id);
		public void removeClass(String id);
	}
	
	public void setOperateListener(OperateListener listener){
		this.operateListener = listener;
	}
}
