/*
 * Builds modal confirm, message, login and OK dialogs on one reusable Dialog, or launches
 * DialogActivity to do the same from any context. Every in-place show method reuses the dialog
 * field if it exists and re-inflates a layout into it, so all views start from layout defaults; it
 * then wires the buttons and shows the dialog. Each button handler dismisses the dialog and sets
 * the field to null, so the next call builds a fresh one. Choices are reported through
 * ConfirmCallback.onConfirm: true for the right (or only) button, false for the left. The Activity
 * variants carry texts as Intent extras and hand over the callback through DialogActivity's static
 * setter before starting it.
 */
package cc.velroro.circle.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.ui.DialogActivity;

import com.velroro.utils.DateTimeUtils;

public class Lib_DialogUtil {
	/**
	 * Used to create dialogs, resolve string resources and start activities.
	 */
	private Context context;
	/**
	 * The single dialog shared by all show methods; null means none is open. A second show call
	 * while one is open replaces its content instead of stacking another dialog.
	 */
	private Dialog dialog;
	/**
	 * Supplies the login screen class through getLoginActivity for the login and logout flows.
	 */
	private CCMainApplication app;

	public Dialog getDialog() {
		return dialog;
	}

	public Lib_DialogUtil(Context context,CCMainApplication app) {
		this.context = context;
		this.app = app;
	}

	/**
	 * Title only, with default cancel and ok buttons; it behaves exactly like
	 * showMessageDialog(title, callback).
	 */
	public void showNormalDialog(String title, ConfirmCallback callback) {
		showDialog(title, null, null, null, callback);
	}

	/**
	 * confirmText labels the left button, which reports onConfirm(false), and cancelText labels
	 * the right button, which reports true. Blank values fall back to the cancel and ok strings.
	 */
	public void showNormalDialog(String title, String confirmText, String cancelText, ConfirmCallback callback) {
		showDialog(title, null, confirmText, cancelText, callback);
	}

	public void showMessageDialog(String title, ConfirmCallback callback) {
		showDialog(title, null, null, null, callback);
	}
	
	/**
	 * message is passed as showDialog's title and title as its message. For example, ("Hint",
	 * "Saved") shows "Saved" in the upper view and "Hint" below it.
	 */
	public void showMessageDialog(String title,String message, ConfirmCallback callback) {
		showDialog(message, title, null, null, callback);
	}

	/**
	 * No title, the portrait tip as body, and a right button labelled with the setup string; the
	 * left button keeps the default cancel label.
	 */
	public void showSetPortraitDialog(ConfirmCallback callback) {
		showDialog(null, context.getString(R.string.tip_tosetPortrait), null, context.getString(R.string.setup), callback);
	}

	/**
	 * Returns the dialog after showing it as non-cancelable, so back presses and outside taps do
	 * not close it; only the two buttons do.
	 */
	public Dialog showDialog(String title, String message, String leftText, String rightText, final ConfirmCallback callback) {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.MyDialog);
		}

		dialog.setContentView(R.layout.layout_dialog);
		dialog.show();
		dialog.setCancelable(false);

		TextView id_title = (TextView) dialog.findViewById(R.id.tv_text);
		// TextUtils.isEmpty treats null and "" alike, so either one hides the view instead of
		// showing an empty line.
		if (!TextUtils.isEmpty(title)) {
			id_title.setVisibility(View.VISIBLE);
			id_title.setText(title);
		} else {
			id_title.setVisibility(View.GONE);
		}

		final TextView id_text = (TextView) dialog.findViewById(R.id.tv_text1);
		if (!TextUtils.isEmpty(message)) {
			id_text.setVisibility(View.VISIBLE);
			id_text.setText(message);
		} else {
			id_text.setVisibility(View.GONE);
		}

		Button left_btn = (Button) dialog.findViewById(R.id.btn_left);
		if (!TextUtils.isEmpty(leftText)) {
			left_btn.setText(leftText);
		} else {
			left_btn.setText(context.getString(R.string.cancel));
		}
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback fires before dismissal. A callback that opens another dialog
				// through this helper reuses the still-set field, and that dialog is then closed
				// by the dismiss below.
				if (callback != null) {
					callback.onConfirm(false);
				}
				// Any throwable from dismiss is printed and ignored, so the field is still cleared
				// afterwards.
				try {
					dialog.dismiss();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Clearing the field makes the next show call create a new Dialog instead of
				// reusing this dismissed one.
				dialog = null;
			}
		});

		Button right_btn = (Button) dialog.findViewById(R.id.btn_right);
		if (!TextUtils.isEmpty(rightText)) {
			right_btn.setText(rightText);
		} else {
			right_btn.setText(context.getString(R.string.ok));
		}
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onConfirm(true);
				}
				try {
					dialog.dismiss();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				dialog = null;
			}
		});
		return dialog;
	}

	/**
	 * Extends DialogActivity's callback type, so one object can serve both the in-place dialogs
	 * and DialogActivity.setDialogCallback.
	 */
	public static interface ConfirmCallback extends DialogActivity.DialogCallback {
		public void onConfirm(boolean isConfirm);
	}

	/**
	 * A single-button notice with no callback; the button only dismisses. setCancelable is not
	 * called here, so a reused dialog keeps whatever cancelable setting it already had.
	 */
	public void showMessageDialog(String message) {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.MyDialog);
		}

		dialog.setContentView(R.layout.common_dialog);

		TextView id_message = ((TextView) dialog.findViewById(R.id.tv_message));
		id_message.setText(message);
		dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});

		dialog.show();
	}

	/**
	 * Sets no texts or button labels, so what appears is whatever layout_dialog defines.
	 */
	public void showLoginDialog() {

		if (dialog == null) {
			dialog = new Dialog(context, R.style.MyDialog);
		}
		dialog.setContentView(R.layout.layout_dialog);
		dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			// 取消
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});

		dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			// 去登录
			@Override
			public void onClick(View v) {
				// startActivity is called without FLAG_ACTIVITY_NEW_TASK, so the constructor's
				// context must be an Activity for this launch to work.
				Class classLogin=app.getLoginActivity();
				Intent intent = new Intent(context, classLogin);
				context.startActivity(intent);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});

		dialog.show();
	}

	/**
	 * Fixed registration texts fill both views, with default cancel and ok labels. Unlike
	 * showDialog, it neither hides empty views nor changes cancelability.
	 */
	public void showListenCodeDialog(final ConfirmCallback callback) {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.MyDialog);
		}

		dialog.setContentView(R.layout.layout_dialog);

		TextView id_title = (TextView) dialog.findViewById(R.id.tv_text);
		id_title.setText(context.getString(R.string.register_title1));

		final TextView id_text = (TextView) dialog.findViewById(R.id.tv_text1);
		id_text.setVisibility(View.VISIBLE);
		id_text.setText(context.getString(R.string.register_title2));

		Button left_btn = (Button) dialog.findViewById(R.id.btn_left);
		left_btn.setText(context.getString(R.string.cancel));
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onConfirm(false);
				}
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});

		Button right_btn = (Button) dialog.findViewById(R.id.btn_right);
		right_btn.setText(context.getString(R.string.ok));
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onConfirm(true);
				}
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		dialog.show();

	}

	/**
	 * 取消显示对话框
	 */
	public void hide() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 显示确定对话框
	 * @param context
	 * @param message
	 * @param title
	 * @param callback
	 *            确定后的回调
	 */
	public void showOkDialog(Context context, String message, String title, final ConfirmCallback callback) {
		// The context argument, not the field, creates a new dialog and resolves the OK label. An
		// already existing dialog built earlier is reused as it is.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.MyDialog);
		}

		dialog.setContentView(R.layout.layout_dialog_ok);
		// Here message fills the upper view and title the lower one.
		TextView id_message = ((TextView) dialog.findViewById(R.id.tv_text));
		TextView id_title = ((TextView) dialog.findViewById(R.id.tv_text1));
		if (!TextUtils.isEmpty(message)) {
			id_message.setText(message);
			id_message.setVisibility(View.VISIBLE);
		} else {
			id_message.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(title)) {
			id_title.setText(title);
			id_title.setVisibility(View.VISIBLE);
		} else {
			id_title.setVisibility(View.GONE);
		}

		Button left_btn = (Button) dialog.findViewById(R.id.btn_left);
		left_btn.setText(context.getString(R.string.ok));
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike showDialog, the dialog is dismissed before the callback runs, so a dialog
				// shown from the callback is not closed by this handler.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (callback != null) {
					callback.onConfirm(true);
				}
			}
		});

		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * 使用DialogActivity的方式来显示dialog
	 */
	public void showDialogActivityOK(Context context, String title,String content, ConfirmCallback dialogCallback) {
		// The callback cannot travel inside an Intent, so it goes through a static setter.
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen. No "diolog_type"
		// extra is set here.
		Intent it = new Intent(context, DialogActivity.class);
		it.putExtra("title", title);
		it.putExtra("content", content);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		DialogActivity.setDialogCallback(dialogCallback);
		context.startActivity(it);
	}
	
	
	public void showDialogActivityOK(Context context, String title,String content, ConfirmCallback dialogCallback,
			DialogActivity.DialogCallback dialogCallback1) {
		Intent it = new Intent(context, DialogActivity.class);
		it.putExtra("title", title);
		it.putExtra("content", content);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		DialogActivity.setDialogCallback(dialogCallback);
		// dialogCallback and then dialogCallback1 go through the same static setter, in that
		// order; showLogoutDialog passes null as the second.
		DialogActivity.setDialogCallback(dialogCallback1);
		context.startActivity(it);
	}

	public void showNormalDialogActivity(Context context, String title, ConfirmCallback dialogCallback) {
		showNormalDialogActivity(context, title, null, null, null, dialogCallback);
	}
	
	public void showNormalDialogActivity(Context context, String title, String confirmText, String cancelText, ConfirmCallback dialogCallback) {
		showNormalDialogActivity(context, title, null, confirmText, cancelText, dialogCallback);
	}
	
	/**
	 * confirmText travels as "leftTx" and cancelText as "rightTx". "diolog_type" is 2 for this
	 * two-button variant and 1 for showOKDialogActivity, and any reader must use exactly these key
	 * spellings.
	 */
	public void showNormalDialogActivity(Context context, String title, String content, String confirmText, String cancelText, ConfirmCallback dialogCallback) {
		Intent it = new Intent(context, DialogActivity.class);
		it.putExtra("title", title);
		it.putExtra("content", content);
		it.putExtra("leftTx", confirmText);
		it.putExtra("rightTx", cancelText);
		it.putExtra("diolog_type", 2);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		DialogActivity.setDialogCallback(dialogCallback);
		context.startActivity(it);
	}

	public void showOKDialogActivity(Context context, String title,String content, ConfirmCallback dialogCallback) {
		Intent it = new Intent(context, DialogActivity.class);
		it.putExtra("title", title);
		it.putExtra("content", content);
		it.putExtra("diolog_type", 1);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		DialogActivity.setDialogCallback(dialogCallback);
		context.startActivity(it);
	}
	
	public void showLogoutDialog(final Class<?> cls) {
		String title = context.getString(R.string.logout_top);
        String logoutTip = context.getString(R.string.logout_tip);
        String time = DateTimeUtils.getNowTime();
        // replaceAll reads "xx:xx" as a regular expression, but it contains no special characters,
        // so every literal "xx:xx" in the tip becomes the current time string.
        logoutTip = logoutTip.replaceAll("xx:xx", time);
		
		ConfirmCallback dialogCallback = new ConfirmCallback() {
			@Override
			public void onConfirm(boolean isConfirm) {
				Class classLogin=app.getLoginActivity();
				Intent intent = new Intent(context, classLogin);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("login_other_place", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
		showDialogActivityOK(context, title, logoutTip, dialogCallback, null);
	}
}
