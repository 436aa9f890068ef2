/*
 * A ToggleImageButton that registers itself as its own toggle listener when inflated from layout
 * XML.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.util.AttributeSet;

public class MuteMicButton extends ToggleImageButton implements ToggleImageButton.ToggleListener 
{

	public MuteMicButton(Context context,AttributeSet attrs) 
	{
		super(context, attrs);
		setOnToggleListener(this);
	}
}
