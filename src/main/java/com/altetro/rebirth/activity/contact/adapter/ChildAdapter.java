/*
 * A QuickAdapter over ChildInfo that uses the contact row layout; convert fills each row's avatar
 * and name.
 */
package com.altetro.rebirth.activity.contact.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.ChildInfo;
import com.altetro.rebirth.view.quickadapter.BaseAdapterHelper;
import com.altetro.rebirth.view.quickadapter.QuickAdapter;
import com.velroro.utils.ImageLoaderUtils;

/**
 * Rows of the logged-in parent's children: avatar and name.
 */
public class ChildAdapter extends QuickAdapter<ChildInfo> {

    public ChildAdapter(Context context) {
        super(context, R.layout.ease_row_contact);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, ChildInfo child) {
        // Both views are set on every call, so a recycled row never shows a previous child; the
        // image is loaded from avatarUrl with default_avatar passed in.
        ImageLoaderUtils.displayImg(context, (ImageView) helper.retrieveView(R.id.avatar), child.avatarUrl, null, R.drawable.default_avatar);
        ((TextView) helper.retrieveView(R.id.name)).setText(child.userName);
    }
}
