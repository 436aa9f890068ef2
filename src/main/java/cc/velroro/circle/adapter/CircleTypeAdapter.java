/*
 * Shows circle types as rows, each with an icon that ImageLoaderUtils loads as a round image and
 * the type name beside it. Rows are reused through a holder kept in the view tag, so their child
 * views are looked up only once per inflated row.
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleType;

import com.velroro.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 圈安类型适配器
 * 
 * */
public final class CircleTypeAdapter extends BaseAdapter {
	/**
	 * Must be non-null, because getCount calls size on it directly.
	 */
	private List<CircleType> types;
	private Context context;
	
	public CircleTypeAdapter(Context context, List<CircleType> types) {
		this.context = context;
		this.types = types;
	}
	
	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Without a recycled row, a new one is inflated and its holder is cached in the tag;
		// otherwise the holder is read back from the tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_circle_type_big, null);
			holder = new ViewHolder();
			holder.iconImage = (ImageView) convertView.findViewById(R.id.iv);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The icon is reloaded on every bind, so a recycled row's old image is replaced by the
		// current type's icon.
		ImageLoaderUtils.displayRoundImage(context, types.get(position).getTypeIcon(), holder.iconImage);
		holder.titleText.setText(types.get(position).getTypeName());
		
		return convertView;
	}
	
	
	private static final class ViewHolder {
		public ImageView iconImage;
		public TextView titleText;
	}

}
