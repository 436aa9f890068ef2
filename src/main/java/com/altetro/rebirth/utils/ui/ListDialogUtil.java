/*
 * Shows a titled list dialog backed by the caller's BaseAdapter and reports which row was tapped.
 * The same Dialog is reused: each showDialog re-sets the layout, title and adapter. A row tap
 * dismisses the dialog before passing the click to the listener.
 */
package com.altetro.rebirth.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;

public class ListDialogUtil {

    private Dialog dialog;
    private Context context;

    public ListDialogUtil(Context context) {
        this.context = context;
        this.dialog = new Dialog(context, R.style.dialog_comfirm);
    }

    /**
     * 创建
     * @param title                 标题
     * @param mAdapter              适配器
     * @param onItemClickListener   Item点击事件
     * @return
     */
    private Dialog createDialog(String title, BaseAdapter mAdapter, final OnItemClickListener onItemClickListener) {
        // Set again on every show, which replaces the views from any earlier call.
        dialog.setContentView(R.layout.dialog_mobile_list);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText(title);
        ListView lv_content = (ListView) dialog.findViewById(R.id.lv_content);
        lv_content.setAdapter(mAdapter);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the listener runs. The field is kept, so later showDialog calls
                // reuse the same Dialog.
                dialog.dismiss();
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(parent,view,position,id);
                }

            }
        });
        return dialog;

    }

    public interface OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public void showDialog(String title, BaseAdapter mAdapter, OnItemClickListener onItemClickListener) {
        createDialog(title, mAdapter, onItemClickListener).show();
    }
    /**
     * Only dismisses a showing dialog; the field stays for reuse.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
