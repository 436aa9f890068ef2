/*
 * A TextView that paints an extra time string beside its own text: on the last line if it fits, or
 * on a new line below. onLayout works out once where the string goes and grows the view to make
 * room. onDraw then paints the string at that offset over the normal text.
 */
package cc.velroro.circle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cc.velroro.circle.R;

/**
 * 用于显示消息的时间戳
 * 
 */
public class TimeStampTextView extends TextView {
	private final TextPaint paint;
	private String text = "3.30";
	private boolean wrapped = false;

	private float textX = 0;// 距离X坐标值，与View的左上角有一点偏差
	private float textY = 0;

	@SuppressLint("ResourceAsColor")
	public TimeStampTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new TextPaint();
		// color
		if (R.color.black > 0) {// for style
			paint.setColor(getResources().getColor(R.color.black));
		}
		// sp
		paint.setTextSize( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				 15, getResources().getDisplayMetrics()) );
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = paint.measureText(text);
		// The string is laid out at exactly its measured width, so it stays on one line.
		canvas.translate(textX, textY);
		new StaticLayout(text, paint, (int) w, Layout.Alignment.ALIGN_CENTER, 1, 0,
				false).draw(canvas);
	}

	/**
	 * 左下两种情况：文字占了两行或一行。该方法会计算文字与View右边距的距离和纵坐标，画的时候从左到右开始画就行了
	 */
	@SuppressLint("NewApi") @Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (wrapped) {
			return;
		}
		// The flag is set before setWidth and setHeight trigger another layout, so the view grows
		// only once.
		wrapped = true;
		right -= left;
		bottom -= top;
		textY = 0;
		textX = 0;
		float lineWidth = getLayout().getLineWidth(getLineCount() - 1);
		float lineHeight = getLineHeight();
		float w = paint.measureText(text);
		float ww = lineWidth + w;
		// 当前行宽度及时间文字的宽度之和大于最大宽度getMaxWidth()时将时间文字画到下一行
		if (getLineCount() <= 1) {
			if (ww > getMaxWidth()) {
				textY = bottom;
				textX = right - w;
				bottom += bottom;

			} else {
				textX = right;
				right += w;
			}
		} else if (getLineCount() > 1) {
			if (ww > getMaxWidth()) {
				textY = bottom;
				textX = getMaxWidth() - w;
				bottom += bottom;
			} else {
				textY = getHeight() - lineHeight;
				textX = getMaxWidth() - w;
				right += w;
			}
		}
		setWidth(right);
		setHeight(bottom);
	}
}
