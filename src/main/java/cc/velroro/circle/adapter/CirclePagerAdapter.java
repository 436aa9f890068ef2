/*
 * Feeds a ViewPager with up to ten recommended circle pages, plus a trailing "show more" page once
 * the list holds ten or more circles. instantiateItem inflates a fresh page each time, tags it
 * with its CircleInfo (or with null for the show-more page) and attaches the single shared click
 * listener, which can tell the two kinds of page apart by the tag.
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleInfo;

import com.velroro.utils.ImageLoaderUtils;

import java.util.List;

public final class CirclePagerAdapter extends PagerAdapter {
	private final int maxVisible;
	private final List<CircleInfo> circles;
	private final Context context;
	private final View.OnClickListener clickListener;
	
	public CirclePagerAdapter(Context context, List<CircleInfo> circles, View.OnClickListener clickListener) {
		// The cap on circle pages; beyond it a single show-more page is appended.
		this.maxVisible = 10;
		this.circles = circles;
		this.context = context;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		// Examples: 4 circles give 4 pages, 10 circles give 11 pages (ten circles plus show-more),
		// and 25 circles also give 11. The list must be non-null.
		return circles.size() < maxVisible ? circles.size(): (maxVisible + 1);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is its own view, so identity comparison is enough.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(context, R.layout.recmd_circle_pager_item, null);
		TextView circleNameText = (TextView) view.findViewById(R.id.tv_circle_name);
		ImageView circleLogoImage = (ImageView) view.findViewById(R.id.iv_circle_logo);
		
		// Reached only when the list has at least ten circles, and then only at position 10, the
		// show-more page.
		if (position >= maxVisible) {
			circleNameText.setText(R.string.circle_show_more);
			circleLogoImage.setImageResource(R.drawable.show_more_circle);
			view.setTag(null);
		}
		else {
			CircleInfo circle = circles.get(position);
			view.setTag(circle);
			circleNameText.setText(circle.getName());
			String logoUrl = circle.getPortraitUrl();
			if (TextUtils.isEmpty(logoUrl)) {
				circleLogoImage.setImageResource(R.drawable.icon_circle_defalut);
			}
			else {
				ImageLoaderUtils.displayRecomdCircleAvatar(context, circleLogoImage, logoUrl, false, R.drawable.bj_circle_small, R.drawable.icon_circle_defalut);
			}
		}
		// Every page gets the same view id, the value of its layout resource.
		view.setId(R.layout.recmd_circle_pager_item);
		view.setOnClickListener(clickListener);
		container.addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	/**
	 * Replaces the contents of the existing list in place and ignores a null on either side.
	 * Callers must call notifyDataSetChanged for the pager to pick up the new count.
	 */
	public void setCircles(List<CircleInfo> circles) {
		if (this.circles == null || circles == null)
			return;
		
		this.circles.clear();
		this.circles.addAll(circles);
	}

}
