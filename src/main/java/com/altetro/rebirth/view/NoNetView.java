/*
 * Inflates view_no_net into itself, starts GONE, and routes the btn_reload click to a
 * ReloadListener.
 */
package com.altetro.rebirth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.altetro.rebirth.R;

/** Empty view of a list whose request failed, hidden until the screen shows it; its button asks the listener to load again. */
public class NoNetView extends FrameLayout {

	public interface ReloadListener {
		void reload();
	}

	private ReloadListener reloadListener;

	public NoNetView(Context context) {
		this(context, null);
	}

	public NoNetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_no_net, this);
		setVisibility(GONE);
		findViewById(R.id.btn_reload).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so the listener may be set or replaced after
				// construction; with none set, the click is ignored.
				if (reloadListener != null) {
					reloadListener.reload();
				}
			}
		});
	}

	public void setReloadListener(ReloadListener listener) {
		reloadListener = listener;
	}
}
