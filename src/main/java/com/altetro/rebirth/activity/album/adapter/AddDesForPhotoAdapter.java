/*
 * Backs a grid of square image slots built from a list of strings, each treated as an image file
 * path. Cell size comes from the screen width read once at construction. The final slot shows the
 * add icon unless the list holds ten entries, and any empty entry shows the add icon as well.
 * setList replaces the list and asks the attached view to redraw; the state badge is hidden in
 * every cell.
 */
package com.altetro.rebirth.activity.album.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class AddDesForPhotoAdapter extends BaseAdapter {
    private Activity context;
    private List<String> list;
    /**
     * Screen width read once in the constructor and used for every cell size afterwards.
     */
    private final int screenWith;
    public AddDesForPhotoAdapter(Activity context, List<String> list) {
        this.context = context;
        this.list=list;
        screenWith = ContextUtils.getScreenWidth(context);
    }

    public void setList(List<String> list) {
        this.list=list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call instead of reusing the passed view, so this holder
        // lives only for the call and is never stored as a tag.
        ViewHolder holder = new ViewHolder();
        view = LayoutInflater.from(context).inflate(R.layout.item_album, null);
        holder.iv_photo = (ImageView) view.findViewById(R.id.album_iv);
        holder.iv_state = (ImageView) view.findViewById(R.id.iv_state);
        holder.iv_state.setVisibility(View.GONE);
        // The square side is a quarter of the width left after subtracting 160; a width of 1080
        // gives (1080 - 160) / 4 = 230.
        RelativeLayout.LayoutParams layoutParams=
                new RelativeLayout.LayoutParams((screenWith -160)/4,
                        (screenWith -160)/4);
        holder.iv_photo.setLayoutParams(layoutParams);
        if(!Utils.isEmpty(list.get(position))) {
            // the last slot is the "add" button unless the list is full (10 entries)
            if(position==(list.size()-1) &&(position!=(list.size()-1)||list.size()!=10)) {
                holder.iv_photo.setImageResource(R.drawable.album_add);
            }else {
                ImageLoaderUtils.displayImageFileWithTailor(context, holder.iv_photo, list.get(position));
            }
        }else {
            // An empty entry falls back to the add icon wherever it sits in the list, not only in
            // the last slot.
            holder.iv_photo.setImageResource(R.drawable.album_add);
        }
        return view;
    }

    public class ViewHolder{
        public ImageView iv_photo;
        public ImageView iv_state;
    }
}
