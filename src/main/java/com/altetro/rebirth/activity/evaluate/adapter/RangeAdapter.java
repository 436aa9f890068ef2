/*
 * Lists departments for the scope choice, showing each department name with a check icon when its
 * hasSelected flag is set. Selection state lives on the items themselves. After a flag changes,
 * the rows only redraw once notifyDataSetChanged runs, as setList does. Rows reuse the ViewHolder
 * kept in the view's tag.
 */
package com.altetro.rebirth.activity.evaluate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.evaluate.po.EvaluateDeptPo;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 *
 * 适用范围adapter
 */
public class RangeAdapter extends BaseAdapter {
	private List<EvaluateDeptPo> list;
	private Context mContext;
	private LayoutInflater inflater;

	public RangeAdapter(Context context) {
		this.mContext = context;

		inflater = LayoutInflater.from(mContext);
	}

	public void setList(List<EvaluateDeptPo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Utils.listIsNullOrEmpty(list)?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; getView only runs for positions below getCount,
		// which is 0 in that case.
		return Utils.listIsNullOrEmpty(list)?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_resource_range, null);
			
			holder.tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EvaluateDeptPo resource = (EvaluateDeptPo) getItem(position);
		// 部门名称
		holder.tv_type_name.setText(resource.deptName);
		// Both branches are needed because a recycled row may carry the icon state of another
		// department.
		if (resource.hasSelected){
			holder.iv_select.setVisibility(View.VISIBLE);
		}else{
			holder.iv_select.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_type_name;
		public ImageView iv_select;
	}
}
