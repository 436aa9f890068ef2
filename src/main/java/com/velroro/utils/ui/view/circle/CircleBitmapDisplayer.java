/*
 * Universal Image Loader displayer that wraps each loaded bitmap in a circular
 * RoundedBitmapDrawable and sets it on the target.
 */
package com.velroro.utils.ui.view.circle;

import android.graphics.Bitmap;
import android.view.View;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/** Shows a loaded image cut to a circle. */
public class CircleBitmapDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The wrapped view may be null, for example when it has already been collected.
        View view = imageAware.getWrappedView();
        RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(
                view != null ? view.getResources() : null, bitmap);
        // Circular mode sets the corner radius to half the bitmap's shorter side and draws the
        // bitmap as a circle.
        d.setCircular(true);
        imageAware.setImageDrawable(d);
    }
}
