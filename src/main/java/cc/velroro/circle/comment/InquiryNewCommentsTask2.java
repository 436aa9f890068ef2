/*
 * Runs the new-comments query off the UI thread and hands the outcome to an InquiryCallback. The
 * CircleAsyncTask constructor fills in the login credentials. doInBackground packs them with msgTs
 * and msgId into a CommentRequest and posts it encrypted to the inquiryNewComments endpoint.
 * ResultBuilder2 turns the JSON reply into an InquiryNewCommentsResp2. onPostExecute then passes
 * that object, or null after any failure, to the callback.
 */
package cc.velroro.circle.comment;

import android.content.Context;

import cc.velroro.circle.R;
import cc.velroro.circle.comment.base.CircleAsyncTask;

import com.velroro.core.http.HttpCoreUtil;
import com.velroro.core.http.base.RequestParams;
import com.velroro.core.http.base.ResponseResult;
import com.velroro.core.http.custom.JSONResultBuilder;
import com.velroro.core.http.custom.JSONResultVo;
import com.velroro.utils.JSONUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class InquiryNewCommentsTask2 extends CircleAsyncTask {
    private String msgTs;
    private String msgId;
    private InquiryCallback callback;
    private Context ctx;

    public InquiryNewCommentsTask2(Context ctx, InquiryCallback callback, String msgTs,
            String msgId) {
        // The superclass constructor reads the logged-in user and sets userId, userNumber,
        // passwordHash, timestamp and sign, which fetchInquiry reads later on the background
        // thread.
        super(ctx);
        this.callback = callback;
        this.msgTs = msgTs;
        this.ctx = ctx;
        this.msgId = msgId;
    }

    @Override protected final Object doInBackground(Object[] params) {
        return fetchInquiry();
    }

    @Override protected final void onPostExecute(Object o) {
        final InquiryNewCommentsResp2 response = (InquiryNewCommentsResp2) o;
        super.onPostExecute(response);

        // The callback runs in every case, including with a null response, so onResult has to
        // handle a missing reply.
        callback.onResult(response);
    }

    private InquiryNewCommentsResp2 fetchInquiry() {
        InquiryNewCommentsResp2 resp = null;
        try {
            CommentRequest request = new CommentRequest(userId, userNumber, passwordHash, timestamp, sign,
                    msgTs, msgId);
            resp = requestInquiry(request);
        } catch (Exception e) {
        }
        return resp;
    }

    /**
     * The host comes from the app_host_http string resource. A null ResponseResult, a
     * JSONException or an IOException all end as a null return rather than a thrown exception.
     */
    private InquiryNewCommentsResp2 requestInquiry(CommentRequest request) {
        InquiryNewCommentsResp2 resp = null;
        try {
            final String url =
                    ctx.getString(R.string.app_host_http) + "/CCMCircle/moments/inquiryNewComments.do";
            final RequestParams params = new RequestParams(url);
            params.setRequestJsonData(JSONUtil.toJsonObject(request));
            final ResponseResult result = HttpCoreUtil.doOkHttpEncryptPost(ctx, params,
                    new ResultBuilder2(InquiryNewCommentsResp2.class));
            if (result == null) {
                resp = null;
            } else {
                resp = (InquiryNewCommentsResp2) result.getResultData();
            }
        } catch (JSONException | IOException e) {
            resp = null;
        }
        return resp;
    }

    final class ResultBuilder2 implements JSONResultBuilder {
        private Class<?> clazz;

        public ResultBuilder2(Class<?> clazz2) {
            clazz = clazz2;
        }

        /**
         * Any failure in creating or parsing the target class is printed and turned into null, so
         * createJSONResult returns null instead of throwing.
         */
        private JSONResultVo parseVo(JSONObject json) throws JSONException {
            JSONResultVo vo = null;
            try {
                clazz.newInstance();
                vo = (JSONResultVo) JSONUtil.parseString(clazz, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
                vo = null;
            }
            return vo;
        }

        @Override public final JSONResultVo createJSONResult(JSONObject jsonobject) throws JSONException {
            return parseVo(jsonobject);
        }
    }
}
