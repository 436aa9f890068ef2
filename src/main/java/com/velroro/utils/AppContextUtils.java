/*
 * Small view helpers: showing and hiding the soft keyboard for an edit field, and a tint on image
 * views while they are pressed.
 */
package com.velroro.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

public class AppContextUtils {

    public static void showsoftInput(Context context, EditText editText) {
        // Focus is requested first because the keyboard is shown for the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hidesoftInput(Context context, EditText editText) {
        ContextUtils.hidesoftInput(context, editText);
    }

    /** Darkens the image while it is pressed. */
    public static void setImageViewOnLongClickBg(final ImageView imageView) {
        // This replaces any touch listener the view already had.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Alpha 80 of 255 puts roughly 31 percent black over the image.
                    imageView.setColorFilter(Color.argb(80, 0, 0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // CANCEL also clears the tint, so it does not stick when the gesture is taken
                    // away.
                    imageView.clearColorFilter();
                }
                // Returning false leaves the event unconsumed, so the view's own click and
                // long-click handling still run.
                return false;
            }
        });
    }
}
