/*
 * Lists homework entries mixed with day header rows in a swipe-capable list, with an optional
 * delete icon on each row. Each entry's isHeader flag picks its view type and which of the two
 * blocks in the shared layout is visible. The mode passed to setType controls both the flag
 * getSwipEnableByPosition returns and whether the delete icon shows. Tapping the delete icon
 * reports the bound entry's createTime to the listener registered through
 * setOnBatchDeleteListener.
 */
package com.altetro.rebirth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.homework.bean.HomeWork;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.swipemenulistview.BaseSwipListAdapter;

import java.util.List;

/**
 * 作业列表适配器
 */
public class HomeworkAdapter extends BaseSwipListAdapter {
    private Context context;
    private List<HomeWork> list;
    /**
     * Four background shapes that getView cycles through by position.
     */
    private int[] resIds = new int[]{R.drawable.shape_rectangle_yellowfcbd25, R.drawable.shape_rectangle_pinkff806f,
            R.drawable.shape_rectangle_green70db57, R.drawable.shape_rectangle_blue4a9fff};
    private int type;
    /**
     * Receives the createTime of a tapped entry. The click handler calls it directly, so it must
     * be set before any delete icon is tapped.
     */
    public OnBatchDeleteListener onBatchDeleteListener;

    private SharedPreferencesUtil spu;

    public HomeworkAdapter(Context context, List<HomeWork> list) {
        this.context = context;
        this.list = list;
        spu = SharedPreferencesUtil.getInstance(context);
    }

    public void setList(List<HomeWork> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * @param type 0-不显示删除按钮;1-左划显示删除按钮;2-班级管理员才显示删除按钮
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        // Only null is checked. An empty list simply gives a size of zero.
        return (list != null) ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (list != null) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Headers are type 0 and entries type 1, so the two kinds are recycled separately.
     * getViewTypeCount returns 2 to match.
     */
    @Override
    public int getItemViewType(int position) {
        HomeWork item = (HomeWork) getItem(position);
        return item.isHeader ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Always false for header rows. For entries it is true in mode 1, and in mode 2 only when
     * Utils.isClassAdmin accepts the stored "role_id". Mode 0 or any other value gives false.
     */
    @Override
    public boolean getSwipEnableByPosition(int position) {
        if (getItemViewType(position) == 1) {
            if (type == 1) {
                return true;
            } else if (type == 2) {
                return Utils.isClassAdmin(spu.getString("role_id"));
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_homework, null);
            holder.rl_group = (RelativeLayout) convertView.findViewById(R.id.rl_group);
            holder.tv_homework_icon = (TextView) convertView.findViewById(R.id.tv_homework_icon);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            // The listener is attached once at inflation and reads the entry from the icon's tag.
            // getView resets that tag on every bind, so a recycled row reports the entry it
            // currently shows.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HomeWork homeWork = (HomeWork) v.getTag();
                    onBatchDeleteListener.onBatchdelete(homeWork.createTime);
                }
            });
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tv_homework_type = (TextView) convertView.findViewById(R.id.tv_homework_type);
            holder.tv_homework_time = (TextView) convertView.findViewById(R.id.tv_homework_time);
            holder.tv_homework_content = (TextView) convertView.findViewById(R.id.tv_homework_content);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeWork bean = (HomeWork) getItem(position);
        // Both blocks live in one layout, and a header shows only the group block while an entry
        // shows only the content block. Every field below is still filled for both kinds.
        if (bean.isHeader) {
            holder.rl_group.setVisibility(View.VISIBLE);
            holder.ll_content.setVisibility(View.GONE);
        } else {
            holder.rl_group.setVisibility(View.GONE);
            holder.ll_content.setVisibility(View.VISIBLE);
        }
        // The colour cycles every four rows by position; e.g. positions 0, 4 and 8 share the first
        // shape, and position 5 gets the second.
        holder.tv_homework_icon.setBackgroundResource(resIds[position % 4]);
        // The icon text is the subject name's first character, or 未 when the name is empty.
        if (Utils.isEmpty(bean.subjectName)) {
            holder.tv_homework_icon.setText("未");
        } else {
            holder.tv_homework_icon.setText(bean.subjectName.substring(0, 1));
        }
        holder.tv_homework_time.setText(DateUtils.timestamp2String(bean.createTime, "MM-dd HH:mm"));
        holder.tv_name.setText(Utils.shortText(bean.userName, 10));
        holder.tv_homework_type.setText(bean.subjectName + "作业");
        holder.tv_homework_content.setText(bean.taskContent);
        holder.tv_day.setText(bean.groupByDayStr);
        if (type == 0) {
            holder.iv_delete.setVisibility(View.GONE);
        } else if (type == 1) {
            holder.iv_delete.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            if (Utils.isClassAdmin(spu.getString("role_id"))) {
                holder.iv_delete.setVisibility(View.VISIBLE);
            } else {
                holder.iv_delete.setVisibility(View.GONE);
            }
        }
        holder.iv_delete.setTag(bean);
        return convertView;
    }

    private class ViewHolder {
        RelativeLayout rl_group;
        TextView tv_homework_icon;
        TextView tv_day;
        TextView tv_homework_type;
        TextView tv_name;
        TextView tv_homework_time;
        TextView tv_homework_content;
        ImageView iv_delete;
        LinearLayout ll_content;
    }

    public interface OnBatchDeleteListener {
        void onBatchdelete(long createTime);
    }

    public void setOnBatchDeleteListener(OnBatchDeleteListener listener) {
        this.onBatchDeleteListener = listener;
    }

}
