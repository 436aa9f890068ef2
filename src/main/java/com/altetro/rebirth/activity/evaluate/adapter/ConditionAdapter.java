/*
 * Feeds a list of SemesterConfigPo choices, showing each name in a fixed-size cell and
 * highlighting the one whose code equals the current selection. Callers replace the data with
 * setList and move the highlight with setSelected, and both redraw the list at once. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.altetro.rebirth.activity.evaluate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroro.utils.ContextUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.evaluate.po.SemesterConfigPo;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 日期选择adapter
 *
 */
public class ConditionAdapter extends BaseAdapter {
    private List<SemesterConfigPo> list = new ArrayList<>();
    private Context context;
    /**
     * Compared against each item's code, not its position; it starts at 0, so an item whose code
     * is 0 is highlighted before setSelected is ever called.
     */
    private int selected;

    public ConditionAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<SemesterConfigPo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return Utils.listIsNullOrEmpty(list) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resource_catalog, null);

            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            // 屏幕宽度减去两侧间距，除以一行的view个数
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((BaseApplication.screenWidth- ContextUtils.convertDIP2PX(context,40))/3,ContextUtils.convertDIP2PX(context,40));
            // Worked example: on a 1080 px screen at density 3, 40 dp is 120 px, so each cell is
            // (1080 - 120) / 3 = 320 px wide and 120 px tall.
            holder.tv_content.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SemesterConfigPo resourcePo = (SemesterConfigPo) getItem(position);
        holder.tv_content.setText(resourcePo.name);
        // Both branches are needed because cells are recycled; without the false branch a reused
        // cell would keep the previous item's selected state.
        if (resourcePo.code==selected){
            holder.tv_content.setSelected(true);
        }else{
            holder.tv_content.setSelected(false);
        }


        return convertView;
    }

    public class ViewHolder {
        public TextView tv_content;
    }
}
