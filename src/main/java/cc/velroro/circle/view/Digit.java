/*
 * A Button that types its own digit into an EditText. Whenever its text changes to something
 * non-empty, it installs a KeyHandler as its click and touch listener, and also as its long-click
 * listener for the "0+" key. The handler takes the first character of the tag, or of the button
 * text when no tag is set, and inserts it at the input's selection start, or at the end when there
 * is no selection.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Digit extends Button
{
	private OnDigitListener listener;
	private EditText targetInput;
	private boolean pressed;
	// 0 while the key is held down, 1 otherwise
	private int state = 1;
	
	public Digit(Context context,AttributeSet attrs) 
	{
		super(context,attrs);
		this.setLongClickable(true);
	}

	public Digit(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.setLongClickable(true);
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		if (listener != null)
		{
			OnDigitListener digitListener = listener;
			int state = this.state;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			this.state = 0;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			this.state = 1;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) 
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (text == null || text.length() <=0) return;
		KeyHandler keyHandler = new KeyHandler();
		setOnClickListener(keyHandler);
		setOnTouchListener(keyHandler);
		// The tag wins over the text, so a key labelled "0+" with no tag gets the long press, but
		// one tagged "0" does not.
		String digitStr = (String) getTag();
		CharSequence longPressOp = digitStr!=null ? digitStr : text;
		if ("0+".equals(longPressOp))
		{
			setOnLongClickListener(keyHandler);
		}
	}
	
	private final class KeyHandler implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener
	{
		final CharSequence digit;
		KeyHandler()
		{
			String digitStr = (String) getTag();
			String digit = digitStr!=null ? digitStr : getText().toString();
			// Only the first character is kept, so "0+" types "0"; an empty tag makes subSequence
			// throw.
			this.digit = digit.subSequence(0, 1);
		}

		@Override
		public final void onClick(View v)
		{
			if (!pressed)
			{
			}
			EditText targetInput = Digit.this.targetInput;
			if (targetInput!=null)
			{
				int start = targetInput.getSelectionStart();
				// Selection start is -1 when the input has no selection, so the digit goes at the
				// end; with "12" the text becomes "120".
				if (start == -1)
				{
					start = targetInput.length();
				}
				if (start >= 0)
				{
					targetInput.getEditableText().insert(start, this.digit);
				}
			}
		}

		@Override
		public final boolean onTouch(View v, MotionEvent event)
		{
			if (!pressed)
			{
			}
			// Returning false leaves the event to the button's own touch handling, so clicks and
			// long clicks still fire.
			return false;
		}

		@Override
		public final boolean onLongClick(View v)
		{
			if (targetInput!=null)
			{
				int start = targetInput.getSelectionStart();
				if (start == -1)
				{
					start = targetInput.getEditableText().length();
				}
				if (start >= 0)
				{
					targetInput.getEditableText().insert(start, "+");
				}
			}
			// Returning true consumes the long press, so no click follows and no "0" is inserted
			// after the "+".
			return true;
		}

	}
	
	public interface OnDigitListener
	{}
}
