/*
 * Delivers the task's parsed reply, which is null whenever the request or parsing failed.
 */
package cc.velroro.circle.comment;

public interface InquiryCallback {

    void onResult(InquiryNewCommentsResp2 response);
}
