/*
 * Base for the server's replies. parse copies the result, text and errno keys when present, and
 * isSuccess compares result with the literal "success". toJson writes nothing, so these objects
 * are only ever filled from JSON.
 */
package cc.velroro.circle.comment.base;

import com.velroro.core.http.custom.JSONResultVo;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse implements JSONResultVo, JSONUtil.JsonParsable {
    protected String result;
    protected String text;
    protected String errno;

    /**
     * Success needs an exact, case-sensitive match: "success" passes, while "fail" or "Success"
     * count as failure.
     */
    public final boolean isSuccess() {
        return result.equals("success");
    }

    public final void setResult(String result) {
        this.result = result;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setErrno(String errno) {
        this.errno = errno;
    }

    @Override public String toString() {
        return "PublicColumnRespBase [result=" + result + ", text=" + text + ", errno=" + errno
                + "]";
    }

    /**
     * Subclasses such as InquiryNewCommentsResp2 override this method and set these same fields
     * through the setters instead.
     */
    @Override public void parse(JSONObject json) throws JSONException {
        if (json.has("result")) {
            result = json.getString("result");
        }

        if (json.has("text")) {
            text = json.getString("text");
        }

        if (json.has("errno")) {
            errno = json.getString("errno");
        }
    }

    @Override public void toJson(JSONObject json) throws JSONException {
    }
}
