/*
 * Turns a JSON reply listing published messages into this object: the shared result, text and
 * errno fields of PublicColumnRespBase, an isintrup string and msgList of MsgDetailResp entries.
 * parse walks the msgList array, copies each message's scalar keys into a new MsgDetailResp, then
 * builds three nested lists from it: likes as LaudDetailInfo, pictures as MediaInfo and comments
 * as CommentDetailInfo. Pictures and comments take their msgid, and pictures also their msgts and
 * userid, from the enclosing message object rather than from their own entries. Each key is read
 * only when present, so absent keys leave the target's defaults in place.
 */
package com.velroro.circle.beans.httpentity;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.httpentity.base.PublicColumnRespBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPulishResp extends PublicColumnRespBase {
    /**
     * Kept as the raw string from the reply; nothing here turns it into a boolean or number.
     */
    private String isintrup;
    /**
     * Starts as an empty list so parse can append at once; parse adds to whatever list is current,
     * so parsing twice into the same object, or after setMsgList, accumulates messages instead of
     * replacing them.
     */
    private List<MsgDetailResp> msgList = new ArrayList<MsgDetailResp>();

    /**
     * @return the isintrup
     */
    public String getIsintrup() {
        return isintrup;
    }

    /**
     * @param isintrup
     *            the isintrup to set
     */
    public void setIsintrup(String isintrup) {
        this.isintrup = isintrup;
    }

    /**
     * @return the msgList
     */
    public List<MsgDetailResp> getMsgList() {
        // Returns the stored list itself, so a caller that changes it changes this object's
        // contents too.
        return msgList;
    }

    /**
     * @param msgList
     *            the msgList to set
     */
    public void setMsgList(List<MsgDetailResp> msgList) {
        this.msgList = msgList;
    }

    @Override
    public String toString() {
        return "PersonalPulishResp [isintrup=" + isintrup + ", msgList="
                + msgList.toString() + ", result=" + result + ", text=" + text
                + ", errno=" + errno + "]";
    }

    /**
     * Each read is guarded by has(), so missing keys are tolerated, but a present key of the wrong
     * kind still throws JSONException from getString, getLong, getInt or getJSONArray. Such an
     * exception ends the whole parse, leaving msgList with only the messages added before the
     * failing one.
     */
    @Override
    public void parse(JSONObject data) throws JSONException {

        // Android's getString coerces non-string values to text, so a numeric result such as 0 is
        // stored as "0".
        if (data.has("result")) {
            setResult(data.getString("result"));
        }

        if (data.has("text")) {
            setText(data.getString("text"));
        }

        if (data.has("errno")) {
            setErrno(data.getString("errno"));
        }

        if (data.has("isintrup")) {
            setIsintrup(data.getString("isintrup"));
        }

        if (data.has("msgList")) {
            // getJSONArray throws when msgList is not an array; an empty array skips the loop and
            // leaves msgList as it was.
            JSONArray msgLisJsonArray = data.getJSONArray("msgList");
            if (msgLisJsonArray != null && msgLisJsonArray.length() > 0) {
                for (int i = 0; i < msgLisJsonArray.length(); i++) {
                    // getJSONObject throws on an element that is not an object, such as a bare
                    // string, so one malformed element ends parsing instead of being skipped.
                    JSONObject msgDetailObject = msgLisJsonArray
                            .getJSONObject(i);
                    if (msgDetailObject != null) {
                        MsgDetailResp msgDetail = new MsgDetailResp();

                        if (msgDetailObject.has("msgid")) {
                            msgDetail.setMsgid(msgDetailObject
                                    .getString("msgid"));
                        }

                        // The message timestamp is read as a long, while the request class sends
                        // msgts as a string; getLong also accepts a numeric string, so "1500" is
                        // stored as 1500.
                        if (msgDetailObject.has("msgts")) {
                            msgDetail.setMsgts(msgDetailObject
                                    .getLong("msgts"));
                        }

                        if (msgDetailObject.has("userid")) {
                            msgDetail.setUserid(msgDetailObject
                                    .getString("userid"));
                        }

                        if (msgDetailObject.has("title")) {
                            msgDetail.setTitle(msgDetailObject
                                    .getString("title"));
                        }

                        if (msgDetailObject.has("shareurl")) {
                            msgDetail.setShareurl(msgDetailObject
                                    .getString("shareurl"));
                        }

                        if (msgDetailObject.has("location_name")) {
                            msgDetail.setLocation_name(msgDetailObject
                                    .getString("location_name"));
                        }

                        if (msgDetailObject.has("isSupport")) {
                            String isSupport = msgDetailObject
                                    .getString("isSupport");
                            msgDetail.setIsSupport(isSupport);
                        }

                        if (msgDetailObject.has("footnote")) {
                            String footnote = msgDetailObject
                                    .getString("footnote");
                            msgDetail.setFootnote(footnote);
                        }
                        // The message's own text key goes to setTextContent; it is separate from
                        // the reply-level text already stored by setText on this response.
                        if (msgDetailObject.has("text")) {
                            msgDetail.setTextContent(msgDetailObject
                                    .getString("text"));
                        }

                        // Coordinates are read as double and narrowed to float, which keeps about
                        // seven significant digits, so 116.3974123 is stored as roughly 116.39741.
                        if (msgDetailObject.has("latitude")) {
                            msgDetail.setLatitude((float) msgDetailObject
                                    .getDouble("latitude"));
                        }

                        if (msgDetailObject.has("longitude")) {
                            msgDetail.setLongitude((float) msgDetailObject
                                    .getDouble("longitude"));
                        }
                        // getInt throws when pageview cannot be read as a number, which ends the
                        // whole parse as described above.
                        if (msgDetailObject.has("pageview")) {
                            msgDetail.setPageview(msgDetailObject
                                    .getInt("pageview"));
                        }

                        // 是否有点赞
                        if (msgDetailObject.has("laudList")) {
                            // When laudList is present the message always receives a fresh list,
                            // so an empty array gives an empty list rather than leaving the like
                            // list unset.
                            JSONArray jsonArray = msgDetailObject
                                    .getJSONArray("laudList");
                            if (jsonArray != null) {
                                List<LaudDetailInfo> laudList = new ArrayList<LaudDetailInfo>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject landObject = jsonArray
                                            .getJSONObject(j);
                                    if (landObject != null) {
                                        LaudDetailInfo laudInfo = new LaudDetailInfo();
                                        // Unlike pictures and comments, each like reads its msgid
                                        // from its own entry, not from the enclosing message.
                                        if (landObject.has("msgid")) {
                                            laudInfo.setMsgID(landObject
                                                    .getString("msgid"));
                                        }
                                        if (landObject.has("name")) {
                                            laudInfo.setLaudName(landObject
                                                    .getString("name"));
                                        }
                                        if (landObject.has("userid")) {
                                            laudInfo.setLaudUserID(landObject
                                                    .getString("userid"));
                                        }
                                        if (landObject.has("laudid")) {
                                            laudInfo.setLaudID(landObject
                                                    .getString("laudid"));
                                        }
                                        if (landObject.has("smalliconurl")) {
                                            laudInfo.setLaudSmallIconURL(landObject
                                                    .getString("smalliconurl"));
                                        }
                                        if (landObject.has("cmtts")) {
                                            laudInfo.setLaudCmtts(landObject
                                                    .getLong("cmtts"));
                                        }
                                        // An entry is added even when none of its keys are
                                        // present, so an empty object in laudList yields a
                                        // LaudDetailInfo with only default fields.
                                        laudList.add(laudInfo);
                                    }
                                }
                                msgDetail.setLaudList(laudList);
                            }
                        }
                        // 是否有图片
                        if (msgDetailObject.has("picList")) {
                            JSONArray jsonArray = msgDetailObject
                                    .getJSONArray("picList");
                            if (jsonArray != null) {
                                List<MediaInfo> picList = new ArrayList<MediaInfo>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject picObject = jsonArray
                                            .getJSONObject(j);
                                    if (picObject != null) {
                                        MediaInfo picInfo = new MediaInfo();
                                        // The position falls back to the array index when the
                                        // entry has no index key; for example, the third picture
                                        // without index gets 2.
                                        if (picObject.has("index")) {
                                            picInfo.setMediaIndex(picObject
                                                    .getInt("index"));
                                        } else {
                                            picInfo.setMediaIndex(j);
                                        }

                                        if (picObject.has("picsmallurl")) {
                                            picInfo.setMediaSmallURL(picObject
                                                    .getString("picsmallurl"));
                                        }

                                        if (picObject.has("picurl")) {
                                            picInfo.setMediaURL(picObject
                                                    .getString("picurl"));
                                        }

                                        // Timestamp, msgid and userid are copied from the
                                        // enclosing message object onto every picture, so each
                                        // picture carries its message's identity even though the
                                        // picture entry itself has no such keys.
                                        if (msgDetailObject.has("msgts")) {
                                            picInfo.setTimeStamp(msgDetailObject
                                                    .getLong("msgts"));
                                        }

                                        if (msgDetailObject.has("msgid")) {
                                            picInfo.setMsgID(msgDetailObject
                                                    .getString("msgid"));
                                        }
                                        if (msgDetailObject.has("userid")) {
                                            picInfo.setUserID(msgDetailObject
                                                    .getString("userid"));
                                        }
                                        // Every parsed picture gets the same fixed business type
                                        // and status values, whatever the reply contains.
                                        picInfo.setBuzType(1);
                                        picInfo.setStatus(0);
                                        picList.add(picInfo);
                                    }
                                }
                                msgDetail.setPicList(picList);
                            }
                        }

                        // 是否有评论
                        if (msgDetailObject.has("commentList")) {
                            JSONArray jsonArray = msgDetailObject
                                    .getJSONArray("commentList");
                            if (jsonArray != null) {
                                List<CommentDetailInfo> commentList = new ArrayList<CommentDetailInfo>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject commentObject = jsonArray
                                            .getJSONObject(j);
                                    if (commentObject != null) {
                                        CommentDetailInfo commentInfo = new CommentDetailInfo();
                                        // A comment's msgid comes from the enclosing message,
                                        // while its userid below comes from the comment entry
                                        // itself; the message-level userid is not used for
                                        // comments.
                                        if (msgDetailObject.has("msgid")) {
                                            commentInfo.setMsgID(msgDetailObject
                                                    .getString("msgid"));
                                        }
                                        if (commentObject.has("commentid")) {
                                            commentInfo.setCommentID(commentObject
                                                    .getString("commentid"));
                                        }
                                        if (commentObject.has("userid")) {
                                            commentInfo.setCommentUserID(commentObject
                                                    .getString("userid"));
                                        }
                                        if (commentObject.has("name")) {
                                            commentInfo.setCommentName(commentObject
                                                    .getString("name"));
                                        }
                                        // Reply keys are only present on comments that answer
                                        // another comment; without them the reply fields keep
                                        // their defaults.
                                        if (commentObject
                                                .has("replycommentid")) {
                                            commentInfo.setReplyCommentID(commentObject
                                                    .getString("replycommentid"));
                                        }
                                        if (commentObject
                                                .has("smalliconurl")) {
                                            commentInfo.setCommentSmallIconURL(commentObject
                                                    .getString("smalliconurl"));
                                        }
                                        if (commentObject.has("text")) {
                                            commentInfo.setCommentText(commentObject
                                                    .getString("text"));
                                        }
                                        if (commentObject.has("replyuserid")) {
                                            commentInfo.setReplyUserID(commentObject
                                                    .getString("replyuserid"));
                                        }
                                        if (commentObject.has("replyname")) {
                                            commentInfo.setReplyName(commentObject
                                                    .getString("replyname"));
                                        }
                                        if (commentObject.has("cmtts")) {
                                            commentInfo.setCommentCmtts(commentObject
                                                    .getLong("cmtts"));
                                        }
                                        commentList.add(commentInfo);
                                    }
                                }
                                msgDetail.setCommentList(commentList);
                            }
                        }

                        // The message is appended only after all its nested lists are built, so a
                        // JSONException inside a like, picture or comment drops this message and
                        // stops the parse.
                        msgList.add(msgDetail);

                    }
                }
            }
        }

    }

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
    }

}
