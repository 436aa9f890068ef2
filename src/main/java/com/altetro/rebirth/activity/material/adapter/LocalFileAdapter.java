/*
 * Shows local files of a single kind in a RecyclerView, where the kind is the type passed to the
 * constructor and holds for all rows. Types 1 and 3 use square photo cells three to a row: type 1
 * loads the image from its path, and type 3 decodes a video thumbnail. Any other type uses a
 * full-width row with an audio icon (type 2) or a document icon, plus the file name. setList
 * replaces the data and refreshes it. A tap passes the file path and position to the listener from
 * setItemClickListener, which has to be set before any tap, because the click handlers call it
 * directly.
 */
package com.altetro.rebirth.activity.material.adapter;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.bean.FileItem;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class LocalFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Chooses layout, holder class and icon for every row; it is set only in the constructor.
     */
    private int type;
    private Context mContext;
    private List<FileItem> mList;
    private OnItemClickListener itemClickListener;

    public LocalFileAdapter(Context context, int type) {
        this.mContext = context;
        this.type = type;
    }

    public void setList(List<FileItem> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return Utils.listIsNullOrEmpty(mList) ? 0 : mList.size();
    }

    public FileItem getItem(int index) {
        // Returns null for any index outside 0 to count - 1, which includes every index while the
        // list is null or empty.
        return index < 0 || index >= getItemCount() ? null : mList.get(index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertView = null;
        ViewGroup.LayoutParams params = null;
        RecyclerView.ViewHolder holder = null;

        // The viewType argument is ignored; the adapter-wide type alone decides which holder class
        // is built. onBindViewHolder depends on this when it casts.
        if (type == 1 || type == 3) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_localfile_photo, null, false);
            params = convertView.getLayoutParams();
            // With a null parent, the inflated view usually has no LayoutParams, so new ones are
            // made; otherwise the existing ones are resized. For example, a 1080px screen with
            // 20dp = 60px at density 3 gives square cells of (1080 - 60) / 3 = 340px.
            if (params == null) {
                params = new ViewGroup.LayoutParams((BaseApplication.screenWidth - Utils.dip2px(mContext, 20)) / 3, (BaseApplication.screenWidth - Utils.dip2px(mContext, 20)) / 3);
            } else {
                params.width = (BaseApplication.screenWidth - Utils.dip2px(mContext, 20)) / 3;
                params.height = (BaseApplication.screenWidth - Utils.dip2px(mContext, 20)) / 3;
            }
            convertView.setLayoutParams(params);
            holder = new GridViewHolder(convertView);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_localfile_document, null, false);
            params = convertView.getLayoutParams();
            if (params == null) {
                // Document and audio rows fill the screen width and take the height their content
                // needs.
                params = new ViewGroup.LayoutParams(BaseApplication.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params.width = BaseApplication.screenWidth;
            }
            convertView.setLayoutParams(params);
            holder = new VerticalViewHolder(convertView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FileItem item = getItem(position);
        if (item != null) {
            if (type == 1 || type == 3) {
                GridViewHolder gridViewHolder = (GridViewHolder) holder;
                // Type 3 builds a mini-kind video frame with ThumbnailUtils on the binding thread
                // each time the cell is bound.
                if (type == 1)
                    ImageLoaderUtils.displayImageFile(mContext, gridViewHolder.iv_photo, item.mFilePath);
                else
                    gridViewHolder.iv_photo.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.mFilePath, MediaStore.Video.Thumbnails.MINI_KIND));
                // The handler captures the bound position and reads the item again when the tap
                // happens, so the path comes from whatever list is current at that index.
                gridViewHolder.iv_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(getItem(position).mFilePath, position);
                    }
                });
            } else {
                VerticalViewHolder verticalViewHolder = (VerticalViewHolder) holder;
                // Type 2 gets the audio icon; any other non-grid type gets the document icon.
                if (type == 2)
                    verticalViewHolder.iv_icon.setImageResource(R.drawable.icon_material_type_audio);
                else
                    verticalViewHolder.iv_icon.setImageResource(R.drawable.icon_material_type_document);
                verticalViewHolder.tv_filename.setText(item.mFileName);
                verticalViewHolder.rl_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(getItem(position).mFilePath, position);
                    }
                });
            }
        }
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_photo;

        public GridViewHolder(View itemView) {
            super(itemView);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }

    public class VerticalViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_content;
        private ImageView iv_icon;
        private TextView tv_filename;

        public VerticalViewHolder(View itemView) {
            super(itemView);
            rl_content = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_filename = (TextView) itemView.findViewById(R.id.tv_filename);
        }
    }

    /**
     * Receives the tapped file's path and its adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClick(String path, int position);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
