/*
 * Shows a list of circles. Each row takes its name, distance, male and female counts, portrait
 * and, if enabled, colour labels from one CircleInfo. Rows are recycled through a holder kept in
 * the view tag. showLabels is fixed at construction and decides whether labels are filled in.
 */
package cc.velroro.circle.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.view.ColorTagView;

import com.velroro.utils.ImageLoaderUtils;

import java.util.List;

public final class CircleBriefAdapter extends BaseAdapter {
    private List<CircleInfo> circles;
    private Activity activity;
    
    /**
     * A distance equal to this string is shown as empty text.
     */
    private final String NO_DISTANCE = "-1";
    private Configuration configuration;
    private boolean showLabels = false;
    
    /**
     * Labels are off by default.
     */
    public CircleBriefAdapter(Activity activity, List<CircleInfo> circles) {
        this(activity, circles, false);
    }

    public CircleBriefAdapter(Activity activity, List<CircleInfo> circles, boolean showLabels) {
        this.circles = circles;
        this.activity = activity;
        this.showLabels = showLabels;
        this.configuration = new AndroidConfiguration(activity);
    }
    
    @Override
    public final int getCount() {
        return circles.size();
    }

    @Override
    public final Object getItem(int position) {
        return circles.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CircleBriefViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_circle_brief, null);
            holder = new CircleBriefViewHolder();
            // Setting the tag before the holder is filled works, because the same holder object is
            // filled in just after.
            convertView.setTag(holder);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.maleView = (TextView) convertView.findViewById(R.id.tv_male);
            holder.femaleView = (TextView) convertView.findViewById(R.id.tv_female);
            holder.portraitView = (ImageView) convertView.findViewById(R.id.iv_portrait);
            holder.labelView = (ColorTagView) convertView.findViewById(R.id.color_tagview);
        }
        else {
            holder = (CircleBriefViewHolder) convertView.getTag();
        }
        
        CircleInfo circleInfo = circles.get(position);
        holder.nameView.setText(circleInfo.getName());
        if(NO_DISTANCE.equals(circleInfo.getDistance()))
            holder.distanceView.setText("");
        else
            holder.distanceView.setText(circleInfo.getDistance());
        
        // The counts are turned into strings because TextView.setText(int) would treat an int as a
        // string resource id.
        holder.maleView.setText(circleInfo.getMaleAmount() + "");
        holder.femaleView.setText(circleInfo.getFemaleAmount() + "");
        
        // An empty or null URL shows the default circle icon without starting a load.
        String url = circleInfo.getPortraitThumbnailUrl();
        if(TextUtils.isEmpty(url))
            holder.portraitView.setImageResource(R.drawable.icon_circle_defalut);
        else {
            ImageLoaderUtils.displayCircleAvatar(activity, holder.portraitView, url, R.drawable.bj_circle_small, R.drawable.icon_circle_defalut);
        }
        
        // Labels are set only when enabled; otherwise the label view is left as it is.
        if (showLabels) {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setLabels(circleInfo.getLabels());
        }

        return convertView;
    }
    
    
    private static final class CircleBriefViewHolder {
        public TextView nameView;
        public TextView distanceView;
        public TextView maleView;
        public TextView femaleView;
        public ImageView portraitView;
        public ColorTagView labelView;
    }
}
