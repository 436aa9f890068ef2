/*
 * A FrameLayout page body tied to one fragment; it keeps that fragment, the fragment's host and a
 * data map for subclasses. The handler is fixed at construction from the subclass's setHandler,
 * and getHandler is overridden to return it, so messages sent to this view's handler reach the
 * subclass.
 */
package com.velroro.circle.ui.view.child.base;

import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.base.SystemBaseFragment;

import java.util.Map;

/**
 * Body of a page: built by its fragment through the (BaseFragment) constructor, given its data
 * with setDataMap, then initView. Results reach it as messages to getHandler().
 */
public abstract class BaseChildView extends FrameLayout {

	protected BaseFragment baseFragment;

	/** The page host, for showing pages and sharing bundles between them. */
	protected SystemBaseFragment activity;

	protected Map<String, Object> dataMap;

	private final Handler handler;

	public BaseChildView(BaseFragment baseFragment) {
		this(baseFragment, null);
	}

	public BaseChildView(BaseFragment baseFragment, AttributeSet attrs) {
		super(baseFragment.getActivity(), attrs);
		this.baseFragment = baseFragment;
		this.activity = baseFragment.systemBaseFrag;
		// Runs before the subclass's own field initialisers, so setHandler must not rely on them.
		handler = setHandler();
	}

	public abstract void initView();

	/** The handler that receives this view's messages; called once, from the constructor. */
	public abstract Handler setHandler();

	@Override
	public Handler getHandler() {
		return handler;
	}

	public void setDataMap(Map<String, Object> dataMap) {
		this.dataMap = dataMap;
	}

	/** Drops the messages still queued for this view. */
	public void onDestory() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Empty by default; views that start an activity for a result override it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
