/*
 * Binds a list of circle records to ListView rows, and each row keeps a holder in its view tag so
 * its child views are looked up only when the row is first inflated. Each row shows the circle's
 * name, distance, male and female counts and labels, plus a portrait loaded from the thumbnail URL
 * or a default icon. Only the row at position 0 shows the separator image.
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
import cc.velroro.circle.view.ColorTagView;

import com.velroro.utils.ImageLoaderUtils;

import java.util.List;

public final class CircleListAdapter extends BaseAdapter {
	/**
	 * May be null, and getCount then reports zero rows, so getItem and getView are never asked for
	 * a position in that case.
	 */
	private final List<CircleInfo> circles;
	private final Activity activity;
	
	public CircleListAdapter(Activity activity, List<CircleInfo> circles) {
		this.circles = circles;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return circles == null ? 0 : circles.size();
	}

	@Override
	public Object getItem(int position) {
		return circles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows list order rather than any circle identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row to reuse, so a new row is inflated and
		// its holder is stored in the tag; otherwise the holder is read back from the tag.
		if (convertView == null) {
			LayoutInflater inflater =  LayoutInflater.from(activity);
			// Inflating with a null parent means the layout_ attributes on the XML root are not
			// applied.
			convertView = inflater.inflate(R.layout.item_circle, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.maleText = (TextView) convertView.findViewById(R.id.tv_male);
			holder.femaleText = (TextView) convertView.findViewById(R.id.tv_female);
			holder.colorTagView = (ColorTagView) convertView.findViewById(R.id.color_tagview);
			holder.portraitImage = (ImageView) convertView.findViewById(R.id.iv_portrait);
			holder.lineImage = (ImageView) convertView.findViewById(R.id.iv_line);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are recycled, so visibility must be set in both branches; otherwise a reused first
		// row would carry its separator to another position.
		if (position == 0) {
			holder.lineImage.setVisibility(View.VISIBLE);
		}
		else {
			holder.lineImage.setVisibility(View.GONE);
		}
		
		CircleInfo circleInfo = circles.get(position);
		holder.nameText.setText(circleInfo.getName());
		holder.distanceText.setText(circleInfo.getDistance());
		// Concatenating with an empty string turns the count into text; a bare int passed to
		// setText would be read as a string resource id.
		holder.maleText.setText("" + circleInfo.getMaleAmount());
		holder.femaleText.setText("" + circleInfo.getFemaleAmount());
		
		holder.colorTagView.setLabels(circleInfo.getLabels());
		
		String portraitThumbUrl = circleInfo.getPortraitThumbnailUrl();
		// A null or empty thumbnail URL shows the default circle icon directly and skips the image
		// loader.
		if (TextUtils.isEmpty(portraitThumbUrl)) {
			holder.portraitImage.setImageResource(R.drawable.icon_circle_defalut);
		} else {
			ImageLoaderUtils.displayCircleAvatar(activity, holder.portraitImage, portraitThumbUrl, R.drawable.bj_circle_small, R.drawable.icon_circle_defalut);
		}
		return convertView;
	}
	
	private static final class ViewHolder {
		public TextView nameText;
		public TextView distanceText;
		public TextView maleText;
		public TextView femaleText;
		public ColorTagView colorTagView;
		public ImageView portraitImage;
		private ImageView lineImage;
	}

}
