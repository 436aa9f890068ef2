/*
 * Declares what a fragment-bound dialog wrapper must supply: build, show, dismiss and hide, plus
 * an optional activity-result hook; the constructor ignores its argument.
 */
package com.velroro.circle.ui.view.child.base;

import android.content.Intent;

import com.velroro.circle.ui.base.BaseFragment;

public abstract class DialogView {
	public DialogView(BaseFragment baseFrag) {
	}

	public abstract void initDialog();

	public abstract void show();

	public abstract void dismiss();

	public abstract void hide();

	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}
}
