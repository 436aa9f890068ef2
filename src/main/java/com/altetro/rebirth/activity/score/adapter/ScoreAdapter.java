/*
 * Lists per-subject scores from Score beans, with one inflated row per subject. setList swaps the
 * data and redraws. setType picks which of the four extra columns are visible: class rank, grade
 * rank, class average and grade average. getView applies that choice on every bind, while the
 * subject and score cells are never hidden.
 */
package com.altetro.rebirth.activity.score.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.score.bean.Score;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class ScoreAdapter extends BaseAdapter {
    private List<Score> scoreList;
    private Context context;
    /**
     * Column mode read by getView: 1 shows class rank, 2 shows class average, 3 shows both ranks,
     * and 4 shows both averages. Any other value, including the default 0, hides all four.
     */
    private int type;

    public ScoreAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<Score> scoreList) {
        this.scoreList = scoreList;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so rows already on screen keep their old columns until
     * the next redraw, such as one triggered by setList.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return Utils.listIsNullOrEmpty(scoreList) ? 0 : scoreList.size();
    }

    @Override
    public Object getItem(int position) {
        return Utils.listIsNullOrEmpty(scoreList) ? null : scoreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_score, null);
            holder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
            holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
            holder.tv_class_avg = (TextView) convertView.findViewById(R.id.tv_class_avg);
            holder.tv_grade_avg = (TextView) convertView.findViewById(R.id.tv_grade_avg);
            holder.tv_class_rank = (TextView) convertView.findViewById(R.id.tv_class_rank);
            holder.tv_grade_rank = (TextView) convertView.findViewById(R.id.tv_grade_rank);
            holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            // Gives ll_content full width and a height of 50 dp, converted to pixels by
            // Utils.dip2px. This is set once at inflation and kept when the row is reused.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 50));
            holder.ll_content.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Score item = (Score) getItem(position);
        // All six cells are filled on every bind even when hidden, so switching type only changes
        // visibility.
        holder.tv_subject.setText(item.subjectName);
        holder.tv_score.setText(item.subjectScore);
        // The class-average cell shows subjectAvgScore and the grade-average cell shows
        // subjectGradeAvgScore.
        holder.tv_class_avg.setText(item.subjectAvgScore);
        holder.tv_grade_avg.setText(item.subjectGradeAvgScore);
        holder.tv_class_rank.setText(item.subjectClassRank);
        holder.tv_grade_rank.setText(item.subjectTotalRank);

        // Every branch sets all four visibilities so a recycled row cannot keep a column from an
        // earlier type.
        if (1 == type) {
            holder.tv_class_rank.setVisibility(View.VISIBLE);
            holder.tv_grade_rank.setVisibility(View.GONE);
            holder.tv_class_avg.setVisibility(View.GONE);
            holder.tv_grade_avg.setVisibility(View.GONE);
        } else if (2 == type) {
            holder.tv_class_rank.setVisibility(View.GONE);
            holder.tv_grade_rank.setVisibility(View.GONE);
            holder.tv_class_avg.setVisibility(View.VISIBLE);
            holder.tv_grade_avg.setVisibility(View.GONE);
        } else if (3 == type) {
            holder.tv_class_rank.setVisibility(View.VISIBLE);
            holder.tv_grade_rank.setVisibility(View.VISIBLE);
            holder.tv_class_avg.setVisibility(View.GONE);
            holder.tv_grade_avg.setVisibility(View.GONE);
        } else if (4 == type) {
            holder.tv_class_rank.setVisibility(View.GONE);
            holder.tv_grade_rank.setVisibility(View.GONE);
            holder.tv_class_avg.setVisibility(View.VISIBLE);
            holder.tv_grade_avg.setVisibility(View.VISIBLE);
        } else {
            holder.tv_class_rank.setVisibility(View.GONE);
            holder.tv_grade_rank.setVisibility(View.GONE);
            holder.tv_class_avg.setVisibility(View.GONE);
            holder.tv_grade_avg.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_subject;
        public TextView tv_score;
        public LinearLayout ll_content;
        public TextView tv_class_avg;
        public TextView tv_grade_avg;
        public TextView tv_class_rank;
        public TextView tv_grade_rank;
    }
}
