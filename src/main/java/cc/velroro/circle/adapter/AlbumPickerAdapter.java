/*
 * Backs an album grid that mixes items waiting for upload (contacts) with photos already in the
 * album, with contacts listed before photos. An int mode sets the layout: mode 1 adds a leading
 * add-photos tile, mode 16 shows the plain list, and mode 256 is a selection mode driven by
 * selectedFlags. setMode moves items between the visible and hidden lists when entering or leaving
 * selection. The mutators check the mode so that changes made during selection go to the hidden
 * lists. getView and getItem turn grid positions into indexes of the two lists.
 */
package cc.velroro.circle.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.velroro.circle.R;
import cc.velroro.circle.bean.AlbumPhotoInfo;
import cc.velroro.circle.contacts.UploadAlbumCache.UploadAlbumCacheInfo;
import cc.velroro.circle.ui.AlbumActivity;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 * @desc 显示相册图片及待上传的图片
 */
public class AlbumPickerAdapter extends BaseAdapter {

	private static final int MODE_FOR_ADDING_PHOTOS = 1;
	private static final int MODE_REFRESH = 16;
	private static final int MODE_FOR_FACE_TO_FACE = 256;

	private final String TAG = AlbumPickerAdapter.class.getName();

	private AlbumActivity activity;

	/** 相册 */
	private final List<AlbumPhotoInfo> photos;
	/** 待上传图片的缓存集合 */
	private final List<UploadAlbumCacheInfo> contacts;
	private LayoutInflater inflater;
	/** 屏幕宽度 */
	private final int screenWidth;

	/** 选择模式下暂存的数据 */
	private final List<AlbumPhotoInfo> hiddenPhotos;
	/**
	 * In selection mode this holds the state-0 contacts taken out of the visible list; switching
	 * to mode 1 or 16 puts them back in front of contacts.
	 */
	private final List<UploadAlbumCacheInfo> hiddenContacts;

	/**
	 * Photos that replaced contacts while in selection mode; setMode appends them after the
	 * restored photos when leaving it.
	 */
	private final List<AlbumPhotoInfo> removedPhotos;

	/** Picker的模式 */
	private int mode = MODE_REFRESH;

	/**
	 * 25 dp in pixels, the width held back from the four cells in each row.
	 */
	private final int spacing;

	/**
	 * A failing, empty or still-loading URL shows the default thumbnail; RGB_565 uses 2 bytes per
	 * pixel and drops alpha, and EXACTLY decodes the bitmap down to the target size.
	 */
	private DisplayImageOptions displayOptions = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder()
			.showImageOnFail(R.drawable.chat_thumbnail_default).showImageForEmptyUri(R.drawable.chat_thumbnail_default)
			.showImageOnLoading(R.drawable.chat_thumbnail_default).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY).build();
	
	//选择状态表
	private boolean[] selectedFlags;

	public AlbumPickerAdapter(AlbumActivity context) {
		super();
		this.activity = context;
		this.photos = new ArrayList<AlbumPhotoInfo>();
		this.contacts = new ArrayList<UploadAlbumCacheInfo>();
		this.inflater = LayoutInflater.from(context);
		this.screenWidth = ContextUtils.getScreenWidth(context);
		this.hiddenPhotos = new ArrayList<AlbumPhotoInfo>();
		this.hiddenContacts = new ArrayList<UploadAlbumCacheInfo>();
		this.removedPhotos = new ArrayList<AlbumPhotoInfo>();

		this.spacing = ContextUtils.convertDIP2PX(context, 25);
	}

	/**
	 * In selection mode this returns hiddenPhotos, the full photo list copied on entry, instead of
	 * the filtered visible list.
	 */
	public final List<AlbumPhotoInfo> getPhotos() {
		return mode == MODE_FOR_FACE_TO_FACE ? hiddenPhotos : photos;
	}

	/**
	 * During selection the contact leaves the hidden list and the photo waits in removedPhotos
	 * until setMode merges it back; otherwise the photo goes straight to the front of the visible
	 * photos.
	 */
	public final synchronized void replaceContactWithPhoto(UploadAlbumCacheInfo cacheInfo, AlbumPhotoInfo photoInfo) {
		if (mode == MODE_FOR_FACE_TO_FACE) {
			hiddenContacts.remove(cacheInfo);
			removedPhotos.add(photoInfo);
		} else {
			contacts.remove(cacheInfo);
			photos.add(0, photoInfo);
		}
	}
	
	/**
	 * position indexes selectedFlags directly; a null array or an index past its end is ignored,
	 * but the grid is still redrawn.
	 */
	public final void toggleSelection(int position) {
	    if(selectedFlags != null && selectedFlags.length > position) {
	        selectedFlags[position] = !selectedFlags[position];
	    }
	    
	    notifyDataSetChanged();
	}
	
	public final void selectAll() {
	    if(selectedFlags != null) {
	        final int len = selectedFlags.length;
	        for(int i = 0; i < len; i++) {
	            selectedFlags[i] = true;
	        }
	    }
	    
	    notifyDataSetChanged();
	}
	
	public final void invertSelection() {
	    if(selectedFlags != null) {
	        final int len = selectedFlags.length;
	        for(int i = 0; i < len; i++) {
	            selectedFlags[i] = !selectedFlags[i];
	        }
	    }
	    
	    notifyDataSetChanged();
	}
	
	/**
	 * Returns 0 when every flag is set, 2 when only some are, and 1 when none are or no array
	 * exists; an empty array has 0 of 0 selected and returns 0.
	 */
	public final int getSelectionState() {
	    if(selectedFlags != null) {
	        final int len = selectedFlags.length;
	        int selectedCount = 0;
	        for(int i = 0; i < len; i++) {
	            if(selectedFlags[i])
	                selectedCount++;
	        }
	        
	        if(selectedCount == len)
	            return 0;   // 全部选中
	        else if(selectedCount > 0)
	            return 2;   // 部分选中
	    }
	    
	    return 1;   // 全部未选中
	}
	
	
	/**
	 * Like removeContact, this uses the hidden list while in selection mode, so the visible list
	 * stays the same length as selectedFlags.
	 */
	public final synchronized void addContact(UploadAlbumCacheInfo cacheInfo) {
		if (mode == MODE_FOR_FACE_TO_FACE) {
			hiddenContacts.add(cacheInfo);
		} else
			contacts.add(cacheInfo);
	}

	public final synchronized void removeContact(UploadAlbumCacheInfo cacheInfo) {
		if (mode == MODE_FOR_FACE_TO_FACE)
			hiddenContacts.remove(cacheInfo);
		else
			contacts.remove(cacheInfo);
	}

	/**
	 * Removes the photo from both lists so it does not come back when setMode restores
	 * hiddenPhotos.
	 */
	public final synchronized void removePhoto(AlbumPhotoInfo photoInfo) {
		hiddenPhotos.remove(photoInfo);
		photos.remove(photoInfo);
	}

	/**
	 * Unlike removeContact, this ignores the mode and edits only the visible contacts.
	 */
	public final synchronized void removeContactOnly(UploadAlbumCacheInfo cacheInfo) {
		contacts.remove(cacheInfo);
	}

	public final List<UploadAlbumCacheInfo> getContacts() {
		return mode == MODE_FOR_FACE_TO_FACE ? hiddenContacts : contacts;
	}

	@Override
	public int getCount() {
		// Example: 2 contacts and 3 photos give 6 in mode 1, the extra one being the add tile, and
		// 5 in the other modes.
		return mode == MODE_FOR_ADDING_PHOTOS ? photos.size() + contacts.size() + 1 : photos.size()
				+ contacts.size();
	}

	/**
	 * True when any photo exists and the album is not a circle album, when a circle album holds a
	 * photo the user can edit, or when any visible contact has state 1; otherwise false.
	 */
	public final synchronized boolean hasPendingUploads() {
		if (photos.size() > 0) {
			if (!activity.isCircleAlbum())
				return true;

			int len = photos.size();
			for (int i = 0; i < len; i++) {
				if (activity.canEditAs(photos.get(i).getUploadUserId()))
					return true;
			}
		}

		int len = contacts.size();
		for (int i = 0; i < len; i++) {
			if (contacts.get(i).getState() == 1)
				return true;
		}

		return false;
	}

	@Override
	public Object getItem(int position) {
		Object object;
		// Position 0 is the add tile and maps to null; other positions first drop by one. With 2
		// contacts, position 3 becomes 2, which is past the contacts, so photos.get(0) is
		// returned.
		if (mode == MODE_FOR_ADDING_PHOTOS) {
			if (position == 0) {
				object = null;
			} else {
				position--;
				if (position >= contacts.size()) {
					position = position - contacts.size();
					object = photos.get(position);
				} else
					object = contacts.get(position);
			}
		} else {
			if (position >= contacts.size()) {
				position = position - contacts.size();
				object = photos.get(position);
			} else {
				object = contacts.get(position);
			}
		}
		return object;
	}

	/**
	 * Contact flags start at index 0, in the same order as getView; if the array is shorter than
	 * the contact list an empty list is returned.
	 */
	public final synchronized List<UploadAlbumCacheInfo> getSelectedContacts() {
		List<UploadAlbumCacheInfo> selected = new ArrayList<UploadAlbumCacheInfo>();
        if(selectedFlags.length >= contacts.size()) {
            final int len = contacts.size();
		    for(int i = 0; i < len; i++) {
		        if(selectedFlags[i])
		            selected.add(contacts.get(i));
		    }
		}
		return selected;
	}

	public final synchronized List<AlbumPhotoInfo> getSelectedPhotos() {
		List<AlbumPhotoInfo> selected = new ArrayList<AlbumPhotoInfo>();
		// Photo flags start after the contact flags, so start begins at the contact count; with 2
		// contacts, photo 0 is read from selectedFlags[2].
		int start = contacts.size();
        if(selectedFlags.length >= (start + photos.size())) {
            final int len = photos.size();
		    for(int i = 0; i < len; i++) {
		        if(selectedFlags[start])
		            selected.add(photos.get(i));
		        
		        start++;
		    }
		}
		return selected;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public final int getMode() {
		return mode;
	}

	/**
	 * Entering 256 moves contacts with state 0 into hiddenContacts and copies every photo into
	 * hiddenPhotos. In a circle album only photos accepted by canEditAs stay visible. The flags
	 * array then covers the remaining contacts plus the visible photos, all unselected.
	 */
	public final synchronized void setMode(int mode) {
		this.mode = mode;
		if (mode == MODE_FOR_FACE_TO_FACE) {
			hiddenContacts.clear();
			hiddenContacts.clear();
			removedPhotos.clear();
			
			int num = 0;
			if (contacts != null) {
				List<UploadAlbumCacheInfo> list = new ArrayList<UploadAlbumCacheInfo>();
				int len = contacts.size();
				for (int i = 0; i < len; i++) {
					if (contacts.get(i).getState() == 0) {
						hiddenContacts.add(contacts.get(i));
					} else {
						list.add(contacts.get(i));
					}
				}
				contacts.clear();
				contacts.addAll(list);
				
				num = contacts.size();
			}

			int len = photos.size();
			for (int i = 0; i < len; i++) {
				hiddenPhotos.add(photos.get(i));
			}
			// 筛选出可编辑的图片
			List<AlbumPhotoInfo> list = photos;
			if (activity.isCircleAlbum()) {
				list = new ArrayList<AlbumPhotoInfo>();
				len = photos.size();
				for (int i = 0; i < len; i++) {
					if (activity.canEditAs(photos.get(i).getUploadUserId()))
						list.add(photos.get(i));
				}
				photos.clear();
				photos.addAll(list);
			}
			
			// num is the count of contacts left visible, so flag indexes line up with grid
			// positions in this mode.
			this.selectedFlags = new boolean[num + list.size()];
		} else if (mode == MODE_FOR_ADDING_PHOTOS || mode == MODE_REFRESH) {
			// Leaving selection puts the hidden contacts back in front. Photos become the saved
			// full list followed by the ones added during selection. The flags are rebuilt for the
			// new getCount, which in mode 1 includes the add tile.
			contacts.addAll(0, hiddenContacts);
			hiddenContacts.clear();
			photos.clear();
			photos.addAll(hiddenPhotos);
			photos.addAll(removedPhotos);
			hiddenPhotos.clear();
			removedPhotos.clear();
			this.selectedFlags = new boolean[getCount()];
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumPickerViewHolder holder;
		if (convertView == null) {
			holder = new AlbumPickerViewHolder();
			convertView = inflater.inflate(R.layout.item_album, null);
			holder.albumImage = (ImageView) convertView.findViewById(R.id.album_iv);
			holder.stateImage = (ImageView) convertView.findViewById(R.id.iv_state);
			holder.selectImage = (ImageView) convertView.findViewById(R.id.iv_select);

			// Example: on a 1080 px screen at 3 px per dp, spacing is 75 and each cell is (1080 -
			// 75) / 4 = 251 px after integer division.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((screenWidth - spacing) / 4,
					(screenWidth - spacing) / 4);
			holder.albumImage.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (AlbumPickerViewHolder) convertView.getTag();
		}
		// A recycled cell may still show a tick from selection mode, so the tick is hidden again
		// in the other modes.
		if (mode != MODE_FOR_FACE_TO_FACE && holder.selectImage.getVisibility() == View.VISIBLE) {
			holder.selectImage.setVisibility(View.GONE);
		}

		if (mode == MODE_FOR_ADDING_PHOTOS) {
			// The add tile shows its drawable and returns before bindItem; later positions shift
			// down by one to index contacts and photos.
			if (position == 0) {
				holder.albumImage.setImageResource(R.drawable.album_add_photos_selector);
				holder.stateImage.setVisibility(View.GONE);
				return convertView;
			} else
				position--;
		} else if (mode == MODE_FOR_FACE_TO_FACE) {  // 选择模式：显示选中状态
		    if(selectedFlags != null && position < selectedFlags.length) {
		        holder.selectImage.setVisibility(View.VISIBLE);
    		    // setImageResource(0) clears the tick image but keeps its view visible.
    		    if(!selectedFlags[position])
    		        holder.selectImage.setImageResource(0);
    		    else
    		        holder.selectImage.setImageResource(R.drawable.album_photo_seleted);
                }
		}

		bindItem(position, holder);
		return convertView;
	}

	/**
	 * Positions past the contacts are photos, loaded by URL at full opacity with no state icon.
	 * Contacts load from their local file path. State 1 shows the state icon at full opacity. Any
	 * other state hides the icon but keeps its space and draws the image at alpha 100 of 255.
	 */
	private void bindItem(int position, AlbumPickerViewHolder holder) {
		if (position >= contacts.size()) {
			position = position - contacts.size();
			holder.stateImage.setVisibility(View.GONE);
			holder.albumImage.setAlpha(255);
			ImageLoaderUtils.getImagerLoader(activity).displayImage(photos.get(position).getSmallPhotoUrl(),
					holder.albumImage, displayOptions);
		} else {

			ImageLoaderUtils.displayImageFile(activity, holder.albumImage, contacts.get(position).getImagePath());
			if (contacts.get(position).getState() == 1) {
				holder.stateImage.setVisibility(View.VISIBLE);
				holder.albumImage.setAlpha(255);
			} else {
				holder.stateImage.setVisibility(View.INVISIBLE);
				holder.albumImage.setAlpha(100);
			}
		}
	}

	private static final class AlbumPickerViewHolder {
		public ImageView albumImage;
		public ImageView stateImage;
		public ImageView selectImage;

		private AlbumPickerViewHolder() {
		}

	}

	/**
	 * Searches the contact list for the current mode, skipping contacts with empty paths, and
	 * returns the first exact path match or null.
	 */
	public final synchronized UploadAlbumCacheInfo findContact(final String path) {
		UploadAlbumCacheInfo cache = null;
		for (UploadAlbumCacheInfo c : getContacts()) {
			if (!TextUtils.isEmpty(c.getImagePath()) && c.getImagePath().equals(path)) {
				cache = c;
				break;
			}
		}

		return cache;
	}

}
