/*
 * Holds the parameters of a request about one user's published messages and writes them into a
 * caller-supplied JSONObject through toJson. The credential fields userid, telnumber, pwd,
 * TimeStamp and Signature come from PublicColumnReqeBase and are written on every call, as are
 * msgts and optype. msgid, targetUserid and targetTelnumber are added only when non-empty. A
 * caller fills the object either through the full constructor or through the no-argument
 * constructor and the setters, then calls toJson.
 */
package com.velroro.circle.beans.httpentity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velroro.circle.beans.httpentity.base.PublicColumnReqeBase;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPulishReqe extends PublicColumnReqeBase implements
        JSONUtil.JsonParsable {
    @NonNull private String msgts;
    private String msgid;
    @NonNull private String optype;
    private String targetUserid;
    private String targetTelnumber;

    public PersonalPulishReqe() {
        super();
    }

    /**
     * Assigns the inherited credential fields directly, and the parameter order differs from the
     * field order, with optype before the targets and signature, msgts and msgid last, so callers
     * passing values by position must follow this signature exactly.
     */
    public PersonalPulishReqe(String userid, String telnumber, String pwd,
            String timeStamp, String optype, String targetUserid,
            String targetTelnumber, String signature, String msgts, String msgid) {
        this.userid = userid;
        this.telnumber = telnumber;
        this.pwd = pwd;
        TimeStamp = timeStamp;
        Signature = signature;
        this.msgts = msgts;
        this.msgid = msgid;
        this.optype = optype;
        this.targetUserid = targetUserid;
        this.targetTelnumber = targetTelnumber;
    }

    /**
     * @return the msgts
     */
    public String getMsgts() {
        return msgts;
    }

    /**
     * @param msgts
     *            the msgts to set
     */
    public void setMsgts(String msgts) {
        this.msgts = msgts;
    }

    /**
     * @return the msgid
     */
    public String getMsgid() {
        return msgid;
    }

    /**
     * @param msgid
     *            the msgid to set
     */
    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    /**
     * @return the optype
     */
    public String getOptype() {
        return optype;
    }

    /**
     * @param optype
     *            the optype to set
     */
    public void setOptype(String optype) {
        this.optype = optype;
    }

    /**
     * @return the targetUserid
     */
    public String getTargetUserid() {
        return targetUserid;
    }

    /**
     * @param targetUserid
     *            the targetUserid to set
     */
    public void setTargetUserid(String targetUserid) {
        this.targetUserid = targetUserid;
    }

    /**
     * @return the targetTelnumber
     */
    public String getTargetTelnumber() {
        return targetTelnumber;
    }

    /**
     * @param targetTelnumber
     *            the targetTelnumber to set
     */
    public void setTargetTelnumber(String targetTelnumber) {
        this.targetTelnumber = targetTelnumber;
    }

    @Override
    public String toString() {
        return "CommentReqe [userid=" + getUserid() + ", telnumber="
                + getTelnumber() + ", pwd=" + getPwd() + ", TimeStamp="
                + getTimeStamp() + ", Signature=" + getSignature()
                + ", commentid=" + ", msgts=" + msgts + ", optype=" + optype
                + ", targetUserid=" + targetUserid + ", targetTelnumber="
                + targetTelnumber + ", msgid=" + msgid + "]";

    }

    @Override
    public void parse(JSONObject data) throws JSONException {

    }

    /**
     * Adds keys to the object the caller passes in rather than creating one, so keys of the same
     * name already in it are overwritten.
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("userid", getUserid());
        jsonObject.put("telnumber", getTelnumber());
        jsonObject.put("pwd", getPwd());
        jsonObject.put("TimeStamp", getTimeStamp());
        jsonObject.put("Signature", getSignature());
        // Optional keys are skipped when TextUtils.isEmpty is true, so both null and "" leave
        // msgid out; for example, targetUserid "" produces no targetUserid key, while an empty
        // optype is still sent as "".
        if (!TextUtils.isEmpty(msgid)) {
            jsonObject.put("msgid", msgid);
        }
        jsonObject.put("msgts", msgts);
        jsonObject.put("optype", optype);
        if (!TextUtils.isEmpty(targetUserid)) {
            jsonObject.put("targetUserid", targetUserid);
        }
        if (!TextUtils.isEmpty(targetTelnumber)) {
            jsonObject.put("targetTelnumber", targetTelnumber);
        }
    }

}
