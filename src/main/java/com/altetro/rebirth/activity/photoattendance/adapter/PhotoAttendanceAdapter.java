/*
 * Lists students for one day, and each row has a horizontal strip of that student's attendance
 * photos. The activity calls `setList` with the students, and `getView` binds each student's
 * records into the row's RecyclerView through a new `RecordAdapter`. When a student has no
 * records, a no-data label of about one photo's height replaces the strip. `SpaceItemDecoration`
 * spaces the strip's items.
 */
package com.altetro.rebirth.activity.photoattendance.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.photoattendance.po.PhotoAttendanceInfo;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * @类名: PhotoAttendanceAdapter
 * @描述: 拍照考勤 AdapterClass
 */
public class PhotoAttendanceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<PhotoAttendanceInfo> list;

    public PhotoAttendanceAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the reference as given and redraws; null or empty lists both give zero rows.
     */
    public void setList(List<PhotoAttendanceInfo> list) {
        this.list = list;
        notifyDataSetChanged();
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_photo_attendance_class, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_no_data = (TextView) convertView.findViewById(R.id.tv_no_data);
            viewHolder.rv_photo_attendance = (RecyclerView) convertView.findViewById(R.id.rv_photo_attendance);
            // The layout manager and spacing decoration are attached only when a row is first
            // inflated; doing it on every bind would stack another decoration, and so more
            // spacing, on each recycled row.
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            viewHolder.rv_photo_attendance.setLayoutManager(manager);
            viewHolder.rv_photo_attendance.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(context, 3.0F)));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // `getView` is only called when `getCount` is positive, so the list is non-empty here and
        // `getItem` returns a real element.
        PhotoAttendanceInfo photoAttendanceInfo = (PhotoAttendanceInfo) getItem(position);
        if (Utils.listIsNullOrEmpty(photoAttendanceInfo.attendRecordList)) {
            // A `RecordAdapter` with a null list is still set so a recycled row drops the previous
            // student's photos before the no-data label is shown.
            RecordAdapter recordAdapter = new RecordAdapter(context, null);
            viewHolder.rv_photo_attendance.setAdapter(recordAdapter);
            viewHolder.tv_no_data.setHeight(BaseApplication.screenWidth / 4);     // about the height of one photo (screen width / 4)
            viewHolder.tv_no_data.setVisibility(View.VISIBLE);
        } else {
            RecordAdapter recordAdapter = new RecordAdapter(context, photoAttendanceInfo.attendRecordList);
            viewHolder.rv_photo_attendance.setAdapter(recordAdapter);
            viewHolder.tv_no_data.setVisibility(View.GONE);
        }

        // An empty name clears the label explicitly, so a recycled row never keeps another
        // student's name.
        if (Utils.isEmpty(photoAttendanceInfo.studentName)) {
            viewHolder.tv_name.setText("");
        } else {
            viewHolder.tv_name.setText(photoAttendanceInfo.studentName);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_no_data;
        public RecyclerView rv_photo_attendance;
    }

    /**
     * Adds `mSpace` pixels above, below and to the right of every item, and to the left only of
     * the first. Each gap between neighbours is therefore one space, and the strip also starts
     * with one.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mSpace;

        public SpaceItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = mSpace;
            outRect.bottom = mSpace;
            outRect.right = mSpace;

            // `getChildAdapterPosition` reads the item's adapter position, so only the true first
            // item gets the leading space, wherever the strip is scrolled.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = mSpace;
            }
        }
    }
}
