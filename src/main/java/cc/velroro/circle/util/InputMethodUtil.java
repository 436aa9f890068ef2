package cc.velroro.circle.util;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Utilities for using the {@link InputMethodManager}.
 */
public final class InputMethodUtil {

    /**
     * Hides the soft keyboard.
     *
     * @param context  foreground activity
     * @param view     text field whose window the keyboard is attached to
     */
    public static void hideKeyboard(Context context, EditText view) {
        if (view == null) {
            return;
        }

        InputMethodManager manager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive only says some view is active for input, so the hide can still be a no-op.
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Toggles the soft keyboard if the activity's soft input mode is unspecified.
     *
     * @param context foreground activity
     */
    public static void showKeyboardIfDefault(Context context) {
        // The context must be an Activity or this cast throws.
        Activity activity = (Activity) context;
        Window window = activity.getWindow();
        if (window.getAttributes().softInputMode ==
                LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            InputMethodManager manager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.toggleSoftInput(
                    0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showKeyboard(Context context) {
        InputMethodManager manager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
