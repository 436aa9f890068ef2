/*
 * Draws a divider-coloured ring, an accent arc for the progress and the percentage text, all sized
 * in onDraw from the view's current bounds.
 */
package com.altetro.rebirth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.altetro.rebirth.R;

/** A ring that fills with the progress (0-100) and shows it as a percentage in the middle. */
public class RoundProgressBar extends View {

	private static final int MAX = 100;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private volatile int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getProgress() {
		return progress;
	}

	/** May be called from any thread. */
	public void setProgress(int progress) {
		// Clamped to 0..100. The field is volatile and postInvalidate is used because callers may
		// be off the UI thread.
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float stroke = 8 * density;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Half the stroke comes off the radius so the ring stays inside the view: 100x100 at
		// density 2 gives stroke 16 and r 42.
		float r = Math.min(cx, cy) - stroke / 2;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(getResources().getColor(R.color.views_divider));
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(getResources().getColor(R.color.views_accent));
		// The arc starts at 12 o'clock (-90°) and sweeps clockwise: progress 25 sweeps 90°.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(r / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting half of descent+ascent centres the text vertically on
		// cy.
		canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
