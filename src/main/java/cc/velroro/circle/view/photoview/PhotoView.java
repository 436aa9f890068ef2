/*
 * Hands all zoom and tap handling to one PhotoViewAttacher created in the constructor, which
 * installs itself as this view's touch listener; the public setters only forward to it.
 */
package cc.velroro.circle.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that zooms (PhotoViewAttacher).
 */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FIT_CENTER is the layout the attacher switches back to at scale 1, so the view starts in
		// that state.
		setScaleType(ScaleType.FIT_CENTER);
		attacher = new PhotoViewAttacher(this);
	}

	public void setScale(float scale) {
		attacher.setScale(scale);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}
}
