/*
 * Takes over the ImageView's touches and feeds each event to a scale detector and a gesture
 * detector; their callbacks end in setScale or a translation of one shared Matrix, which apply
 * pushes to the view. At scale 1 the view uses FIT_CENTER and the matrix is not applied. Above 1
 * the view switches to MATRIX, starting from the matrix FIT_CENTER produced, so zooming begins
 * from what is on screen. The scale field tracks zoom relative to that fitted image.
 */
package cc.velroro.circle.view.photoview;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom for an ImageView: pinch or double tap to zoom (1x to 3x), drag to move, taps reported to
 * the listeners.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	public static final float MIN_SCALE = 1.0f;
	public static final float MAX_SCALE = 3.0f;

	public interface OnPhotoTapListener {
		void onPhotoTap();
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final Matrix matrix = new Matrix();
	private final GestureDetector gestures;
	private final ScaleGestureDetector scaleGestures;
	private float scale = MIN_SCALE;
	private OnPhotoTapListener photoTapListener;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		view.setOnTouchListener(this);
		gestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				imageView.performClick();
				if (photoTapListener != null) {
					photoTapListener.onPhotoTap();
				}
				if (viewTapListener != null) {
					viewTapListener.onViewTap(imageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles: below 3x it jumps to 3x about the tap point, and at 3x it
				// resets to 1x.
				setScale(scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Panning only happens when zoomed; at 1x apply does not push the matrix, so a
				// translation there would have no effect.
				if (scale > MIN_SCALE) {
					matrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				imageView.performLongClick();
			}
		});
		scaleGestures = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The detector's factor is relative to the previous event, so it multiplies the
				// current scale, e.g. 2.0 × 1.8 = 3.6 is clamped to 3.0.
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				setScale(target, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleGestures.onTouchEvent(event);
		gestures.onTouchEvent(event);
		// While zoomed, the parent (for example a HackyViewPager) is told not to intercept, so
		// drags pan the image instead of turning pages; at 1x the parent may intercept again.
		v.getParent().requestDisallowInterceptTouchEvent(scale > MIN_SCALE);
		// Consuming every event keeps the whole gesture sequence, from down to up, flowing to both
		// detectors.
		return true;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float newScale) {
		setScale(newScale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
	}

	private void setScale(float newScale, float x, float y) {
		if (newScale <= MIN_SCALE) {
			matrix.reset();
			scale = MIN_SCALE;
		} else {
			if (scale <= MIN_SCALE) {
				// Entering zoom from 1x copies the FIT_CENTER matrix currently in use, so
				// postScale works on the fitted image rather than the raw bitmap.
				matrix.set(imageView.getImageMatrix());
			}
			// The scale is posted as a ratio to the old value, e.g. going from 1.5 to 3 posts 2x
			// about the focus point.
			matrix.postScale(newScale / scale, newScale / scale, x, y);
			scale = newScale;
		}
		apply();
	}

	private void apply() {
		imageView.setScaleType(scale > MIN_SCALE ? ImageView.ScaleType.MATRIX : ImageView.ScaleType.FIT_CENTER);
		if (scale > MIN_SCALE) {
			imageView.setImageMatrix(matrix);
		}
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}
}
