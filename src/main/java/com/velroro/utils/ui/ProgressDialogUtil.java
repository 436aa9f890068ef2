/*
 * Keeps a single ProgressDialog per instance, created on first show and reused afterwards. A later
 * show replaces its message and cancel setting, and hide only dismisses it, keeping it for the
 * next show.
 */
package com.velroro.utils.ui;

import android.app.ProgressDialog;
import android.content.Context;

/** One progress dialog per owner. */
public class ProgressDialogUtil {
    private final Context context;
    private ProgressDialog dialog;

    public ProgressDialogUtil(Context context) {
        this.context = context;
    }

    public void show(String message) {
        show(message, true);
    }

    /** A dialog the back key can't close. */
    public void showUnCancelDialog(String message) {
        show(message, false);
    }

    private void show(String message, boolean cancelable) {
        // Created once; later calls update the dialog already made, so one instance never shows
        // two dialogs.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
        }
        dialog.setMessage(message);
        // When cancelable, only the back key closes it, since the next line blocks taps outside.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public boolean isProgresDialogShow() {
        // False both before the first show and after hide.
        return dialog != null && dialog.isShowing();
    }

    public void hide() {
        // The dialog object is kept after dismissing, so the next show reuses it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
