/*
 * A check box drawn as a sliding switch built from bitmaps, with its own checked flag. Touches
 * drag the thumb. On release, a short, still touch becomes a click that animates to the other end,
 * while a drag animates toward the half where the thumb was let go. The animation task moves the
 * thumb every 16 ms through UiPoster until it reaches an end, then commits the checked state 10 ms
 * later, which notifies the listeners. onDraw composites the bitmaps at the current thumb
 * position.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import cc.velroro.circle.R;

/**
 * 开关组件，有一对两点间的动画
 * 
 */
public class SwitchButton extends CheckBox {

	private Paint paint;

	private ClickTask clickTask;

	private int tapTimeout;
	private int touchSlop;

	private Bitmap bottomBitmap;
	private Bitmap frameBitmap;
	private Bitmap maskBitmap;
	private Bitmap pressedBitmap;
	private Bitmap unpressedBitmap;

	private Bitmap thumbBitmap;
	private float thumbWidth;
	private float thumbPosition;
	private float thumbX;

	private float animPosition;
	private float animVelocity;

	private float maskWidth;
	private float maskHeight;

	private RectF clipRect;

	private final int maxAlpha = 255;
	private int alpha = maxAlpha;
	private PorterDuffXfermode xfermode;

	private float onPosition;
	private float offPosition;
	private boolean checked = false;

	private float startPosition;

	private final float animDistanceDp = 350f; // 350dp per second
	private float animDistancePx;
	private final float marginDp = 15f;
	private float topMargin;

	private float downX;
	private float downY;

	private boolean animating;
	private boolean pastHalf;
	private boolean notifying;

	private OnCheckedChangeListener checkedListener;
	private OnCheckedChangeListener extraCheckedListener;

	private ViewParent parent;

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint = new Paint();
		paint.setColor(0xffffffff);

		Resources res = context.getResources();

		// A release counts as a tap only if it comes sooner than the pressed-state duration plus
		// the tap timeout and moves less than touchSlop on both axes.
		tapTimeout = ViewConfiguration.getPressedStateDuration()
				+ ViewConfiguration.getTapTimeout();

		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();

		bottomBitmap = BitmapFactory.decodeResource(res,
				R.drawable.imid__bottom);
		pressedBitmap = BitmapFactory.decodeResource(res,
				R.drawable.imid__btn_pressed);
		unpressedBitmap = BitmapFactory.decodeResource(res,
				R.drawable.imid__btn_unpressed);
		frameBitmap = BitmapFactory.decodeResource(res,
				R.drawable.imid__frame);
		maskBitmap = BitmapFactory.decodeResource(res,
				R.drawable.imid__mask);

		thumbBitmap = unpressedBitmap;

		thumbWidth = pressedBitmap.getWidth();

		maskWidth = maskBitmap.getWidth();
		maskHeight = maskBitmap.getHeight();

		// Positions are thumb centres in mask coordinates. "on" is the right end and "off" is the
		// left end, so onPosition is always greater than offPosition.
		onPosition = maskWidth - thumbWidth / 2f;
		offPosition = thumbWidth / 2f;

		// The unchecked start places the thumb at onPosition, the right end; checked always maps
		// to the left end.
		thumbPosition = checked ? offPosition : onPosition;
		thumbX = thumbXForPosition(thumbPosition);

		float scale = this.getResources().getDisplayMetrics().density;

		// Speed in pixels per second, rounded: at density 2 it is 700 px/s, so each 16 ms
		// animation step moves 11.2 px.
		animDistancePx = (int) (animDistanceDp * scale + 0.5f);
		topMargin = (int) (marginDp * scale + 0.5f);

		// The layer clip matches where every bitmap is drawn: the mask's size, shifted down by
		// topMargin.
		clipRect = new RectF(0, topMargin, (float) maskBitmap.getWidth(),
				(float) maskBitmap.getHeight() + topMargin);

		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// A disabled switch is drawn as a whole at alpha 127, which is 255 / 2 rounded down.
		alpha = (enabled) ? maxAlpha : maxAlpha / 2;
		super.setEnabled(enabled);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	private void setCheckedDelayed(final boolean checked) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setChecked(checked);
			}
		}, 10);
	}

	@Override
	public void setChecked(boolean checked) {
		// Only a real change updates the thumb and notifies. The notifying flag stops a listener
		// that calls setChecked from starting a nested round of callbacks, though the nested state
		// change still takes effect.
		if (this.checked != checked) {
			this.checked = checked;
			thumbPosition = checked ? offPosition : onPosition;
			thumbX = thumbXForPosition(thumbPosition);
			invalidate();
			if (!notifying) {
				notifying = true;
				if (null != checkedListener) {
					checkedListener.onCheckedChanged(this, this.checked);
				}
				if (null != extraCheckedListener) {
					extraCheckedListener.onCheckedChanged(this, this.checked);
				}
				notifying = false;
			}
		}
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.checkedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		float x = event.getX();
		float y = event.getY();

		float deltaX = Math.abs(x - downX);
		float deltaY = Math.abs(y - downY);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			parent = this.getParent();
			if (parent != null) {
				// Keeps a scrolling parent from taking over the gesture while the thumb is
				// dragged.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			downX = x;
			downY = y;
			thumbBitmap = pressedBitmap;
			startPosition = checked ? offPosition : onPosition;
			break;
		case MotionEvent.ACTION_MOVE:
			long eventTime = event.getEventTime();
			long downTime = event.getDownTime();
			// The thumb follows the finger relative to where it sat at ACTION_DOWN. Because
			// onPosition is greater than offPosition, these two checks keep the thumb between the
			// two ends.
			thumbPosition = startPosition + event.getX() - downX;
			if (thumbPosition >= onPosition) {
				thumbPosition = onPosition;
			}
			if (thumbPosition <= offPosition) {
				thumbPosition = offPosition;
			}
			// With a 100 px mask and a 40 px thumb, off is 20 and on is 80. The midpoint is then
			// 50, and a release past 50 heads to the on end.
			pastHalf = thumbPosition > (onPosition - offPosition) / 2f
					+ offPosition;
			thumbX = thumbXForPosition(thumbPosition);
			break;

		case MotionEvent.ACTION_UP:
			thumbBitmap = unpressedBitmap;
			long time = event.getEventTime() - event.getDownTime();
			if (deltaY < touchSlop && deltaX < touchSlop && time < tapTimeout) {
				if (null == clickTask) {
					clickTask = new ClickTask();
				}
				// post fails when the view is not attached, and the click then runs at once.
				if (!post(clickTask)) {
					performClick();
				}
			} else {
				startAnimation(pastHalf ? false : true);
			}
			break;
		}

		invalidate();

		// Events are consumed only while the switch is enabled.
		return isEnabled();
	}

	@Override
	public boolean performClick() {
		startAnimation(!checked);

		return true;
	}

	private float thumbXForPosition(float position) {
		// Converts a thumb centre into the left edge where the thumb bitmap is drawn.
		return position - thumbWidth / 2f;
	}

	@Override
	protected void onDraw(Canvas rawCanvas) {
		// Drawing into an offscreen layer lets SRC_IN see only the mask's pixels, and it applies
		// alpha to the finished switch as one image.
		rawCanvas.saveLayerAlpha(clipRect, alpha, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		rawCanvas.drawBitmap(maskBitmap, 0f, topMargin, paint);

		paint.setXfermode(xfermode);

		// SRC_IN keeps the sliding bottom bitmap only where the mask has pixels, so it is cut to
		// the switch's shape.
		rawCanvas.drawBitmap(bottomBitmap, thumbX, topMargin, paint);

		paint.setXfermode(null);

		rawCanvas.drawBitmap(frameBitmap, 0f, topMargin, paint);

		rawCanvas.drawBitmap(thumbBitmap, thumbX, topMargin, paint);

		rawCanvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) maskWidth;
		// The height leaves topMargin above and below the mask.
		int h = (int) (maskHeight + 2f * topMargin);
		setMeasuredDimension(w, h);
	}

	private void startAnimation(boolean toOff) {
		animating = true;
		animVelocity = toOff ? -(animDistancePx) : animDistancePx;
		animPosition = thumbPosition;
		new AnimationTask().run();
	}

	private final class AnimationTask implements Runnable {
		@Override
		public final void run() {
			if (animating) {
				float dt = 16f; // msec
				// Each step moves velocity times 16 ms. Reaching either end clamps the position,
				// stops the animation and schedules the matching checked state.
				animPosition += animVelocity * dt / 1000;
				if (animPosition <= offPosition) {
					animating = false;
					animPosition = offPosition;
					setCheckedDelayed(true);
				} else if (animPosition >= onPosition) {
					animating = false;

					animPosition = onPosition;
					setCheckedDelayed(false);
				}
				thumbPosition = animPosition;
				thumbX = thumbXForPosition(thumbPosition);
				invalidate();
				// This reposts even after the final step; the next run finds animating false and
				// ends the loop.
				UiPoster.post(this);
			}
		}
	}

	private final class ClickTask implements Runnable {

		@Override
		public void run() {
			performClick();
		}
	}
}
