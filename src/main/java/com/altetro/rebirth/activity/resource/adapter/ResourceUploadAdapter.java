/*
 * Backs a swipe-menu list of uploads built from two sources: local FileInfo items being uploaded
 * come first, then ResourceInfo items already uploaded. A FileInfo with an empty path, or a
 * ResourceInfo with fileId 0, is shown as a section label instead of content. getItemViewType
 * sorts rows into four kinds. getSwipEnableByPosition uses those kinds to allow swiping only for
 * uploaded rows whose isStore is false and for in-progress file rows. getView fills one shared
 * layout, switching between its label, uploaded and uploading parts.
 */
package com.altetro.rebirth.activity.resource.adapter;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.FileInfo;
import com.altetro.rebirth.bean.ResourceInfo;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.swipemenulistview.BaseSwipListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ResourceUploadAdapter extends BaseSwipListAdapter {
    private Context                    context;
    private List<ResourceInfo>         list      = new ArrayList<ResourceInfo>();
    /**
     * In-progress files occupy positions 0 to videoList.size() - 1, ahead of every entry of list.
     */
    private List<FileInfo>             videoList = new ArrayList<FileInfo>();

    public ResourceUploadAdapter(Context context) {
        this.context = context;
    }

    /**
     * Both lists are kept by reference and must be non-null, since getCount calls size() on each.
     */
    public void setList(List<ResourceInfo> list, List<FileInfo> videoList) {
        this.list = list;
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size() + videoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the file rows are shifted into list; e.g. with 2 files and 3 resources
        // the count is 5, and position 3 returns list.get(1).
        if (position >= videoList.size()) {
            return list.get(position - videoList.size());
        } else {
            return videoList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The types are: 0 for a label row (fileId 0 or empty path), 1 for an uploaded resource with
     * isStore false, 2 for a file being uploaded, and 3 for an uploaded resource with isStore
     * true.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;

        if (position >= videoList.size()) {
            ResourceInfo resource = (ResourceInfo) getItem(position);
            if (resource.fileId == 0) {
                type = 0;
            } else {
                if (!resource.isStore) {
                    type = 1;
                } else {
                    type = 3;
                }
            }

        } else {
            FileInfo info = (FileInfo) getItem(position);
            if (Utils.isEmpty(info.path)) {
                type = 0;
            } else {
                type = 2;
            }
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // This must exceed the largest type getItemViewType returns, which is 3.
        return 4;
    }

    @Override
    public boolean getSwipEnableByPosition(int position) {
        // Only type 1 and type 2 rows can be swiped; label rows and resources with isStore true
        // cannot.
        if (getItemViewType(position) == 1 || getItemViewType(position) == 2) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resource_uploading, null);
            holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_brows_num = (TextView) convertView.findViewById(R.id.tv_brows_num);
            holder.tv_store_num = (TextView) convertView.findViewById(R.id.tv_store_num);
            holder.iv_preview = (ImageView) convertView.findViewById(R.id.iv_preview);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_finished = (TextView) convertView.findViewById(R.id.tv_finished);
            holder.pb_upload = (ProgressBar) convertView.findViewById(R.id.pb_upload);
            holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            holder.ll_uploaded = (LinearLayout) convertView.findViewById(R.id.ll_uploaded);
            holder.rl_uploading = (RelativeLayout) convertView.findViewById(R.id.rl_uploading);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This uses the same split as getItem: file rows first, resource rows after.
        if (position >= videoList.size()) {
            ResourceInfo info = (ResourceInfo) getItem(position);
            // fileId 0 marks the label row for uploaded items, and its content block is hidden.
            if (info.fileId == 0) {
                holder.tv_label.setVisibility(View.VISIBLE);
                holder.ll_content.setVisibility(View.GONE);
                holder.tv_label.setText("已上传");
            } else {
                holder.tv_label.setVisibility(View.GONE);
                holder.ll_content.setVisibility(View.VISIBLE);

                holder.tv_title.setText(info.title);
                holder.tv_brows_num.setText(info.browseNum + "");
                holder.tv_store_num.setText(info.storeNum + "");
                // This is the same reload check as the plain resource list: displayImg is skipped
                // when the recycled ImageView already shows this URL, and fileFlag 3 or an unknown
                // flag blanks picUrl on the bean and uses only a type icon.
                if (Utils.isEmpty(info.picUrl) || !info.picUrl.equals((String) holder.iv_preview.getTag())) {
                    int drawableResId = 0;
                    if (info.fileFlag == 0) {
                        drawableResId = R.drawable.resource_video;
                    } else if (info.fileFlag == 1) {
                        drawableResId = R.drawable.resource_pdf;
                    } else if (info.fileFlag == 2) {
                        drawableResId = R.drawable.resource_picture;
                    } else if (info.fileFlag == 3) {
                        info.picUrl = "";
                        drawableResId = R.drawable.resource_zip;
                    } else {
                        info.picUrl = "";
                        drawableResId = R.drawable.resource_other;
                    }
                    ImageLoaderUtils.displayImg(context, holder.iv_preview, info.picUrl, null, drawableResId);
                }
                holder.iv_preview.setTag(info.picUrl);
                // Uploaded rows show the counters block and hide the progress block; both are set
                // because this view may have been an uploading row before.
                holder.ll_uploaded.setVisibility(View.VISIBLE);
                holder.rl_uploading.setVisibility(View.GONE);
            }
        } else {
            final FileInfo info = (FileInfo) getItem(position);
            // An empty path marks the label row for uploads in progress.
            if (Utils.isEmpty(info.path)) {
                holder.tv_label.setVisibility(View.VISIBLE);
                holder.ll_content.setVisibility(View.GONE);
                holder.tv_label.setText("正在上传");
            } else {
                holder.tv_label.setVisibility(View.GONE);
                holder.ll_content.setVisibility(View.VISIBLE);

                holder.tv_title.setText(info.title);
                // Status 0 shows a thumbnail built on each bind from the local video file at path;
                // any other status shows the pause icon.
                if (info.status == 0) {
                    holder.tv_status.setText("上传中");
                    holder.iv_preview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(info.path, MediaStore.Video.Thumbnails.MINI_KIND));
                } else {
                    holder.tv_status.setText("暂停");
                    holder.iv_preview.setImageResource(R.drawable.icon_upload_pause);
                }
                // The percentage is pauseFinished over length, computed in float so integer
                // division does not floor it to 0, then truncated; e.g. 250 of 1000 gives 25,
                // shown as "25%" and set as progress 25.
                int percent = (int) (((float) info.pauseFinished / info.length) * 100);
                holder.tv_finished.setText(percent + "%");
                holder.pb_upload.setProgress(percent);
                // The file path goes in the preview tag, so a resource bind that later reuses this
                // view compares its picUrl against this path.
                holder.iv_preview.setTag(info.path);
                holder.ll_uploaded.setVisibility(View.GONE);
                holder.rl_uploading.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView       tv_label;
        public TextView       tv_title;
        public TextView       tv_brows_num;
        public TextView       tv_store_num;
        public ImageView      iv_preview;
        public TextView       tv_status;
        public TextView       tv_finished;
        public ProgressBar    pb_upload;
        public LinearLayout   ll_content;
        public LinearLayout   ll_uploaded;
        public RelativeLayout rl_uploading;
    }
}
