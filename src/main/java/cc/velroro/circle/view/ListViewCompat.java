/*
 * A ListView that always measures at its full content height instead of the height limit its
 * parent passes.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListViewCompat extends ListView
{

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ListViewCompat(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	// measure with an unbounded height so every item is laid out
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, as its top two bits
		// store the mode.
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
