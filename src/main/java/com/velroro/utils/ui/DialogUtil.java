/*
 * Shows AlertDialogs built from ordered maps of line text to click listener: a tappable menu, or a
 * question with cancel and OK buttons. Every dialog goes through show, which applies the
 * touch-outside setting and keeps the dialog last shown, the only one that dismiss can close.
 */
package com.velroro.utils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Menus and confirmations. A map's keys are the lines shown; in a menu a tap closes the menu and
 * runs the line's listener, in a confirmation the lines are the question.
 */
public class DialogUtil {

    /**
     * Called only when OK is pressed in the confirmation.
     */
    public interface OnDialogSureClickListener {
        void onDialogSureBtnClick();
    }

    private final Context context;
    /**
     * Whether a tap outside the dialog closes it; applied to every dialog this instance shows.
     */
    private final boolean cancelOnTouchOutside;
    /**
     * The dialog last shown; each new dialog replaces it.
     */
    private AlertDialog dialog;

    public DialogUtil(Context context) {
        // By default a tap outside closes the dialog.
        this(context, true);
    }

    public DialogUtil(Context context, boolean cancelOnTouchOutside) {
        this.context = context;
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void showDialog(LinkedHashMap<String, View.OnClickListener> items) {
        showDialog(null, items);
    }

    public void showDialog(String title, LinkedHashMap<String, View.OnClickListener> items) {
        // The listeners are copied in the same iteration order as the key array below, so index
        // which picks the listener of the tapped line.
        final ArrayList<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>(items.values());
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(items.keySet().toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A null listener only closes the menu, since tapping an item closes the
                        // dialog.
                        View.OnClickListener listener = listeners.get(which);
                        if (listener != null) {
                            // The view passed is the ListView of the dialog this instance showed
                            // last.
                            listener.onClick(dialog.getListView());
                        }
                    }
                });
        // A null or empty title shows the menu with no title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        show(builder);
    }

    /** Asks the question; the sure button calls the listener. */
    public void showDialog(LinkedHashMap<String, View.OnClickListener> lines, final OnDialogSureClickListener sure) {
        StringBuilder message = new StringBuilder();
        // Only keys are used; their listeners are ignored. {"A": x, "B": y} gives the message
        // "A\nB".
        for (Map.Entry<String, View.OnClickListener> e : lines.entrySet()) {
            message.append(message.length() > 0 ? "\n" : "").append(e.getKey());
        }
        // Cancel has no listener, so it only closes the dialog.
        show(new AlertDialog.Builder(context).setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (sure != null) {
                            sure.onDialogSureBtnClick();
                        }
                    }
                }));
    }

    private void show(AlertDialog.Builder builder) {
        dialog = builder.create();
        // Set after create and before show, so it applies from the first frame.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    public void dismiss() {
        // Dismisses only the dialog last shown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
