/*
 * Grid of local album photos where tapping a cell toggles its image path in selectedPaths. Each
 * tap first asks OnSelectionListener.onBeforeSelect, which can refuse the change, then reports the
 * new count through onSelectionCountChanged. The tick view is stored in the image's tag, so the
 * click handler updates the tick without rebinding the row.
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.velroro.circle.R;
import cc.velroro.circle.util.PhotoAlbumUtils;

import com.velroro.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public final class PhotoSelectAdapter extends BaseAdapter {
    private final Context context;
    private final List<PhotoAlbumUtils.AlbumPhoto> photos;
    private final LayoutInflater inflater;
    /**
     * Selected image paths; additions check contains first, so no path appears twice.
     */
    private ArrayList<String> selectedPaths;
    private OnSelectionListener listener;
    
    public PhotoSelectAdapter(final Context context, final List<PhotoAlbumUtils.AlbumPhoto> photos) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPaths = new ArrayList<String>();
        this.photos = photos;
    }
    
    /**
     * Returns the adapter's own list, so changes made by the caller change the selection.
     */
    public final ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }
    
    /**
     * Replaces the selection and reports its size; rows already on screen are not redrawn here.
     */
    public final void setSelectedPaths(ArrayList<String> paths) {
        this.selectedPaths.clear();
        this.selectedPaths.addAll(paths);
        
        if(listener != null) {
            listener.onSelectionCountChanged(this.selectedPaths.size());
        }
    }
    
    public final void setSelectionListener(OnSelectionListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final int getCount() {
        return photos.size();
    }

    @Override
    public final Object getItem(int position) {
        // getItem and getItemId return constants; photos are reached by position inside getView.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        PhotoSelectViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo_selector, null);
            
            holder = new PhotoSelectViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.stateImage = (ImageView) convertView.findViewById(R.id.iv_state);
            
            convertView.setTag(holder);
        }
        else {
            holder = (PhotoSelectViewHolder) convertView.getTag();
        }
        
        
        // The tick follows whether this photo's path is selected, so a recycled cell does not keep
        // an earlier tick.
        if(selectedPaths.contains(photos.get(position).getImagePath())) {
            holder.stateImage.setImageResource(R.drawable.album_photo_seleted);
        }
        else {
            holder.stateImage.setImageResource(0);
        }
        
        // The placeholder goes in first, so a recycled cell does not show the previous photo while
        // the new file loads.
        holder.image.setImageResource(R.drawable.chat_thumbnail_default);
        holder.image.setTag(holder.stateImage);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // selected is the state after the tap: true when the path is not yet in the list.
                final boolean selected = !selectedPaths.contains(photos.get(position).getImagePath());
                // A null listener allows every change; otherwise a false return leaves both the
                // selection and the tick unchanged.
                if(null == listener || listener.onBeforeSelect(selectedPaths.size(), selected)) {
                    final String imagePath = photos.get(position).getImagePath();
                    if(!selectedPaths.contains(imagePath)) {
                        selectedPaths.add(imagePath);
                    }
                    else {
                        selectedPaths.remove(imagePath);
                    }
                    
                    // The tag set during binding is this cell's tick view.
                    ImageView iv = (ImageView) v.getTag();
                    if (selected) {
                        iv.setImageResource(R.drawable.album_photo_seleted);
                    } else {
                        iv.setImageResource(0);
                    }
                }
                
                // The count is reported after every tap, including refused ones.
                if(listener != null) {
                    listener.onSelectionCountChanged(selectedPaths.size());
                }
            }
        });
        
        ImageLoaderUtils.displayImageFileWithTailor(context, holder.image, photos.get(position).getImagePath());
        
        return convertView;
    }

    
    private static final class PhotoSelectViewHolder {
        public ImageView image;
        public ImageView stateImage;
        
        private PhotoSelectViewHolder() {
            
        }
    }
    
    
    // 外部获取选中状态及总数的监听器
    public interface OnSelectionListener {
        /**
         * count is the number selected before the change and selected is the requested new state;
         * returning true allows the change.
         */
        public boolean onBeforeSelect(int count, boolean selected);
        public void onSelectionCountChanged(int count);
    }
}
