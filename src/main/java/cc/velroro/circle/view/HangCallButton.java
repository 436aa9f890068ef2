/*
 * An ImageButton that registers itself as its own click listener and passes each click on to
 * clickListener when that field is non-null.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class HangCallButton extends ImageButton
implements View.OnClickListener
{
	private View.OnClickListener clickListener;
	/**
	 * 构造
	 *
	 * @param context
	 * @param attrs
	 */
	public HangCallButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		if(clickListener!=null)
			clickListener.onClick(view);
	}
	
}
