// Stand-in for EaseUI (not served): an image view for a full-size photo (no zoom gestures).
package com.hyphenate.easeui.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EasePhotoView extends ImageView {
    public EasePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only fits the image in the view in this stub; EaseUI's photo view also zooms and pans
        // with touch gestures.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
