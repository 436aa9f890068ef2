/*
 * Shows a picker over the activity's content. The constructor inflates a shared frame and puts the
 * subclass's layout into content_container. show attaches the frame to android.R.id.content, and
 * dismiss detaches it, so isShowing just checks for a parent. The context must be an Activity for
 * show to work. Both buttons close the picker; submit calls onSubmit first.
 */
package com.altetro.rebirth.view.pickerview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.view.pickerview.utils.PickerViewAnimateUtil;

/**
 * A picker shown over the activity's content, at the bottom, with cancel and submit buttons. A
 * cancelable picker is also closed by a tap outside it.
 */
public abstract class BasePickerView implements View.OnClickListener {

	protected final Context context;
	protected final ViewGroup contentContainer;
	private final ViewGroup rootView;
	private boolean cancelable;

	protected BasePickerView(Context context, int layoutResId) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the frame stays detached until show adds it.
		rootView = (ViewGroup) inflater.inflate(R.layout.layout_basepickerview, null);
		contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
		inflater.inflate(layoutResId, contentContainer);
		// Taps on the frame close the picker only when cancelable is true, and cancelable starts
		// false.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelable) {
					dismiss();
				}
			}
		});
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
	}

	/** Called when the submit button is pressed, before the picker closes. */
	protected abstract void onSubmit();

	@Override
	public void onClick(View v) {
		// Submit runs onSubmit and then closes; cancel and every other view only close.
		if (v.getId() == R.id.btnSubmit) {
			onSubmit();
		}
		dismiss();
	}

	protected View findViewById(int id) {
		return rootView.findViewById(id);
	}

	public void setTitle(String title) {
		((TextView) rootView.findViewById(R.id.tvTitle)).setText(title);
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public boolean isShowing() {
		return rootView.getParent() != null;
	}

	public void show() {
		// Prevents adding the frame twice, since addView throws for a view that already has a
		// parent.
		if (isShowing()) {
			return;
		}
		// The cast requires an Activity context.
		ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
		content.addView(rootView);
		// Only the content container is animated in; the frame appears at once.
		contentContainer.startAnimation(AnimationUtils.loadAnimation(context,
				PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
	}

	public void dismiss() {
		// Does nothing when the picker is not shown, and removes the frame without an exit
		// animation.
		if (isShowing()) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}
}
