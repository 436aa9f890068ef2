/*
 * Base for the app's fragments: it gives each one a log tag named after its class, a preferences
 * helper created in onCreate, and a findViewById that searches mainView.
 */
package com.altetro.rebirth.base;

import android.os.Bundle;
import android.view.View;

import com.altetro.rebirth.utils.SharedPreferencesUtil;

/**
 * 所有Fragment的基类: subclasses inflate mainView in onCreateView
 */
public class BaseFragment extends cc.velroro.circle.ui.base.BaseFragment {
	protected final String TAG = getClass().getSimpleName();
	protected View mainView;
	protected SharedPreferencesUtil spu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// spu stays null until onCreate has run, so subclasses can rely on it only from then on.
		spu = SharedPreferencesUtil.getInstance(getActivity());
	}

	public View findViewById(int id) {
		// mainView must be assigned first, which subclasses do in onCreateView; while it is null
		// this call throws NullPointerException.
		return mainView.findViewById(id);
	}
}
