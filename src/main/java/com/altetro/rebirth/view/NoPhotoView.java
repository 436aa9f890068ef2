/*
 * Inflates view_no_photo into itself and, unlike the other empty views, leaves its visibility as
 * inflated.
 */
package com.altetro.rebirth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.altetro.rebirth.R;

/** Empty view of an album; its button (id btn_upload) goes to the upload listener. */
public class NoPhotoView extends FrameLayout {

	public NoPhotoView(Context context) {
		this(context, null);
	}

	public NoPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_no_photo, this);
	}

	public void setUploadListener(OnClickListener listener) {
		// Each call replaces the button's click listener; btn_upload must exist in the inflated
		// layout.
		findViewById(R.id.btn_upload).setOnClickListener(listener);
	}
}
