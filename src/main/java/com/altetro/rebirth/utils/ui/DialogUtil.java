/*
 * Builds and shows a non-cancelable confirm dialog with a title, content text and up to two
 * buttons: the left one labelled 取消 and the right one 确定. Constructors fix the layout, view ids
 * and style. Every showDialog overload goes through createDialog, which re-sets the content view
 * on the same Dialog, fills in the texts and wires only the buttons whose ids are non-zero.
 */
package com.altetro.rebirth.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.utils.Utils;

public class DialogUtil {

    private Dialog dialog;
    private Context context;

    /**
     * Defaults used when a constructor gets no custom layout; a button id of zero means that
     * button is never set up.
     */
    private int layoutID = R.layout.layout_dialog_comfirm;
    private int titleTvID = R.id.tv_title;
    private int contentTvID = R.id.tv_content;
    private int leftBtnID;
    private int rightBtnID;
    private int styleID = R.style.dialog_comfirm;

    /**
     * Leaves both button ids at zero, so dialogs from this instance have no buttons wired.
     */
    public DialogUtil(Context context) {
        dialog = new Dialog(context, styleID);
    }

    public DialogUtil(Context context, boolean isSingleBtn) {
        this.leftBtnID = R.id.btn_left;
        this.styleID = R.style.dialog_comfirm;
        // A single-button dialog keeps rightBtnID at zero, so createSureBtn skips it and only the
        // cancel button can appear.
        if (!isSingleBtn) {
            this.rightBtnID = R.id.btn_right;
        }
        dialog = new Dialog(context, styleID);
    }

    public DialogUtil(Context context, int layoutID, int titleTvID, int contentTvID, int leftBtnID, int rightBtnID, int styleID) {
        this.leftBtnID = R.id.btn_left;
        this.rightBtnID = R.id.btn_right;
        this.styleID = R.style.dialog_comfirm;
        this.context = context;
        // A zero layoutID keeps the default layout and ignores all the passed view ids, since they
        // only match a custom layout. A zero styleID likewise keeps the default style.
        if (layoutID != 0) {
            this.layoutID = layoutID;
            this.titleTvID = titleTvID;
            this.contentTvID = contentTvID;
            this.leftBtnID = leftBtnID;
            this.rightBtnID = rightBtnID;
        }
        if (styleID != 0) {
            this.styleID = styleID;
        }
        dialog = new Dialog(this.context, this.styleID);
    }

    /**
     * Single-button variant: bottomBtnID becomes the left button id and rightBtnID stays zero.
     */
    public DialogUtil(Context context, int layoutID, int titleTvID, int contentTvID, int bottomBtnID, int styleID) {
        this.leftBtnID = R.id.btn_left;
        this.styleID = R.style.dialog_comfirm;
        this.context = context;
        if (layoutID != 0) {
            this.layoutID = layoutID;
            this.titleTvID = titleTvID;
            this.contentTvID = contentTvID;
            this.leftBtnID = bottomBtnID;
        }
        if (styleID != 0) {
            this.styleID = styleID;
        }
        dialog = new Dialog(this.context, this.styleID);
    }

    /**
     * 只包含内容的宽口（可带一个取消按钮）
     * @param content
     */
    public void showDialog(String content) {
        // Shows the cancel button only when one is configured. Otherwise the dialog has no buttons
        // and, being non-cancelable, stays open until dismiss is called.
        if (leftBtnID != 0) {
            createDialog(null, content, true, false, null).show();
        } else {
            createDialog(null, content, false, false, null).show();
        }
    }

    /**
     * 带确定按钮着内容和按钮点击事件
     */
    public void showDialog(String content, OnDialogSureClickListener clickListener) {
        createDialog(null, content, true, true, clickListener).show();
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
        // The back key and outside touches do not close it; only a button click or dismiss does.
        dialog.setCancelable(false);
        // An empty title skips createTitleTv, so the title view keeps whatever visibility the
        // layout gives it.
        if (!Utils.isEmpty(title)) {
            createTitleTv(title);
        }
        if (!Utils.isEmpty(content)) {
            createContentTv(content);
        }
        // The bottom bar id is fixed rather than configurable, so any custom layout that shows
        // buttons must contain R.id.layout_bottom.
        if (isShowCancel || isShowSure) {
            dialog.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        }
        if (isShowCancel) {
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
     * 带标题和内容
     * @param title
     * @param content
     */
    public void showDialog(String title, String content) {
        if (leftBtnID != 0) {
            createDialog(title, content, true, false, null).show();
        } else {
            createDialog(title, content, false, false, null).show();
        }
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
                    if (onclickListener != null) {
                        onclickListener.onDialogSureBtnClick();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // After the listener runs, the field is cleared. From then on this instance
                    // must not show or dismiss again, and the next dialog needs a new DialogUtil.
                    dialog = null;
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
     * 内容TextView
     */
    private void createContentTv(String content) {
        if (contentTvID != 0) {
            TextView tv_text = ((TextView) dialog.findViewById(contentTvID));
            if (!Utils.isEmpty(content)) {
                tv_text.setVisibility(View.VISIBLE);
                tv_text.setText(content);
            } else {
                tv_text.setVisibility(View.GONE);
            }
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
        public void onDialogSureBtnClick();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
