/*
 * Callback pair for a bitmap load that ends either with a Bitmap or with an exception;
 * EmptyCallback ignores both.
 */
package com.altetro.rebirth.utils.images;

import android.graphics.Bitmap;

public interface BitmapCallBack {

    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapFailed(Exception e);

    public class EmptyCallback implements BitmapCallBack {

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {

        }

        @Override
        public void onBitmapFailed(Exception e) {

        }
    }
}
