/*
 * Shows a list of circles, each row holding a name and a checkmark, and lets the user toggle which
 * circles are selected. getView checks a row when its group id appears in the selected list. Each
 * row's click handler updates that list and then pushes the whole selection to the owning fragment
 * as a bundle under the content-visible-range fragment type. Selection is tracked both in the list
 * and in each row's checkmark visibility, and the click handler reads the visibility to choose
 * between adding and removing. The two image views given to the constructor are hidden on every
 * row click.
 */
package com.velroro.circle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.bo.CircleInfo;

import com.velroro.circle.beans.VisiableScopeInfo;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.base.SystemBaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.utils.ui.UICommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisibleRangeAdapter extends BaseAdapter {


    private Context context;
    private List<CircleInfo> circleInfos;
    private List<CircleInfo> selectCircleInfos;
    private SystemBaseFragment systemBaseFrag;
	private ImageView iv_select_2;
	private ImageView iv_select_1;

    /**
     * A null list becomes an empty list, so the adapter then shows zero rows.
     */
    public void setCircleInfos(List<CircleInfo> circleInfos) {
        this.circleInfos = circleInfos;
        if (this.circleInfos == null) {
            this.circleInfos = new ArrayList<CircleInfo>();
        }
    }

    /**
     * Keeps the given list itself. Later selections in the click handler add to it in place, but a
     * deselection replaces it with a new list.
     */
    public void setSelectCircleInfos(List<CircleInfo> selectCircleInfos) {
        this.selectCircleInfos = selectCircleInfos;
    }

	public VisibleRangeAdapter(Context context, SystemBaseFragment systemBaseFrag, ImageView iv_select_1, ImageView iv_select_2) {
        this.context = context;
        this.selectCircleInfos = new ArrayList<CircleInfo>();
        this.systemBaseFrag = systemBaseFrag;
        this.iv_select_1 = iv_select_1;
        this.iv_select_2 = iv_select_2;
    }

    @Override
    public int getCount() {
        return circleInfos == null ? 0 : circleInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return circleInfos == null ? null : circleInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_visible_range, null);
            holder.content_tv = (TextView)convertView.findViewById(R.id.content_tv);
            holder.iv_select = (ImageView)convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        final ViewHolder holder1 = holder;
        final CircleInfo circleInfo =circleInfos.get(position);
        
        // Reset first because rows are recycled, and a reused view may still show the checkmark of
        // the item it held before.
        holder.iv_select.setVisibility(View.INVISIBLE);
        
        // 判断之前是否已被选中过
        for (CircleInfo info : selectCircleInfos) {
        	if (info.getGroupId().equals(circleInfo.getGroupId())) {
        		holder.iv_select.setVisibility(View.VISIBLE);
        		break;
        	}
        }
        
        final String name = circleInfo.getName();
        if (!TextUtils.isEmpty(name)) {
            holder.content_tv.setText(name);
        }
        // A new listener is bound on every getView call, so it captures this row's holder and item
        // rather than those of the item the recycled view last showed.
        holder.content_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (UICommonUtil.isFastClick()){
                    return;
                }

				iv_select_1.setVisibility(View.INVISIBLE);
				iv_select_2.setVisibility(View.INVISIBLE);
				
				// Deselecting is allowed only while more than one circle is selected. Clicking the
				// only checked row matches neither branch, so that circle stays selected.
				if (holder1.iv_select.getVisibility() == View.VISIBLE && selectCircleInfos.size() > 1) {
					holder1.iv_select.setVisibility(View.GONE);
					List<CircleInfo> tempCircleInfos = new ArrayList<CircleInfo>();
					for (CircleInfo tempCircleInfo : selectCircleInfos) {
						if (!tempCircleInfo.getGroupId().equals(circleInfo.getGroupId())) {
							tempCircleInfos.add(tempCircleInfo);
						}
					}
					// The filtered copy replaces the field, so a list obtained earlier from
					// getSelectCircleInfos no longer tracks later changes.
					selectCircleInfos = tempCircleInfos;
				} else if (holder1.iv_select.getVisibility() == View.INVISIBLE || holder1.iv_select.getVisibility() == View.GONE) {
					holder1.iv_select.setVisibility(View.VISIBLE);
					selectCircleInfos.add(circleInfo);
				}

                final Map<String, Object> dateMap = new HashMap<String, Object>();
               	dateMap.put("KEY_VISIBLETYPE", 2);
                VisiableScopeInfo visiableScopeInfo = new VisiableScopeInfo();
                int index = 0;
                // Joins the group ids with commas in selection order; for example, selecting ids
                // 11 and then 42 gives circleid "11,42".
                for (CircleInfo circleInfo : selectCircleInfos) {
                	if (index == 0) {
                		visiableScopeInfo.setCircleid("" + circleInfo.getGroupId());
                	} else {
                		visiableScopeInfo.setCircleid(visiableScopeInfo.getCircleid() + "," + circleInfo.getGroupId());
                	}
                	index++;
                }
                dateMap.put("KEY_VISIBLESCOPELIST", visiableScopeInfo);
                systemBaseFrag.setOrUpdateFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_CONTENT_VISBLERANGE, dateMap);
			}
		});

        return convertView;
    }

    public final class ViewHolder {
        TextView content_tv;
        ImageView iv_select;
    }

    /**
     * Returns the field itself, which the click handler may later add to or replace.
     */
    public List<CircleInfo> getSelectCircleInfos() {
        return selectCircleInfos;
    }
}
