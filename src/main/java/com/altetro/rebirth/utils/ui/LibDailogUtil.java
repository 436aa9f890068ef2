/*
 * Shows a title-and-content dialog with either a single 确定 button or both 取消 and 确定. It reuses one
 * Dialog field that is created lazily and released by hide. Each show method sets its layout,
 * hides an empty title or content view, wires the buttons to hide and then call the listener, and
 * marks the dialog non-cancelable after showing it.
 */
package com.altetro.rebirth.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altetro.rebirth.R;

public class LibDailogUtil {


    private Dialog mDialog;
    private Context mContext;

    public interface OnDialogSureClickListener {
        void onDialogSureClick();
    }

    public LibDailogUtil(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns null before the first show and after hide.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    //只有确定按钮的dialog
    public void showOkDialog(Context mContext, String title, String content, final OnDialogSureClickListener onDialogSureClickListener) {
        // The method's context parameter, not the constructor's, creates the dialog. A dialog that
        // already exists is reused with the context it was created with.
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.dialog_comfirm);
        }
        mDialog.setContentView(R.layout.layout_ok_dialog);
        TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) mDialog.findViewById(R.id.tv_content);

        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        } else {
            tv_title.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            tv_content.setText(content);
            tv_content.setVisibility(View.VISIBLE);
        } else {
            tv_content.setVisibility(View.GONE);
        }

        // In this layout the left button is the only one and acts as the confirm button.
        Button btn_left = (Button) mDialog.findViewById(R.id.btn_left);
        btn_left.setText("确定");
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // hide runs before the listener and nulls the field. A listener that shows another
                // dialog through this instance therefore gets a fresh Dialog, and that new dialog
                // is not dismissed afterwards.
                hide();
                if (onDialogSureClickListener != null)
                    onDialogSureClickListener.onDialogSureClick();
            }
        });
        mDialog.show();
        // Applied after show; from then on the back key and outside touches do nothing.
        mDialog.setCancelable(false);
    }

    //标题+内容+取消+确定
    public void showOkCancelDialog(Context mContext, String title, String content, final OnDialogSureClickListener onDialogSureClickListener) {
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.dialog_comfirm);
        }
        mDialog.setContentView(R.layout.layout_comfirm_dialog);

        TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) mDialog.findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        } else {
            tv_title.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            tv_content.setText(content);
            tv_content.setVisibility(View.VISIBLE);
        } else {
            tv_content.setVisibility(View.GONE);
        }

        Button btn_left = (Button) mDialog.findViewById(R.id.btn_left);
        btn_left.setText("取消");
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Cancel only hides; the listener is never called on this path.
                hide();
            }
        });
        Button btn_right = (Button) mDialog.findViewById(R.id.btn_right);
        btn_right.setText("确定");
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                hide();
                if (onDialogSureClickListener != null)
                    onDialogSureClickListener.onDialogSureClick();
            }
        });
        mDialog.show();
        mDialog.setCancelable(false);
    }

    /**
     * Dismisses the dialog and drops it, so the next show creates a new one. Calling this when
     * nothing is held does nothing.
     */
    public void hide() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
