/*
 * Holds the server's reply to the new-comments query: the shared result, text and errno status
 * fields, plus a count and a small image URL, all kept as strings.
 */
package cc.velroro.circle.comment;

import cc.velroro.circle.comment.base.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiryNewCommentsResp2 extends BaseResponse {
    private String count;
    private String smallUrl;

    public final String getCount() {
        return count;
    }

    @Override public String toString() {
        return "InquiryNewCommentsResp [count=" + count
                + ", smallurl=" + smallUrl
                + ", result=" + result
                + ", text=" + text
                + ", errno=" + errno
                + "]";
    }

    /**
     * Every key is optional, and a missing key leaves its field untouched (null on a new
     * instance). Android's getString converts non-string values, so a numeric count of 3 is stored
     * as "3".
     */
    @Override
    public void parse(JSONObject json) throws JSONException {
        if (json.has("result")) {
            setResult(json.getString("result"));
        }

        if (json.has("text")) {
            setText(json.getString("text"));
        }

        if (json.has("errno")) {
            setErrno(json.getString("errno"));
        }

        // count stays a string, so callers of getCount must convert it themselves.
        if (json.has("count")) {
            count = json.getString("count");
        }

        if (json.has("smallurl")) {
            smallUrl = json.getString("smallurl");
        }
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
    }
}
