/*
 * Builds the request body for the new-comments query. The constructor copies the credential values
 * a task already computed into the fields inherited from CircleRequestBase, and toJson writes them
 * under the server's key names. The message keys are added only when they hold text. parse is
 * empty, so this class is only ever written out, never read back.
 */
package cc.velroro.circle.comment;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cc.velroro.circle.comment.base.CircleRequestBase;

import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommentRequest extends CircleRequestBase implements JSONUtil.JsonParsable {
    // 可选
    @NonNull private String msgId;
    @NonNull private String msgTs;

    public CommentRequest() {
    }

    public CommentRequest(
            String userId,
            String telephone,
            String pwdMd5,
            String timestamp,
            String nonce,
            String msgTs,
            String msgId
    ) {
        this.userId = userId;
        this.userNumber = telephone;
        passwordHash = pwdMd5;
        this.timestamp = timestamp;
        // The value passed in as nonce is stored as sign and sent under the "Signature" key.
        sign = nonce;
        this.msgTs = msgTs;
        this.msgId = msgId;
    }

    @Override public final String toString() {
        return "CommentReqe [userid=" + getUserId()
                + ", telnumber=" + getUserNumber()
                + ", pwd=" + getPasswordHash()
                + ", TimeStamp=" + getTimestamp()
                + ", Signature=" + getSign()
                + ", commentid=" + ""
                + ", msgts=" + msgTs
                + ", msgid=" + msgId + "]";
    }

    @Override public final void toJson(JSONObject json) throws JSONException {
        json.put("userid", getUserId());
        json.put("telnumber", getUserNumber());
        json.put("pwd", getPasswordHash());
        json.put("TimeStamp", getTimestamp());
        json.put("Signature", getSign());
        // TextUtils.isEmpty treats null and "" alike. A request from the no-arg constructor, or
        // one with blank message fields, leaves out msgid and msgts entirely instead of sending
        // empty strings.
        if (!TextUtils.isEmpty(msgId)) {
            json.put("msgid", msgId);
        }
        if (!TextUtils.isEmpty(msgTs)) {
            json.put("msgts", msgTs);
        }
    }

    @Override public final void parse(JSONObject json) throws JSONException {
    }
}
