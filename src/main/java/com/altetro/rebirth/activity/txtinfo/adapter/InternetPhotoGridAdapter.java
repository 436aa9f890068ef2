/*
 * Shows a grid of Material thumbnails and lets the user toggle which ones are picked. getView
 * binds each cell and marks it by whether selectList contains that item. It also attaches a
 * ToggleClickListener that adds or removes the item from selectList on tap. Selection lives only
 * in selectList, which callers can replace or read back. The optional OnSelectItemListener hears
 * each new count and, through its two-argument form, may refuse a new pick.
 */
package com.altetro.rebirth.activity.txtinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.bean.Material;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 网络图片选择适配器
 */
public class InternetPhotoGridAdapter extends BaseAdapter {
    private List<Material> list;
    /**
     * Picked items in the order they were picked; membership is tested with contains and remove,
     * so it relies on Material's equals.
     */
    private ArrayList<Material> selectList;
    private Context context;
    private LayoutInflater inflater;
    private OnSelectItemListener onSelectItemListener;

    public InternetPhotoGridAdapter(Context context, List<Material> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        selectList = new ArrayList<>();
        this.list = list;
    }

    public void setList(List<Material> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setSelectList(ArrayList<Material> selectList) {
        // The given list is taken as is, not copied, and the listener is told its size at once.
        this.selectList = selectList;
        if (onSelectItemListener != null) {
            onSelectItemListener.onSelected(this.selectList.size());
        }
    }

    public ArrayList<Material> getSelectList() {
        return selectList;
    }

    @Override
    public int getCount() {
        return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise position must be within range.
        return Utils.listIsNullOrEmpty(list) ? null : list.get(position);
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
            convertView = inflater.inflate(R.layout.item_photo_selector, null);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Material item = (Material) getItem(position);
        // The placeholder is set first so a recycled cell does not show the previous item's
        // picture while the new one loads.
        holder.iv_image.setImageResource(R.drawable.chat_thumbnail_default);
        // The position is stored on the image view so the click listener can find which item was
        // tapped.
        holder.iv_image.setTag(position);
        // The selected flag on the image is the cell's toggle state, read back in
        // ToggleClickListener.
        holder.iv_image.setSelected(selectList.contains(item));
        if (selectList.contains(item)) {
            holder.iv_state.setImageResource(R.drawable.album_photo_seleted);
        } else {
            holder.iv_state.setImageResource(0);
        }
        ImageLoaderUtils.displayImg(context, holder.iv_image, item.previewImage, null, R.drawable.layer_list_default_pic);
        // A new listener on each bind, tied to this row's state icon.
        holder.iv_image.setOnClickListener(new ToggleClickListener(holder.iv_state));
        return convertView;
    }

    public class ViewHolder {
        public ImageView iv_image;
        public ImageView iv_state;
    }

    /**
     * Toggles one cell: reads the position from the tapped view's tag, flips its selected flag,
     * and keeps selectList and the state icon in step.
     */
    private class ToggleClickListener implements View.OnClickListener {
        ImageView iv_state;

        public ToggleClickListener(ImageView iv_state) {
            this.iv_state = iv_state;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof ImageView) {
                ImageView iv_image = (ImageView) v;
                int position = (int) iv_image.getTag();
                // Deselecting always goes through; only new picks can be refused.
                if (iv_image.isSelected()) {
                    iv_image.setSelected(false);
                    selectList.remove((Material) getItem(position));
                    iv_state.setImageResource(0);
                    if (onSelectItemListener != null) {
                        onSelectItemListener.onSelected(selectList.size());
                    }
                } else if (onSelectItemListener == null || onSelectItemListener.onSelected(selectList.size(), true)) {
                    iv_image.setSelected(true);
                    selectList.add((Material) getItem(position));
                    iv_state.setImageResource(R.drawable.album_selected);
                    if (onSelectItemListener != null) {
                        onSelectItemListener.onSelected(selectList.size());
                    }
                }
            }
        }
    }

    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        this.onSelectItemListener = onSelectItemListener;
    }

    /**
     * The one-argument form reports the count after a change; the two-argument form is asked
     * before a new pick and returns whether it may go ahead.
     */
    public interface OnSelectItemListener {
        public void onSelected(int count);

        public boolean onSelected(int count, boolean state);
    }
}
