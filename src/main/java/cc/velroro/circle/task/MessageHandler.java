/*
 * Acts on main-thread messages by code: 0 logs the user out in the background behind a progress
 * dialog, then opens the navigator and finishes the activity; 1 shows the same dialog for a fixed
 * three-second background pause; 6 starts a contact sync. Each logout or pause message builds its
 * own inner LogoutTask. The task reads the outer handler's navigator in onPostExecute. The
 * activity passed to the constructor is shared by the handler, the task, its dialog and the sync
 * manager.
 */
package cc.velroro.circle.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.contacts.ContactSyncManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.share.Navigator;

import com.velroro.utils.ui.ProgressDialogUtil;

public final class MessageHandler extends Handler {
    private ContactSyncManager syncManager;
    private Navigator callback;
    private Activity activity;

    @Override
    public final void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // Codes other than 0, 1 and 6 do nothing beyond the base Handler call.
        if (msg.what == 1) {
            LogoutTask task = new LogoutTask(this.activity, 1);
            // An AsyncTask can be executed only once, so each message creates a new task. The
            // empty array only fills the varargs parameter, which doInBackground ignores.
            task.execute(new String[0]);
        } else if (msg.what == 6) {
            // Unlike codes 0 and 1, this code uses no LogoutTask and no progress dialog.
            this.syncManager.startSync(true);
        } else if (msg.what == 0) {
            LogoutTask task = new LogoutTask(this.activity, 0);
            task.execute(new String[0]);
        }
    }

    public MessageHandler(final Activity activity, final Navigator callback) {
        super();
        this.activity = activity;
        this.callback = callback;
        // The sync manager is built once per handler, so repeated code-6 messages reuse the same
        // instance.
        this.syncManager = new ContactSyncManager(this.activity);
    }

    private final class LogoutTask extends AsyncTask<Object, Object, Integer> {
        private Activity activity;
        /**
         * 0 means log out and 1 means a timed pause. Any other value shows no dialog and does no
         * work.
         */
        private int action;
        private ProgressDialogUtil progressDialog;

        @Override
        protected final Integer doInBackground(final Object... params) {
            return this.runAction();
        }

        @Override
        protected final void onPostExecute(final Integer result) {
            // The dialog shown in onPreExecute is hidden; only a logout opens the navigator and
            // finishes the activity.
            if (this.action == 0 || this.action == 1) {
                this.progressDialog.hide();
            }
            if (this.action == 0) {
                MessageHandler.this.callback.open();
                this.activity.finish();
            }
        }

        public LogoutTask(final Activity activity, final int action) {
            super();
            this.activity = activity;
            this.action = action;
            this.progressDialog = new ProgressDialogUtil(activity);
        }

        @Override
        protected final void onPreExecute() {
            if (this.action == 0 || this.action == 1) {
                // Shown on the main thread before doInBackground starts. onPostExecute hides it
                // for the same two actions.
                this.progressDialog.show(null);
            }
        }

        /**
         * Runs off the main thread and returns 0 for a logout or an unknown action, and 1 after
         * the pause. After LoginUserManager.logout, the two-second sleep keeps the dialog up
         * before onPostExecute opens the navigator. An interruption only cuts the wait short and
         * is logged.
         */
        private Integer runAction() {
            AppPreferences prefs = new AppPreferences(this.activity);
            int result_code = 0;
            if (this.action == 0) {
                LoginUserManager.logout(new AndroidConfiguration(this.activity));
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            } else if (this.action == 1) {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                result_code = 1;
            }
            return result_code;
        }
    }
}
