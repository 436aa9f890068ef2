/*
 * Shows a loading dialog with a message and an image whose background AnimationDrawable starts on
 * show and stops on hide. createLoadingDialog builds the dialog lazily from a configurable layout,
 * view ids and style. The dialog is kept while it exists, and hide sets it to null so the next
 * show builds it again.
 */
package com.altetro.rebirth.utils.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;

/**
 * 加载进度条
 */

public class LoadingDialogUtil {

    private Dialog loadingDialog;// 加载框
    private String mMessage;// 加载框内容
    private TextView tv_message;// 加载框内容
    private ImageView iv_loading;// 加载图片

    private Context context;

    /**
     * View ids read by createLoadingDialog; layoutRootID must name a LinearLayout inside the
     * inflated layout.
     */
    private int layoutID;
    private int layoutRootID;
    private int styleID;
    private int tvMessageId;
    private int ivLoadingID;
    AnimationDrawable animation;

    public LoadingDialogUtil(Context context) {
        this.context = context;
        this.layoutID = R.layout.util_loading_dialog;
        this.styleID = R.style.util_loading_dialog;
        this.layoutRootID = R.id.ll_dialog;
        this.tvMessageId = R.id.tv_message;
        ivLoadingID = R.id.iv_loading;
    }

    public LoadingDialogUtil(Context context, int styleID, int layoutID, int layoutRootID, int messageTvID) {
        this.context = context;
        this.styleID = styleID;
        this.layoutID = layoutID;
        this.layoutRootID = layoutRootID;
        this.tvMessageId = messageTvID;
    }

    /**
     * 显示加载框
     */
    public void show(String message) {
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog(message);
        }
        // Only a dialog that already existed needs its text updated. Example: show("A") builds the
        // dialog with A and stores A; a later show("B") before hide finds A != B and sets B.
        if (mMessage != null && message != null && !mMessage.equals(message)) {
            tv_message.setText(message);
        }
        mMessage = message;
        // animation is assigned in createLoadingDialog, which has run by this point because the
        // dialog exists.
        animation.start();
        loadingDialog.show();
    }

    /**
     * 显示加载框,不能取消
     */
    public void showUnCancelDialog(String message){
        // An already existing dialog keeps its old message, and mMessage is not updated here.
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog(message);
        }
        // The non-cancelable flag stays on this Dialog object until hide drops it, so a plain show
        // before hide is also non-cancelable.
        setCancelable();
        animation.start();
        loadingDialog.show();
    }

    public boolean isProgresDialogShow() {
        if (loadingDialog != null && loadingDialog.isShowing())
            return true;
        return false;
    }

    /**
     * 设置不可取消
     */
    public void setCancelable() {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(false);
        }
    }

    /**
     * 隐藏加载框
     */
    public void hide() {
        try {
            // Only a showing dialog is stopped and released; one that was created but is not
            // showing is kept. Any exception on this path is printed and swallowed.
            if (loadingDialog != null
                    && loadingDialog.isShowing()) {
                animation.stop();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建加载框
     * @param message
     * @return
     */
    @SuppressLint("InflateParams")
    private Dialog createLoadingDialog(String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutID, null);// 得到加载view
        // The view found by layoutRootID becomes the content rather than the inflated root, and it
        // must be a LinearLayout.
        LinearLayout layout = (LinearLayout) view.findViewById(layoutRootID);// 加载布局
        tv_message = (TextView) view.findViewById(tvMessageId);// 加载布局
        tv_message.setText(message);
        iv_loading = (ImageView) view.findViewById(ivLoadingID);//加载图片
        // The loading image's background must be an AnimationDrawable or the cast throws.
        animation = (AnimationDrawable) iv_loading.getBackground();
        loadingDialog = new Dialog(context, styleID);// 创建自定义样式dialog
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

        return loadingDialog;
    }


}
