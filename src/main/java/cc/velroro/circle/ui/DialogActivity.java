/*
 * Shows a dialog-style activity configured entirely by intent extras and reports the choice
 * through a static ConfirmCallback. The "diolog_type" extra picks an OK-only layout (1, the
 * default) or an OK-and-cancel layout (2). "title" and "content" fill the texts and are hidden
 * when absent, while "leftTx" and "rightTx" relabel the buttons, falling back to the ok and cancel
 * strings. The caller must set the callback before starting the activity; onDestroy clears both
 * static callbacks, so each setting serves one dialog.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.ui.base.BaseDialogActivity;
import cc.velroro.circle.util.Lib_DialogUtil.ConfirmCallback;

/**
 * Dialog 注意事项： 1 通过Intent来获取bundle内容 2 Dialog的按钮回调 点击yes 回调true 点击no 回调false
 * */
public class DialogActivity extends BaseDialogActivity {

	private final int typeOk = 1;
	private final int typeConfirm = 2;
	private final String typeExtraKey = "diolog_type";
	/**
	 * 用于给Intent传递参数 dialog的类型 1:仅适用于OK按钮的Dialog 2:包含了OK和CANCEL的Dialog
	 */
	private int dialogType = typeOk;
	private String title;
	private String message;
	private String leftText;
	private String rightText;
	private TextView titleView;
	private TextView messageView;
	/**
	 * Static so a caller can register it before the activity exists; it keeps a reference to the
	 * caller until onDestroy clears it.
	 */
	private static ConfirmCallback dialogListener;
	private static DialogCallback dialogCallback;

	public static void setConfirmCallback(final ConfirmCallback callback) {
		dialogListener = callback;
	}

	public static void setDialogCallback(final DialogCallback callback) {
		dialogCallback = callback;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Any value other than 1 loads the two-button layout, but the cancel button below is wired
		// only for exactly 2.
		dialogType = intent.getIntExtra(typeExtraKey, typeOk);
		title = getIntent().getStringExtra("title");
		message = getIntent().getStringExtra("content");
		if (intent.hasExtra("leftTx")) {
			leftText = intent.getStringExtra("leftTx");
		}
		if (intent.hasExtra("rightTx")) {
			rightText = intent.getStringExtra("rightTx");
		}
		if (dialogType == typeOk) {
			setContentView(R.layout.activity_dialog_ok);
		} else {
			setContentView(R.layout.activity_dialog);
		}
		titleView = (TextView) findViewById(R.id.tv_text);
		messageView = (TextView) findViewById(R.id.tv_text1);
		if (title != null) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
		if (message != null) {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.GONE);
		}
		Button confirmButton = (Button) this.findViewById(R.id.btn_right);
		if (rightText != null && !rightText.equals("")) {
			confirmButton.setText(rightText);
		} else {
			confirmButton.setText(getString(R.string.ok));
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismissWithResult(true);
			}
		});
		if (dialogType == typeConfirm) {// 定制DIALOG
			Button cancelButton = (Button) this.findViewById(R.id.btn_left);
			if (leftText != null && !leftText.equals("")) {
				cancelButton.setText(leftText);
			} else {
				cancelButton.setText(getString(R.string.cancel));
			}
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					dismissWithResult(false);
				}
			});
		}
		/** 在相同页面 onCreat中 提供的DialogCallback */
		if (null != dialogCallback) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialogListener = null;
		dialogCallback = null;
	}

	/**
	 * Notifies the callback before finishing, confirm with true and cancel with false, and skips
	 * it when none is set.
	 */
	private void dismissWithResult(final boolean isConfirm) {
		if (dialogListener != null) {
			dialogListener.onConfirm(isConfirm);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Handles only the first press of a held back key. Type 2 closes without notifying the
		// callback, while other types report false as a cancel.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (dialogType == typeConfirm) {// 定制DIALOG
				finish();
			} else {
				dismissWithResult(false);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public static interface DialogCallback {

	}

}
