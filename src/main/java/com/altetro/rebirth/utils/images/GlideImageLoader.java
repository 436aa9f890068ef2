/*
 * Implements ImageStrategy on Glide, always with the application context from BaseApplication.
 * loadImage picks one image source from LoaderOptions and loads it into the target view with a
 * placeholder, an error image and a cross-fade. The two clear methods drop Glide's memory and disk
 * caches.
 */
package com.altetro.rebirth.utils.images;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.altetro.rebirth.base.BaseApplication;

/**
 * Glide的封装
 */
public class GlideImageLoader implements ImageStrategy {

    /**
     * Volatile so that the double-checked locking in getGlide sees a fully published instance.
     */
    private static volatile Glide mGlide;

    private static Glide getGlide() {
        if (mGlide == null) {
            synchronized (GlideImageLoader.class) {
                if (mGlide == null) {
                    mGlide = Glide.get(BaseApplication.getInstance());
                }
            }
        }
        return mGlide;
    }



    @Override
    public void loadImage(LoaderOptions loaderOptions) {
        // Sources are tried in the order url, file, drawableResId, uri, and only the first one
        // that is set is loaded. If none is set the call does nothing. targetView must be an
        // ImageView or the cast throws.
        if (loaderOptions.url != null) {
            // Makes sure the shared Glide instance exists for the application context before the
            // request is built.
            GlideImageLoader.getGlide();
            Glide.with(BaseApplication.getInstance())
                    .load(loaderOptions.url)
                    .placeholder(loaderOptions.placeHolderResId)
                    .error(loaderOptions.errorResId)
                    .crossFade()
                    .into((ImageView) loaderOptions.targetView);
        } else if (loaderOptions.file != null) {
            GlideImageLoader.getGlide();
            Glide.with(BaseApplication.getInstance())
                    .load(loaderOptions.file)
                    .placeholder(loaderOptions.placeHolderResId)
                    .error(loaderOptions.errorResId)
                    .crossFade()
                    .into((ImageView) loaderOptions.targetView);
        }else if (loaderOptions.drawableResId!=0){
            GlideImageLoader.getGlide();
            Glide.with(BaseApplication.getInstance())
                    .load(loaderOptions.drawableResId)
                    .placeholder(loaderOptions.placeHolderResId)
                    .error(loaderOptions.errorResId)
                    .crossFade()
                    .into((ImageView) loaderOptions.targetView);
        }else if (loaderOptions.uri != null) {
            GlideImageLoader.getGlide();
            Glide.with(BaseApplication.getInstance())
                    .load(loaderOptions.uri)
                    .placeholder(loaderOptions.placeHolderResId)
                    .error(loaderOptions.errorResId)
                    .crossFade()
                    .into((ImageView) loaderOptions.targetView);
        }
    }



    @Override
    public void clearMemoryCache() {
        // Glide clears its memory cache on the main thread, so this must be called from there.
        Glide.get(BaseApplication.getInstance()).clearMemory();
    }

    @Override
    public void cleardiskCache() {
        // Glide's disk cache must be cleared off the main thread, so the work runs on a new thread
        // and this method returns before it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(BaseApplication.getInstance()).clearDiskCache();
            }
        }).start();
    }
}
