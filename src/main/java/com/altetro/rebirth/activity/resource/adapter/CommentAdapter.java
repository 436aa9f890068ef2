/*
 * Binds one CommentInfo to an item_resource_comment row each time QuickAdapter asks for it. It
 * loads avatarUrl through ImageLoaderUtils and formats createTime to the minute with DateUtils.
 */
package com.altetro.rebirth.activity.resource.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.CommentInfo;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.view.quickadapter.BaseAdapterHelper;
import com.altetro.rebirth.view.quickadapter.QuickAdapter;
import com.velroro.utils.ImageLoaderUtils;

/**
 * Comments on a resource: avatar, name, time and text.
 */
public class CommentAdapter extends QuickAdapter<CommentInfo> {

    public CommentAdapter(Context context) {
        super(context, R.layout.item_resource_comment);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, CommentInfo comment) {
        // The loader is called on every bind because a recycled row may still show another
        // comment's avatar.
        ImageLoaderUtils.displayNormalAvatar(context, (ImageView) helper.retrieveView(R.id.iv_avatar), comment.avatarUrl, null);
        ((TextView) helper.retrieveView(R.id.tv_name)).setText(comment.ownerName);
        ((TextView) helper.retrieveView(R.id.tv_time)).setText(DateUtils.timestamp2String(comment.createTime, "yyyy-MM-dd HH:mm"));
        ((TextView) helper.retrieveView(R.id.tv_content)).setText(comment.content);
    }
}
