/*
 * Clickable text span that draws its text in the circle_blue color resource without underline, and
 * on click hands its map, type and the clicked view to the callback, doing nothing when the
 * callback is null.
 */
package com.velroro.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.Map;

class ReplySpan extends ClickableSpan {

    private Map<String, String> map;
    private int type;
    private SpannableStringUtil.ReplySpanCallBack callBack;
    private Context context;

    ReplySpan(Map<String, String> map, int type, SpannableStringUtil.ReplySpanCallBack callBack,Context context) {
        this.map = map;
        this.type = type;
        this.callBack = callBack;
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(context.getResources().getColor(R.color.circle_blue));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (callBack != null) {
            callBack.onSpanClick(map, type,widget);
        }
    }
}
