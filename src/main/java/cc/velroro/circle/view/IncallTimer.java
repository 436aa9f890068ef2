/*
 * A TextView that rewrites numeric text as a duration on every setText call.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class IncallTimer extends TextView {

	public IncallTimer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IncallTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	// shows a number of seconds as [h:]mm:ss, other text unchanged
	@Override
	public void setText(CharSequence text, BufferType type) 
	{
		try{
			// For "3725": hour 1, minute 2, second 5, giving "1:02:05"; "75" gives "01:15". Text
			// that does not parse, or null text, lands in the catch and is shown as given.
			int second = Integer.parseInt(text.toString());
			int minute = 0; 
			int hour = 0;
			hour = second/3600 ;
			minute = (second/60)%60;
			second = second%60;
			String timeStr = String.format("%02d:%02d", minute, second);
			if (hour != 0)
			{
				timeStr = hour + ":" + timeStr;
			}
			super.setText(timeStr, type);
		}catch(Throwable e)
		{	
			super.setText(text, type);
		}
	}


}
