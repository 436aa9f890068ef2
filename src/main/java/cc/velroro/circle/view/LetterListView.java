/*
 * A vertical index strip that draws '#' and A to Z in equal cells and turns touches into letters.
 * dispatchTouchEvent maps the touch's y to a cell, reports a newly touched letter to the listener
 * and records it in selectedIndex, which onDraw highlights. Releasing clears the highlight and the
 * dimmed background.
 */
package cc.velroro.circle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cc.velroro.circle.R;

public class LetterListView extends View 
{
	public interface OnLetterChangedListener 
	{
		void onLetterChanged(char letter);
	}

	char[] letters = {'#','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};

	int selectedIndex = -1;
	OnLetterChangedListener listener;
	Paint paint = new Paint();
	boolean touching = false;

	public LetterListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);

		if (touching) 
		{
			canvas.drawColor(Color.parseColor("#40000000"));
		}

		int height = getHeight();
		int width = getWidth();
		// Integer division: a 540 px view gives 20 px cells for the 27 letters, and any remainder
		// is left empty at the bottom.
		int cellHeight = height / letters.length;

		for (int i = 0; i < letters.length; i++) 
		{
			paint.setColor(Color.GRAY);
			// 14 dp in pixels, rounded: a density of 2.0 gives 28.
			paint.setTextSize((int) (getContext().getResources().getDisplayMetrics().density * 14.0F + 0.5F));
			paint.setAntiAlias(true);

			if (i == selectedIndex) 
			{
				paint.setColor(getResources().getColor(R.color.main_light_blue));
				paint.setFakeBoldText(true);
			}

			float xPos = width / 2  - paint.measureText(String.valueOf(letters[i])) / 2;
			// The baseline sits at the bottom of cell i, so letter 0 is drawn at y = cellHeight.
			float yPos = cellHeight * i + cellHeight;
			canvas.drawText(String.valueOf(letters[i]), xPos, yPos, paint);
			// Reset after each letter so the highlight colour and bold do not carry over to the
			// next one.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) 
	{
		int action = event.getAction();
		float y = event.getY();
		int oldIndex = selectedIndex;
		OnLetterChangedListener listener = this.listener;
		// With height 540, y 50 gives 50/540*27 = 2.5, truncated to 2, which is 'B'; touches above
		// or below the view give an out-of-range index that is ignored.
		int newIndex = (int) (y / getHeight() * letters.length);

		switch (action) 
		{
		case MotionEvent.ACTION_DOWN:
			touching = true;
			if (oldIndex != newIndex) 
			{
				// selectedIndex only moves when a listener is set, so without one the strip never
				// highlights.
				if (listener != null && newIndex >= 0 && newIndex < letters.length) 
				{
					listener.onLetterChanged(letters[newIndex]);
					selectedIndex = newIndex;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (oldIndex != newIndex) 
			{
				if (listener != null && newIndex >= 0 && newIndex < letters.length) 
				{
					listener.onLetterChanged(letters[newIndex]);
					selectedIndex = newIndex;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			selectedIndex = -1;
			invalidate();
			break;
		default:
			break;
		}

		// Every event is consumed, so the strip keeps receiving the whole gesture.
		return true;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	public final void setOnLetterChangedListener(OnLetterChangedListener listener) {
		this.listener = listener;
	}
}
