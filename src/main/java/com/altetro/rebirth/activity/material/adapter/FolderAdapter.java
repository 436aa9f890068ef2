/*
 * Feeds a grid of folder tiles, each about half the screen wide, showing a cover icon, a name and
 * a count. When chargeFlag is true, position 0 is an "add" tile with no Folder behind it, and
 * every folder moves one position later. getCount and getItem both apply that offset, and getView
 * draws the add tile whenever getItem returns null. setList swaps in the list and triggers a
 * redraw. Covers are fixed drawables picked from folderType and then folderResType, with no image
 * loading from a path.
 */
package com.altetro.rebirth.activity.material.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.bean.Folder;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Context mContext;
    private List<Folder> materialList;
    /**
     * Fixed by the constructor; when true, it reserves position 0 for the add tile.
     */
    private boolean chargeFlag;
    private DisplayImageOptions options = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder()
            .showImageOnFail(R.drawable.layer_list_default_pic)
            .showImageForEmptyUri(R.drawable.layer_list_default_pic)
            .showImageOnLoading(R.drawable.layer_list_default_pic)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY).build();

    public FolderAdapter(Context context, boolean flag) {
        this.mContext = context;
        this.chargeFlag = flag;
    }

    public void setList(List<Folder> list) {
        this.materialList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The add tile is counted even with no folders. For example, chargeFlag true with 3
        // folders gives 4 rows, and an empty or null list gives 1.
        if (Utils.listIsNullOrEmpty(materialList)) {
            return chargeFlag ? 1 : 0;
        } else {
            return chargeFlag ? materialList.size() + 1 : materialList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // With chargeFlag true, position 0 yields null (the add tile) and position p maps to list
        // index p - 1, so position 2 reads index 1. Without the flag, positions map directly. A
        // null or empty list yields null for any position.
        return Utils.listIsNullOrEmpty(materialList) ? null : position == 0 ? chargeFlag ? null : materialList.get(position) : chargeFlag ? materialList.get(position - 1) : materialList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_album_, null);
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            // Two tiles share the screen width after 24dp is taken off, and each tile is 50dp
            // taller than it is wide. For example, a 1080px screen at density 3 gives (1080 - 72)
            // / 2 = 504px wide and 504 + 150 = 654px high.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams((BaseApplication.screenWidth - ContextUtils.convertDIP2PX(mContext, 24)) / 2, (BaseApplication.screenWidth - ContextUtils.convertDIP2PX(mContext, 24)) / 2 + ContextUtils.convertDIP2PX(mContext, 50));
            holder.rl_content.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Null here means the add tile, because of the offset applied in getItem.
        Folder folder = (Folder) getItem(position);
        if (folder != null) {
            // String concatenation turns the count into text for setText.
            holder.tv_size.setText(folder.thumbCount + "");
            holder.tv_name.setText(folder.name);
            // folderType is checked before folderResType, so type 1 and type 3 folders get their
            // covers whatever their resource type is. A folder matching none of the cases below
            // leaves the cover as it is.
            if (folder.folderType == 1) {
                holder.iv_cover.setImageResource(R.drawable.layer_list_material_resource);
                return convertView;
            }
            if (folder.folderType == 3) {//相册
                holder.iv_cover.setImageResource(R.drawable.layer_list_material_album);
                return convertView;
            }
            if (folder.folderResType == 0) {//混合
                holder.iv_cover.setImageResource(R.drawable.layer_list_material_mix);
                return convertView;
            }
            if (folder.folderResType == 1) {//图片
                holder.iv_cover.setImageResource(R.drawable.layer_list_material_photo);
                return convertView;
            }
            if (folder.folderResType == 3) {//相册
                holder.iv_cover.setImageResource(R.drawable.layer_list_material_album);
                return convertView;
            }
            if (folder.folderResType == 2) {//视频
                holder.iv_cover.setImageResource(R.drawable.layer_list_material_video);
                return convertView;
            }
        } else {
            // Name and count are blanked because a recycled view may still hold a folder's text.
            holder.iv_cover.setImageResource(R.drawable.layer_list_add);
            holder.tv_size.setText("");
            holder.tv_name.setText("");
        }
        return convertView;
    }

    public class ViewHolder {

        public ImageView iv_cover;
        public TextView tv_name;
        public TextView tv_size;
        public RelativeLayout rl_content;
    }

}
