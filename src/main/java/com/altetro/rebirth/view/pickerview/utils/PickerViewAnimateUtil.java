/*
 * Maps a gravity to a slide animation resource; only Gravity.BOTTOM has one, and any other gravity
 * gives -1.
 */
package com.altetro.rebirth.view.pickerview.utils;

import android.view.Gravity;

import com.altetro.rebirth.R;

public class PickerViewAnimateUtil {
	private static final int INVALID = -1; //非法value

	/**
	 * 获取动画资源ID
	 * @param gravity
	 * @param isInAnimation
	 * @return
     */
	public static int getAnimationResource(int gravity, boolean isInAnimation){
		switch (gravity) {
			case Gravity.BOTTOM:
				return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
		}
		return INVALID;
	}
}
