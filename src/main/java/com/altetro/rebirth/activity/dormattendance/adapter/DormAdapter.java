/*
 * Renders one row per dormitory, styling each row by its attendance state and showing its name,
 * headcount and its counts of normal, notPunch and leave records. The caller supplies rows through
 * setList, which redraws the list. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag and applies every colour, background and icon again on each bind.
 */
package com.altetro.rebirth.activity.dormattendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.dormattendance.bean.DormInfo;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class DormAdapter extends BaseAdapter {
    /**
     * Held by reference; a null or empty list gives zero rows.
     */
    private List<DormInfo> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    public DormAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the given list itself rather than a copy and redraws, so later changes to that list
     * show on the next notify.
     */
    public void setList(List<DormInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Utils.listIsNullOrEmpty(mList) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list yields null here; getView relies on positions being below getCount.
        return Utils.listIsNullOrEmpty(mList) ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are not used: every row reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once for each inflated row and cached in its tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_dorm_attendance, null);
            holder.ll_content = (LinearLayout) convertView
                    .findViewById(R.id.ll_content);
            holder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
            holder.tv_normal = (TextView) convertView.findViewById(R.id.tv_normal);
            holder.tv_absent = (TextView) convertView.findViewById(R.id.tv_absent);
            holder.tv_leave = (TextView) convertView.findViewById(R.id.tv_leave);
            holder.tv_label_total = (TextView) convertView
                    .findViewById(R.id.tv_label_total);
            holder.tv_label_normal = (TextView) convertView
                    .findViewById(R.id.tv_label_normal);
            holder.tv_label_absent = (TextView) convertView
                    .findViewById(R.id.tv_label_absent);
            holder.tv_label_leave = (TextView) convertView
                    .findViewById(R.id.tv_label_leave);
            holder.tv_dormitory_name = (TextView) convertView
                    .findViewById(R.id.tv_dormitory_name);
            holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DormInfo mDormInfo = (DormInfo) getItem(position);
        // State 1 gets the light background with dark and blue text and the 01 icons; every other
        // state gets white text on a coloured background. Both branches set every colour, because
        // a recycled row still carries the previous row's styling.
        if (1 == mDormInfo.atndState) {
            holder.ll_content
                    .setBackgroundResource(R.drawable.shape_dorm_normal);
            holder.tv_dormitory_name.setTextColor(mContext.getResources()
                    .getColor(R.color.font_black));
            holder.tv_total.setTextColor(mContext.getResources().getColor(
                    R.color.application_blue));
            holder.tv_normal.setTextColor(mContext.getResources().getColor(
                    R.color.application_blue));
            holder.tv_absent.setTextColor(mContext.getResources().getColor(
                    R.color.application_blue));
            holder.tv_leave.setTextColor(mContext.getResources().getColor(
                    R.color.application_blue));
            holder.tv_label_total.setTextColor(mContext.getResources()
                    .getColor(R.color.font_gray));
            holder.tv_label_normal.setTextColor(mContext.getResources()
                    .getColor(R.color.font_gray));
            holder.tv_label_absent.setTextColor(mContext.getResources()
                    .getColor(R.color.font_gray));
            holder.tv_label_leave.setTextColor(mContext.getResources()
                    .getColor(R.color.font_gray));
            // Gender values 1 and 2 pick their own icons; any other value shows the unknown icon.
            if (mDormInfo.dormitoryGender == 1) {
                holder.iv_sex.setImageResource(R.drawable.suse_nan01);
            } else if (mDormInfo.dormitoryGender == 2) {
                holder.iv_sex.setImageResource(R.drawable.suse_nv01);
            } else {
                holder.iv_sex.setImageResource(R.drawable.suse_icon_weizhi01);
            }
        } else {
            // 0 selects the absent background; any other value apart from 1, such as 2, falls to
            // the leave background.
            if (mDormInfo.atndState == 0) {
                holder.ll_content
                        .setBackgroundResource(R.drawable.shape_dorm_absent);
            } else {
                holder.ll_content
                        .setBackgroundResource(R.drawable.shape_dorm_leave);
            }
            holder.tv_dormitory_name.setTextColor(mContext.getResources()
                    .getColor(R.color.application_white));
            holder.tv_total.setTextColor(mContext.getResources().getColor(
                    R.color.application_white));
            holder.tv_normal.setTextColor(mContext.getResources().getColor(
                    R.color.application_white));
            holder.tv_absent.setTextColor(mContext.getResources().getColor(
                    R.color.application_white));
            holder.tv_leave.setTextColor(mContext.getResources().getColor(
                    R.color.application_white));
            holder.tv_label_total.setTextColor(mContext.getResources()
                    .getColor(R.color.application_white));
            holder.tv_label_normal.setTextColor(mContext.getResources()
                    .getColor(R.color.application_white));
            holder.tv_label_absent.setTextColor(mContext.getResources()
                    .getColor(R.color.application_white));
            holder.tv_label_leave.setTextColor(mContext.getResources()
                    .getColor(R.color.application_white));
            if (mDormInfo.dormitoryGender == 1) {
                holder.iv_sex.setImageResource(R.drawable.suse_nan);
            } else if (mDormInfo.dormitoryGender == 2) {
                holder.iv_sex.setImageResource(R.drawable.suse_nv);
            } else {
                holder.iv_sex.setImageResource(R.drawable.suse_icon_weizhi);
            }
        }
        // Counts are followed by unit suffixes: totalPeople 30 shows 30人, and normalTotal 12 shows
        // 12人次.
        holder.tv_dormitory_name.setText(mDormInfo.dormitoryName);
        holder.tv_total.setText(mDormInfo.totalPeople + "人");
        holder.tv_normal.setText(mDormInfo.normalTotal + "人次");
        holder.tv_absent.setText(mDormInfo.notPunchTotal + "人次");
        holder.tv_leave.setText(mDormInfo.leaveTotal + "人次");
        return convertView;
    }

    /**
     * Holds the row's views so getView can restyle them without new lookups.
     */
    public class ViewHolder {
        public TextView tv_dormitory_name, tv_total, tv_normal, tv_absent,
                tv_label_total, tv_label_normal, tv_label_absent, tv_leave,
                tv_label_leave;
        public ImageView iv_sex;
        public LinearLayout ll_content;

    }
}
