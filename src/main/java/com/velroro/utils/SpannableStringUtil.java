/*
 * Builds SpannableStrings in which each user name carries a ReplySpan holding a one-entry map from
 * user id to name, plus a type and the callback. A name list joins names with a separator, and a
 * comment line is the commenter, an optional reply target, then ": " and the text. appendName is
 * the single place where a name is appended and its span is set.
 */
package com.velroro.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Texts with tappable user names; a tap hands {user id: name} to the callback. */
public class SpannableStringUtil {

    /**
     * The type is the one chosen by the caller; comment lines pass 0 for the commenter and 1 for
     * the person replied to.
     */
    public interface ReplySpanCallBack {
        void onSpanClick(Map<String, String> users, int type, View widget);
    }

    /** The items' "spannable_content" names joined by separator, each linked to its "spannable_url". */
    public static SpannableString getSpannableString(Context context, List<Map<String, String>> items,
            String separator, ReplySpanCallBack callBack, int type) {
        // The separator goes only between names: items A and B with ", " give "A, B" with spans
        // over A and B only. An empty list gives an empty string.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (Map<String, String> item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            appendName(sb, item.get("spannable_content"), item.get("spannable_url"), callBack, type, context);
        }
        return new SpannableString(sb);
    }

    /** "name", or "name replyWord replyName", then ": text" ; both names tappable. */
    public static SpannableString getCommentSpannableString(Map<String, Object> map, ReplySpanCallBack callBack,
            Context context, String replyWord) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The casts assume String values in the map; any other type throws ClassCastException.
        appendName(sb, (String) map.get("comment_name"), (String) map.get("spannable_url"), callBack, 0, context);
        String replyName = (String) map.get("comment_replyname");
        // Without a reply name neither replyWord nor a second span is added, giving "name: text".
        if (!TextUtils.isEmpty(replyName)) {
            sb.append(replyWord);
            appendName(sb, replyName, (String) map.get("spannable_url_2"), callBack, 1, context);
        }
        sb.append(": ");
        Object text = map.get("comment_text");
        // A missing comment text leaves just "name: ".
        sb.append(text == null ? "" : text.toString());
        return new SpannableString(sb);
    }

    private static void appendName(SpannableStringBuilder sb, String name, String userId,
            ReplySpanCallBack callBack, int type, Context context) {
        // A null name becomes empty, so its span covers no characters.
        name = name == null ? "" : name;
        int start = sb.length();
        sb.append(name);
        // EXCLUSIVE_EXCLUSIVE keeps text appended right after the name, such as the separator or
        // replyWord, out of the span. singletonMap also accepts a null user id.
        sb.setSpan(new ReplySpan(Collections.singletonMap(userId, name), type, callBack, context),
                start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
