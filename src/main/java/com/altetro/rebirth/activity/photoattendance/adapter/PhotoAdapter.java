/*
 * Shows attendance photos as equal square thumbnails, each with the check-in date and time on two
 * lines. Tapping a thumbnail opens that record's image in the preview screen. The list is fixed at
 * construction, since no setter replaces it. Images load asynchronously through the shared image
 * loader, which uses a placeholder drawable while loading, on failure and for an empty URL.
 */
package com.altetro.rebirth.activity.photoattendance.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.ImagePreviewActivity;
import com.altetro.rebirth.activity.photoattendance.po.PhotoAttendanceRecord;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * @类名: PhotoAdapter
 * @描述: 拍照考勤 照片 Adapter
 */
public class PhotoAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private List<PhotoAttendanceRecord> list;

    /**
     * RGB_565 stores two bytes per pixel instead of four, halving thumbnail memory; EXACTLY scales
     * the decoded image to the target view's size.
     */
    private DisplayImageOptions options = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder()
            .showImageOnFail(R.drawable.chat_thumbnail_default)
            .showImageForEmptyUri(R.drawable.chat_thumbnail_default)
            .showImageOnLoading(R.drawable.chat_thumbnail_default)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    /**
     * The list may be null; `getCount` then returns 0 and no row is built.
     */
    public PhotoAdapter(Context context, List<PhotoAttendanceRecord> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        if (Utils.listIsNullOrEmpty(list)) {
            return 0;
        } else {
            return list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (Utils.listIsNullOrEmpty(list)) {
            return null;
        } else {
            return list.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_photo_attendance_info, null);
            viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            // Each thumbnail is a square one quarter of the screen width after removing 16dp; on a
            // 1080px screen where 16dp converts to 48px, that is (1080 - 48) / 4 = 258px per side.
            // This is set only when a row view is first inflated.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((BaseApplication.screenWidth - ContextUtils.convertDIP2PX(context, 16)) / 4, (BaseApplication.screenWidth - ContextUtils.convertDIP2PX(context, 16)) / 4);
            viewHolder.iv_photo.setLayoutParams(params);
            viewHolder.tv_schedule_type = (TextView) convertView.findViewById(R.id.tv_schedule_type);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (!Utils.listIsNullOrEmpty(list)) {
            final PhotoAttendanceRecord photoAttendanceRecord = list.get(position);
            ImageLoaderUtils.getImagerLoader(context).displayImage(photoAttendanceRecord.imageUrl, viewHolder.iv_photo, options);
            // The listener is reattached on every bind with the current record captured, so a
            // recycled view previews its current image rather than the one it first showed.
            viewHolder.iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ImagePreviewActivity.class);
                    intent.putExtra("remotepath", photoAttendanceRecord.imageUrl);
                    context.startActivity(intent);
                }
            });

            // Both lines come from the same `attendTime` timestamp: the month and day in "MM月dd日"
            // form, a line break, then "HH:mm".
            viewHolder.tv_time.setText(DateUtils.timestamp2String(photoAttendanceRecord.attendTime, "MM月dd日") + "\n" + DateUtils.timestamp2String(photoAttendanceRecord.attendTime, "HH:mm"));
        }


        return convertView;
    }

    public class ViewHolder {
        public ImageView iv_photo;
        public TextView tv_schedule_type;
        public TextView tv_time;
    }
}
