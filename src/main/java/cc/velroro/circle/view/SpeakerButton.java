/*
 * A toggle image button for the speaker that registers itself as its own toggle listener at
 * construction.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 扬声器切换按钮
 *
 */
public class SpeakerButton extends ToggleImageButton implements ToggleImageButton.ToggleListener {
    public SpeakerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnToggleListener(this);
    }

}
