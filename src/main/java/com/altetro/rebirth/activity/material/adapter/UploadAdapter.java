/*
 * Draws one swipe-list row for each upload. Each row shows the title, a preview chosen by file
 * type, percent progress from pauseFinished over length on both a bar and a label, and a status
 * label. setList replaces the list and triggers a redraw. getCount and getItem treat a null list
 * as empty.
 */
package com.altetro.rebirth.activity.material.adapter;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.FileInfo;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.swipemenulistview.BaseSwipListAdapter;

import java.util.List;

public class UploadAdapter extends BaseSwipListAdapter {

    private Context mContext;
    private List<FileInfo> list;

    public UploadAdapter(Context context) {
        this.mContext = context;
    }

    public void setList(List<FileInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return Utils.listIsNullOrEmpty(list) ? null : list.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_material_upload, null);
            holder.iv_preview = (ImageView) convertView.findViewById(R.id.iv_preview);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_upload_rate = (TextView) convertView.findViewById(R.id.tv_upload_rate);
            holder.tv_upload_status = (TextView) convertView.findViewById(R.id.tv_upload_status);
            holder.rl_upload = (RelativeLayout) convertView.findViewById(R.id.rl_upload);
            holder.pb_upload = (ProgressBar) convertView.findViewById(R.id.pb_upload);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileInfo fileInfo = (FileInfo) getItem(position);
        // The item is read without a null check, so getView relies on a non-empty list, which
        // getCount ensures.
        holder.tv_name.setText(fileInfo.title);
        // Type 1 loads the image from its path, type 4 shows the document icon, and type 2 shows
        // the audio icon. Every other type is treated as video and a thumbnail is decoded on each
        // bind.
        if (fileInfo.fileType == 1)
            ImageLoaderUtils.displayImageFile(mContext, holder.iv_preview, fileInfo.path);
        else if (fileInfo.fileType == 4)
            holder.iv_preview.setImageResource(R.drawable.icon_material_type_document);
        else if (fileInfo.fileType == 2)
            holder.iv_preview.setImageResource(R.drawable.icon_material_type_audio);
        else
            holder.iv_preview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(fileInfo.path, MediaStore.Video.Thumbnails.MINI_KIND));
        // The float cast keeps the fraction, and the int cast then truncates. For example, 250 of
        // 1000 gives 25, and 333 of 1000 gives 33.3, which shows as 33.
        int rate = (int) (((float) fileInfo.pauseFinished / fileInfo.length) * 100);
        holder.pb_upload.setProgress(rate);
        holder.tv_upload_rate.setText(rate + "%");
        // Status 0 shows the in-progress label; any other value shows the paused label.
        if (fileInfo.status == 0)
            holder.tv_upload_status.setText("正在上传");
        else
            holder.tv_upload_status.setText("暂停");
        return convertView;
    }

    public class ViewHolder {
        public ImageView iv_preview;
        public TextView tv_name;
        public TextView tv_upload_rate;
        public TextView tv_upload_status;
        public RelativeLayout rl_upload;
        public ProgressBar pb_upload;
    }

}
