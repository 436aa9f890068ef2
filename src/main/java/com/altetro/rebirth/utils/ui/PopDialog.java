/*
 * Texts are fixed in the constructor and put into the views in onCreate, so they must be known
 * before show. Clicks reach whatever listener is set at the moment of the click.
 */
package com.altetro.rebirth.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altetro.rebirth.R;

/**
 * 标题+内容+确定(+取消)的对话框; 取消文字为空时不显示取消按钮。按钮只回调, 由调用方决定是否关闭。
 */
public class PopDialog extends Dialog {
	private final String title, content, confirmText, cancelText;
	private ClickListenerInterface clickListener;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	public PopDialog(Context context, String title, String content, String confirmText, String cancelText) {
		// R.style.dialog_comfirm sets the window style; the content layout is set later, in
		// onCreate.
		super(context, R.style.dialog_comfirm);
		this.title = title;
		this.content = content;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
	}

	/**
	 * The listener is read on each click, so it may be set before or after show; with none set,
	 * clicks do nothing.
	 */
	public void setClicklistener(ClickListenerInterface clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comfirm_dialog);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		((TextView) findViewById(R.id.tv_content)).setText(content);
		Button cancel = (Button) findViewById(R.id.btn_left);
		Button confirm = (Button) findViewById(R.id.btn_right);
		confirm.setText(confirmText);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.doConfirm();
				}
			}
		});
		// TextUtils.isEmpty treats null and "" alike. In either case the left button is hidden and
		// never gets a listener, so doCancel can't fire from it.
		if (TextUtils.isEmpty(cancelText)) {
			cancel.setVisibility(View.GONE);
		} else {
			cancel.setText(cancelText);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.doCancel();
					}
				}
			});
		}
	}
}
