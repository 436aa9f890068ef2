/*
 * Backs an expandable list of score statistics in which each group is an EvaluatedUserPo showing
 * the user's name and total score. A group's children are rows built from that user's
 * entryCatList. The first child row of every group is a fixed header, and the rows after it show
 * an element name with a signed score. Group and child views are recycled through separate holder
 * classes kept in the view tags. Children can't be selected, every id is 0, and ids are not
 * stable.
 */
package com.altetro.rebirth.activity.evaluate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.evaluate.po.CatStatPo;
import com.altetro.rebirth.activity.evaluate.po.EvaluatedUserPo;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * 成绩统计列表adapter
 *
 */
public class EvaluateStatisticAdapter extends BaseExpandableListAdapter {
    private List<EvaluatedUserPo> list;
    private Context mContext;
    private LayoutInflater inflater;


    public EvaluateStatisticAdapter(Context context) {
        this.mContext = context;

        inflater = LayoutInflater.from(mContext);
    }

    public void setList(List<EvaluatedUserPo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads list.get(groupPosition) directly, relying on the list only being asked about
        // groups below getGroupCount; a group with a null or empty entryCatList has no children
        // and so shows no header row either.
        return Utils.listIsNullOrEmpty(list.get(groupPosition).entryCatList) ? 0 : list.get(groupPosition).entryCatList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return Utils.listIsNullOrEmpty(list) ? null : list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return Utils.listIsNullOrEmpty(list.get(groupPosition).entryCatList) ? null : list.get(groupPosition).entryCatList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.item_group_evaluate, null);

            holder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
            holder.tv_evaluate_name = (TextView) convertView.findViewById(R.id.tv_evaluate_name);
            holder.tv_total_score = (TextView) convertView.findViewById(R.id.tv_total_score);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Set on every call so a recycled group view never keeps the icon of the other state.
        if (isExpanded) {
            holder.iv_tag.setImageResource(R.drawable.icon_tag_open);
        } else {
            holder.iv_tag.setImageResource(R.drawable.icon_tag_close);

        }
        EvaluatedUserPo evaluatedUserPo = (EvaluatedUserPo) getGroup(groupPosition);
        // 被评价对象名称
        holder.tv_evaluate_name.setText(evaluatedUserPo.userName);
        // The total is shown as it is with the unit appended; no rounding or formatting is applied
        // here.
        holder.tv_total_score.setText(evaluatedUserPo.allScore+"分");

        // Background colors cycle every three groups by position: group 4 gives 4 % 3 = 1, the
        // pink shape, and group 5 gives 2 and falls to the green default.
        switch (groupPosition%3){
            case 0:
                holder.tv_total_score.setBackgroundResource(R.drawable.shape_rectangle_yellowfcbd25);
                break;
            case 1:
                holder.tv_total_score.setBackgroundResource(R.drawable.shape_rectangle_pinkff806f);
                break;
            default:
                holder.tv_total_score.setBackgroundResource(R.drawable.shape_rectangle_green70db57);

        }


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.item_child_evaluate, null);

            holder.tv_element = (TextView) convertView.findViewById(R.id.tv_element);
            holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
            holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Child 0 is always drawn as the column header, so the CatStatPo at index 0 of
        // entryCatList is never read, while the child count still equals the list size.
        if (childPosition == 0){
            holder.tv_element.setText("要素");
            holder.tv_score.setText("分数");
            holder.ll_content.setBackgroundResource(R.color.color_blue_a0cdff);
        }else {
            CatStatPo catStatPo = (CatStatPo) getChild(groupPosition, childPosition);
            holder.tv_element.setText(catStatPo.catName);

            String score=catStatPo.statScore;
            // Formatting traced: a value Utils.isEmpty accepts gives an empty cell, "0" stays "0",
            // and "1.5" parses above zero and becomes "+1.5"; "-2" or "0.0" fail the test and keep
            // their text.
            if (Utils.isEmpty(score)){
                score = "";
            }else if ("0".equals(score)){
                score = "0";
            }else if(Double.valueOf(score)>0){
                score = "+"+score;
            }

            holder.tv_score.setText(score);
            // The white background is set again here because a recycled view may have been the
            // blue header.
            holder.ll_content.setBackgroundResource(R.color.application_white);


        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    public class GroupViewHolder {
        public TextView tv_evaluate_name;
        public ImageView iv_tag;
        public TextView tv_total_score;
    }

    public class ChildViewHolder {
        public TextView tv_element;
        public TextView tv_score;
        public LinearLayout ll_content;
    }
}
