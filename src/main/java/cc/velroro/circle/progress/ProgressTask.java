/*
 * onPreExecute shows an indeterminate, non-cancelable dialog unless the activity is already
 * finishing, and onPostExecute dismisses it. A subclass that overrides either hook without calling
 * super leaves the dialog missing or stuck.
 */
package cc.velroro.circle.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import cc.velroro.circle.R;

/**
 * An AsyncTask that shows a wait dialog on its activity while it runs; subclasses call
 * super.onPostExecute to close it.
 */
public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected final Activity activity;
    private ProgressDialog dialog;

    public ProgressTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if (!activity.isFinishing()) {
            dialog = ProgressDialog.show(activity, null, activity.getString(R.string.please_wait), true, false);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // Dismissal is skipped for a finishing activity. The field is cleared either way, so a
        // second call does nothing.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
