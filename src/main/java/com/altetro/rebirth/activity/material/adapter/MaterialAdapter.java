/*
 * Feeds a three-column grid of material previews that can switch into a selection mode. setList
 * replaces the data and triggers a redraw. setEditable and setSelectedList only store their
 * values, so the caller has to refresh the adapter for the change to show. While editable, getView
 * shows each cell as selected or not according to selectedList.contains, and stores the row
 * position in the toggle and state views' tags. The selected list is handed out by reference, so
 * changes the caller makes are seen on the next bind.
 */
package com.altetro.rebirth.activity.material.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.bean.Material;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MaterialAdapter extends BaseAdapter {

    private Context mContext;
    private List<Material> materialList;
    /**
     * Starts empty so contains works before any list is supplied; setSelectedList replaces this
     * reference without copying.
     */
    private List<Material> selectedList = new ArrayList<>();
    private boolean editable;
    /**
     * Shows the default thumbnail while loading, on failure and for an empty URI, and decodes as
     * RGB_565 scaled to the exact view size.
     */
    private DisplayImageOptions options = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder()
            .showImageOnFail(R.drawable.chat_thumbnail_default)
            .showImageForEmptyUri(R.drawable.chat_thumbnail_default)
            .showImageOnLoading(R.drawable.chat_thumbnail_default)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY).build();


    public MaterialAdapter(Context context) {
        this.mContext = context;
    }

    public void setList(List<Material> list) {
        this.materialList = list;
        notifyDataSetChanged();
    }

    public void setSelectedList(List<Material> selectedList) {
        this.selectedList = selectedList;
    }

    public List<Material> getSelectedList() {
        return selectedList;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getCount() {
        return Utils.listIsNullOrEmpty(materialList) ? 0 : materialList.size();
    }

    @Override
    public Object getItem(int position) {
        return Utils.listIsNullOrEmpty(materialList) ? null : materialList.get(position);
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
                    R.layout.item_album_class, null);
            holder.iv_photo = (GifImageView) convertView.findViewById(R.id.iv_photo);
            // Each cell is a square, a third of the screen width after 20dp is taken off. The same
            // params object also sizes tv_toggle, so the toggle covers the photo exactly.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((BaseApplication.screenWidth - ContextUtils.convertDIP2PX(mContext, 20)) / 3, (BaseApplication.screenWidth - ContextUtils.convertDIP2PX(mContext, 20)) / 3);
            holder.iv_photo.setLayoutParams(param);
            holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
            holder.tv_toggle = (TextView) convertView.findViewById(R.id.tv_toggle);
            holder.tv_toggle.setLayoutParams(param);
            // Hidden until a bind in editable mode makes it visible.
            holder.iv_state.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Material material = (Material) getItem(position);
        if (material != null) {
            ImageLoaderUtils.getImagerLoader(mContext).displayImage(material.previewImage, holder.iv_photo, options);
        }
        // Restores full opacity on a recycled cell.
        holder.iv_photo.setAlpha(255);
        holder.iv_photo.setTag(material.previewImage);
        if (editable) {
            // Position tags let code holding either view find the row it belongs to.
            holder.tv_toggle.setTag(position);
            holder.iv_state.setTag(position);
            holder.iv_state.setImageResource(R.drawable.album_normal);
            holder.iv_state.setVisibility(View.VISIBLE);
            // Membership uses Material's equals, so a different instance counts as selected only
            // if equals says so.
            if (selectedList.contains(material)) {
                holder.tv_toggle.setSelected(true);
                holder.iv_state.setImageResource(R.drawable.album_selected);
            } else {
                holder.tv_toggle.setSelected(false);
                holder.iv_state.setImageResource(R.drawable.album_normal);
            }
        } else {
            holder.iv_state.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        private GifImageView iv_photo;
        public ImageView iv_state;
        public TextView tv_toggle;
    }

}
