/*
 * Binds a list of ExamInfo records into exam rows for a list view. setList swaps the list and
 * triggers a redraw, and getView reuses each row's ViewHolder to fill in subject, date and score.
 * The score shown depends on the role_id stored in preferences. The score colour and badge cycle
 * through four colours by row position, and a row's year-month header appears only when
 * examDateStr is non-empty.
 */
package com.altetro.rebirth.activity.score.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.score.bean.ExamInfo;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * <p>
 * 考试中设置考试信息适配器
 * </p>
 */
public class ExamAdapter extends BaseAdapter {
    private Context mContext;
    public SharedPreferencesUtil spu;
    private List<ExamInfo> mList;
    private LayoutInflater mInflater;


    public ExamAdapter(Context mContext) {
        super();
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        // getView reads role_id from this helper on every bind, so a stored role change shows on
        // the next redraw without recreating the adapter.
        spu = SharedPreferencesUtil.getInstance(mContext);
    }

    /**
     * Keeps the caller's list reference, not a copy, so later edits to that list need another
     * setList or notifyDataSetChanged before the rows follow.
     */
    public void setList(List<ExamInfo> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        return Utils.listIsNullOrEmpty(mList) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return Utils.listIsNullOrEmpty(mList) ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up once, and the holder rides on the view's tag so that
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_exam, null);
            holder.tv_year_month = (TextView) convertView.findViewById(R.id.tv_year_month);

            holder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
            holder.iv_decorate = (ImageView) convertView.findViewById(R.id.iv_decorate);
            holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExamInfo item = (ExamInfo) getItem(position);

        // Visibility is set in both branches because a recycled row may still show the header from
        // an earlier item.
        if (!Utils.isEmpty(item.examDateStr)) {
            holder.tv_year_month.setVisibility(View.VISIBLE);
            holder.tv_year_month.setText(item.examDateStr);
        } else {
            holder.tv_year_month.setVisibility(View.GONE);
        }
        // Cleared on every bind so a recycled row never keeps text from another exam.
        holder.tv_name.setText("");
        // Subject and exam name are joined with no separator, and under string concatenation a
        // null part appears as the text null.
        holder.tv_subject.setText(item.subName + item.examName);
        // examDate is a timestamp that DateUtils renders as a day-level string with the pattern
        // yyyy-MM-dd.
        holder.tv_time.setText(DateUtils.timestamp2String(item.examDate, "yyyy-MM-dd"));


        // Colour follows position, not the item: positions 0, 4 and 8 are yellow, 1 and 5 pink, 2
        // and 6 green, and 3 and 7 blue, so an exam can change colour when the list changes.
        if (position % 4 == 0) {
            holder.tv_score.setTextColor(mContext.getResources().getColor(R.color.color_bg_yellow));
            holder.iv_decorate.setImageResource(R.drawable.icon_score_yellow);
        } else if (position % 4 == 1) {
            holder.tv_score.setTextColor(mContext.getResources().getColor(R.color.color_bg_pink));
            holder.iv_decorate.setImageResource(R.drawable.icon_score_red);
        } else if (position % 4 == 2) {
            holder.tv_score.setTextColor(mContext.getResources().getColor(R.color.color_bg_green));
            holder.iv_decorate.setImageResource(R.drawable.icon_score_green);
        } else {
            holder.tv_score.setTextColor(mContext.getResources().getColor(R.color.color_bg_blue));
            holder.iv_decorate.setImageResource(R.drawable.icon_score_blue);
        }
        String score;
        String role_id = spu.getString("role_id");
        // Role ids 1 and 2 see the exam total labelled 总分, and any other value sees the average
        // labelled 平均分.
        if ("2".equals(role_id) || "1".equals(role_id)) {
            score = item.totalScore;
            holder.tv_label.setText("总分");
        } else {
            score = item.avgScore;
            holder.tv_label.setText("平均分");
        }
        // An empty score shows -- and hides the badge icon, and both branches set visibility
        // because rows are recycled.
        if (Utils.isEmpty(score)) {
            holder.tv_score.setText("--");
            holder.iv_decorate.setVisibility(View.GONE);
        } else {
            holder.tv_score.setText(score);
            holder.iv_decorate.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches one row's child views so that getView looks them up only when it inflates a row.
     */
    public class ViewHolder {
        public TextView tv_year_month;
        public TextView tv_subject;
        public TextView tv_name;
        public TextView tv_dept;
        public TextView tv_time;
        public TextView tv_score;
        public TextView tv_label;
        public ImageView iv_decorate;

    }
}
