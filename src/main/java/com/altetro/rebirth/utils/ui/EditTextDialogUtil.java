/*
 * Shows a non-cancelable dialog with an editable text field, prefilled with the given content,
 * plus 取消 and 确定 buttons. Both showDialog overloads go through createDialog on one Dialog. The
 * confirm handler reads the field and passes the text to the listener only when it is not empty;
 * otherwise it shows a toast and keeps the dialog open.
 */
package com.altetro.rebirth.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

public class EditTextDialogUtil {


    private Dialog dialog;
    private Context context;

    /**
     * All ids default to non-zero values for the built-in edit layout, and no constructor changes
     * them, so the field and both buttons are always set up.
     */
    private int layoutID = R.layout.layout_dialog_edit;
    private int titleTvID = R.id.tv_title;
    private int contentEtID = R.id.et_content;
    private int leftBtnID = R.id.btn_left;
    private int rightBtnID = R.id.btn_right;
    private int styleID = R.style.dialog_comfirm;


    /**
     * The context is kept for the toast shown on empty input.
     */
    public EditTextDialogUtil(Context context) {
        this.dialog = new Dialog(context, styleID);
        this.context = context;
    }

    /**
     * @param content           内容
     * @param onclickListener   右边确定按钮的点击事件
     */
    public void showDialog(String content, OnDialogSureClickListener onclickListener) {
        createDialog(null, content, true, true, onclickListener).show();
    }

    /**
     * 创建Dialog
     * @param title             标题
     * @param content           内容
     * @param isShowCancel      是否显示左边的取消按钮（用于单个按钮的那中情况）
     * @param isShowSure        是否显示右边的确定按钮
     * @param onclickListener   右边确定按钮的点击事件
     * @return
     */
    private Dialog createDialog(String title, String content, boolean isShowCancel, boolean isShowSure, final OnDialogSureClickListener onclickListener) {
        dialog.setContentView(layoutID);
        // Non-cancelable, so only the buttons or dismiss can close it.
        dialog.setCancelable(false);
        if (!Utils.isEmpty(title)) {
            createTitleTv(title);
        }

        // Called on every show, so the field is made visible and its text is set each time, even
        // when content is null or empty.
        createContentEt(content);

        if (isShowCancel || isShowSure) {
            // The bottom bar id is fixed, so the layout must contain R.id.layout_bottom.
            dialog.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        }
        if (isShowSure) {
            createCancelBtn();
        }
        if (isShowSure) {
            createSureBtn(onclickListener);
        }
        return dialog;
    }

    /**
     * 标题、内容、和确定按钮
     * @param title                 标题
     * @param content               内容
     * @param onclickListener       确定按钮的点击事件
     */
    public void showDialog(String title, String content, OnDialogSureClickListener onclickListener) {
        createDialog(title, content, true, true, onclickListener).show();
    }

    /**
     * 右边确定按钮
     * @param onclickListener
     */
    private void createSureBtn(final OnDialogSureClickListener onclickListener) {
        if (rightBtnID != 0) {
            Button btn_right = (Button) dialog.findViewById(rightBtnID);
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setText("确定");
            btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so the listener gets whatever the user typed
                    // after the dialog appeared.
                    EditText et_content = (EditText) dialog.findViewById(contentEtID);
                    String content = et_content.getText().toString();
                    // On empty input the handler shows the 不能为空 toast and returns without
                    // dismissing, so the user can type again.
                    if (Utils.isEmpty(content)){
                        ToastUtil.showToast(context,"不能为空");
                    }else {
                        if (onclickListener != null) {
                            onclickListener.onDialogSureBtnClick(content);
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Cleared after dismissal, so this instance cannot show or dismiss again.
                        dialog = null;
                    }
                }
            });
        }
    }

    /**
     * 左边取消按钮
     */
    private void createCancelBtn() {
        if (leftBtnID != 0) {
            Button btn_left = (Button) dialog.findViewById(leftBtnID);
            btn_left.setVisibility(View.VISIBLE);
            btn_left.setText("取消");
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
            });
        }
    }

    /**
     * 内容EditText
     */
    private void createContentEt(String content) {
        if (contentEtID != 0) {
            EditText et_text = ((EditText) dialog.findViewById(contentEtID));
            et_text.setVisibility(View.VISIBLE);
            et_text.setText(content);
        }
    }

    /**
     * 标题TextView
     */
    private void createTitleTv(String title) {
        if (titleTvID != 0) {
            TextView tv_text = ((TextView) dialog.findViewById(titleTvID));
            if (!Utils.isEmpty(title)) {
                tv_text.setVisibility(View.VISIBLE);
                tv_text.setText(title);
            } else {
                tv_text.setVisibility(View.GONE);
            }
        }

    }

    public interface OnDialogSureClickListener {
        /**
         * Receives the non-empty text read from the field.
         */
        public void onDialogSureBtnClick(String content);
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
