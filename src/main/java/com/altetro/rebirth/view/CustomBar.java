/*
 * A horizontal, centred bar built from view_custom_bar. Its text comes from the barText attribute
 * at inflation, and the setters can change the text and the icon later.
 */
package com.altetro.rebirth.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;

/** A filter bar: a text with an icon after it (e.g. "全部 ▾"). */
public class CustomBar extends LinearLayout {

	private final TextView textView;
	private final ImageView iconView;

	public CustomBar(Context context) {
		this(context, null);
	}

	public CustomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Attaching to this makes the inflated views children of this bar, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_custom_bar, this);
		textView = (TextView) findViewById(R.id.custom_bar_text);
		iconView = (ImageView) findViewById(R.id.custom_bar_icon);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomBar);
		textView.setText(a.getString(R.styleable.CustomBar_barText));
		// With no attributes, getString gives null and the text stays empty. recycle hands the
		// array back for reuse.
		a.recycle();
	}

	public void setTxt(String text) {
		textView.setText(text);
	}

	public void setTxtColor(int color) {
		textView.setTextColor(color);
	}

	public void setDrawable(int resId) {
		iconView.setImageResource(resId);
	}
}
