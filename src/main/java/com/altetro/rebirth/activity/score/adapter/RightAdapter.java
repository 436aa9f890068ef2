/*
 * Shows a grid of score rows, where each row is a horizontal LinearLayout built in code with one
 * text cell per column. setList takes the cell text for each row and a width for each column. The
 * column count comes from the first row's size. getView builds that many cells when it creates a
 * row and only rewrites their text when it reuses one, and rows alternate white and light blue
 * backgrounds.
 */
package com.altetro.rebirth.activity.score.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RightAdapter extends BaseAdapter {

    private Context context;
    private List<List<String>> scoreList;
    private List<Float> widthList;
    private int count;

    public RightAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<List<String>> scoreList, List<Float> widthList) {
        this.scoreList = scoreList;
        this.widthList = widthList;
        // Every row must have at least as many entries as the first, and widthList at least that
        // many widths; for example, a first row of 5 strings gives 5 cells that read widths 0 to
        // 4.
        this.count = Utils.listIsNullOrEmpty(scoreList) ? 0 : scoreList.get(0).size();
        notifyDataSetChanged();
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
    public View getView(int pos, View view, ViewGroup parent) {
        List<ViewHolder> viewHolderList = null;
        if (view == null) {
            viewHolderList = new ArrayList<ViewHolder>();
            LinearLayout ll = new LinearLayout(context);
            view = ll;

            ll.setOrientation(LinearLayout.HORIZONTAL);

            for (int k = 0; k < count; k++) {
                ViewHolder holder = new ViewHolder();
                View convertView = LayoutInflater.from(context).inflate(R.layout.item_exam_title, null);
                holder.tv_score = (TextView) convertView.findViewById(R.id.tv_title);
                // Widths are floats cut to whole pixels by intValue, so 80.9 becomes 80.
                holder.tv_score.setWidth(widthList.get(k).intValue());

                viewHolderList.add(holder);

                ll.addView(convertView);
            }
            // The tag holds the cell holders in column order, which the text loop below relies on.
            view.setTag(viewHolderList);
        } else {
            viewHolderList = (List<ViewHolder>) view.getTag();
        }
        List<String> item = (List<String>) getItem(pos);
        for (int d = 0; d < count; d++) {
            viewHolderList.get(d).tv_score.setText(item.get(d));
        }
        // Even positions are white and odd ones light blue, set on every bind because views are
        // recycled.
        if (pos % 2 == 0) {
            view.setBackgroundResource(R.color.application_white);
        } else {
            view.setBackgroundResource(R.color.application_bluef3f9ff);
        }
        return view;
    }

    public class ViewHolder {
        public TextView tv_score;
    }


}
