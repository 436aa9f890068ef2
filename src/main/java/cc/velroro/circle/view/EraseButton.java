/*
 * An ImageButton that acts as its own listener to edit a target EditText: a tap deletes the
 * character before the selection start, and a long press clears all the text.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

public class EraseButton extends ImageButton implements View.OnClickListener, View.OnLongClickListener
{
	private EditText targetInput;

	public EraseButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.setOnClickListener(this);
		this.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		if (targetInput.getText().length() > 0)
		{
			int start = targetInput.getSelectionStart();
			if (start == -1)
			{
				start = targetInput.getEditableText().length() - 1;
			}
			// At position 0 there is nothing before the cursor, so nothing is deleted.
			if (start > 0)
			{
				targetInput.getEditableText().delete(start - 1, start);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) 
	{
		targetInput.getEditableText().clear();
		return true;
	}
}
