/*
 * Carries the parameters of a media upload request and writes them into a caller-supplied
 * JSONObject. toJson always puts the inherited userid, pwd, TimeStamp and Signature together with
 * msgtype, buztype and count, and has no optional keys. Unlike the two other request types shown
 * here, it sends no telnumber.
 */
package com.velroro.circle.beans.httpentity;

import android.support.annotation.NonNull;

import com.velroro.circle.beans.httpentity.base.PublicColumnReqeBase;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PostMediaReqe extends PublicColumnReqeBase implements
        JSONUtil.JsonParsable {

    @NonNull private String msgtype;
    @NonNull private String buztype;
    /**
     * Held as a string and sent as a JSON string, so a count of three must be passed as "3" and
     * reaches the server as "3", not as a number.
     */
    @NonNull private String count;

    public PostMediaReqe() {
        super();
    }

    /**
     * The inherited telnumber is not set here, and toJson never writes it.
     */
    public PostMediaReqe(String userid, String pwd, String timeStamp,
            String signature, String msgtype, String buztype, String count) {

        this.userid = userid;
        this.pwd = pwd;
        TimeStamp = timeStamp;
        Signature = signature;
        this.msgtype = msgtype;
        this.buztype = buztype;
        this.count = count;
    }

    /**
     * @return the msgtype
     */
    public String getMsgtype() {
        return msgtype;
    }

    /**
     * @param msgtype
     *            the msgtype to set
     */
    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    /**
     * @return the buztype
     */
    public String getBuztype() {
        return buztype;
    }

    /**
     * @param buztype
     *            the buztype to set
     */
    public void setBuztype(String buztype) {
        this.buztype = buztype;
    }

    /**
     * @return the count
     */
    public String getCount() {
        return count;
    }

    /**
     * @param count
     *            the count to set
     */
    public void setCount(String count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "MediaReqe [userid=" + getUserid() + ", pwd=" + getPwd()
                + ", TimeStamp=" + getTimeStamp() + ", Signature="
                + getSignature() + ", msgtype=" + msgtype + ", buztype="
                + buztype + ", count=" + count + "]";

    }

    @Override
    public void parse(JSONObject data) throws JSONException {
    }

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("userid", getUserid());
        jsonObject.put("pwd", getPwd());
        jsonObject.put("TimeStamp", getTimeStamp());
        jsonObject.put("Signature", getSignature());
        jsonObject.put("msgtype", msgtype);
        jsonObject.put("buztype", buztype);
        jsonObject.put("count", count);
    }
}
