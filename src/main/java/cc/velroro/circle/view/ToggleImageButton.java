/*
 * An image button that acts as a checkable toggle, showing one drawable when checked and another
 * when not, as either image or background. Each click goes through performClick, which flips the
 * state before the normal click handling runs.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * 用于切换状态的组件，支持设置 ToggleListener
 * 
 */
public class ToggleImageButton extends ImageButton implements View.OnClickListener,
		Checkable {

	public interface ToggleListener {
	}

	private Drawable checkedDrawable;
	private Drawable uncheckedDrawable;
	private boolean useBackground;
	private boolean checked;
	private ToggleListener listener;

	public ToggleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both drawables and the background flag come from app-namespace attributes named checked,
		// unchecked and bgdrawables.
		checkedDrawable = getResources()
				.getDrawable(
						attrs.getAttributeResourceValue(
								"http://schemas.android.com/apk/res-auto",
								"checked", -1));
		uncheckedDrawable = getResources().getDrawable(
				attrs.getAttributeResourceValue(
						"http://schemas.android.com/apk/res-auto", "unchecked",
						-1));
		useBackground = attrs
				.getAttributeBooleanValue(
						"http://schemas.android.com/apk/res-auto",
						"bgdrawables", false);
		setBackgroundColor(Color.TRANSPARENT);
		// The listener makes the button clickable; performClick flips the state, once per click.
		setOnClickListener(this);
		updateDrawable();
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		updateDrawable();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	private void updateDrawable() {
		Drawable drawable = checked ? checkedDrawable : uncheckedDrawable;
		if (useBackground) {
			setBackgroundDrawable(drawable);
		} else {
			setImageDrawable(drawable);
		}
		// A layout pass follows because the two drawables may differ in size.
		requestLayout();
		invalidate();
	}

	public final void setOnToggleListener(ToggleListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// performClick has toggled already
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}

	@Override
	public boolean performClick() {
		toggle();
		// Returns what the base click handling reports, after the state has already flipped.
		return super.performClick();
	}

}
