/*
 * Collects everything needed to publish a post, including credentials, message type, text,
 * attached media, author name and icon, share link, title, location and visibility, and writes it
 * into a caller-supplied JSONObject in toJson. Required keys are always put; optional ones are
 * written only when non-empty or, for coordinates, only when above zero. Attached MediaInfo items
 * become an array of objects keyed index, mediaUrl and mediaSmallUrl, the same keys PostMediaResp
 * reads from an upload reply. Each visibility scope holds comma-separated id strings that toJson
 * splits into JSON arrays.
 */
package com.velroro.circle.beans.httpentity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velroro.circle.beans.VisiableScopeInfo;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.httpentity.base.PublicColumnReqeBase;
import com.velroro.utils.JSONUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishReqe extends PublicColumnReqeBase implements
        JSONUtil.JsonParsable {
    @NonNull private String msgtype;
    /**
     * Holds full MediaInfo objects, of which toJson sends only the index and the two URLs.
     */
    private List<MediaInfo> media_ids;
    @NonNull private String name;
    private String shareurl;
    private String title;
    /**
     * Zero also means no coordinate: toJson leaves out any latitude or longitude that is not above
     * zero.
     */
    private float latitude;
    private float longitude;
    @NonNull private String location_name;
    @NonNull private String visible_type;
    private VisiableScopeInfo visible_scope; // 可见范围
    private VisiableScopeInfo invisible_scope; // 不可见范围

    public PublishReqe() {
        super();
    }

    /**
     * text and smalliconurl are inherited fields assigned directly here, and the media list is
     * stored as given, so later changes the caller makes to that list show up in toJson.
     */
    public PublishReqe(String userid, String telnumber, String pwd,
            String timeStamp, String signature, String msgtype, String text,
            List<MediaInfo> media_ids, String name, String smalliconurl,
            String shareurl, String title, float latitude, float longitude,
            String location_name, String visible_type,
            VisiableScopeInfo visible_scope, VisiableScopeInfo invisible_scope) {
        this.userid = userid;
        this.telnumber = telnumber;
        this.pwd = pwd;
        TimeStamp = timeStamp;
        Signature = signature;
        this.smalliconurl = smalliconurl;
        this.text = text;
        this.msgtype = msgtype;
        this.media_ids = media_ids;
        this.name = name;
        this.shareurl = shareurl;
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location_name = location_name;
        this.visible_type = visible_type;
        this.visible_scope = visible_scope;
        this.invisible_scope = invisible_scope;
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

    public List<MediaInfo> getMedia_ids() {
        return media_ids;
    }

    public void setMedia_ids(List<MediaInfo> media_ids) {
        this.media_ids = media_ids;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the shareurl
     */
    public String getShareurl() {
        return shareurl;
    }

    /**
     * @param shareurl
     *            the shareurl to set
     */
    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the latitude
     */
    public float getLatitude() {
        return latitude;
    }

    /**
     * @param latitude
     *            the latitude to set
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    /**
     * @return the longitude
     */
    public float getLongitude() {
        return longitude;
    }

    /**
     * @param longitude
     *            the longitude to set
     */
    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    /**
     * @return the location_name
     */
    public String getLocation_name() {
        return location_name;
    }

    /**
     * @param location_name
     *            the location_name to set
     */
    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    /**
     * @return the visible_type
     */
    public String getVisible_type() {
        return visible_type;
    }

    /**
     * @param visible_type
     *            the visible_type to set
     */
    public void setVisible_type(String visible_type) {
        this.visible_type = visible_type;
    }

    /**
     * @return the visible_scope
     */
    public VisiableScopeInfo getVisible_scope() {
        return visible_scope;
    }

    /**
     * @param visible_scope
     *            the visible_scope to set
     */
    public void setVisible_scope(VisiableScopeInfo visible_scope) {
        this.visible_scope = visible_scope;
    }

    /**
     * @return the invisible_scope
     */
    public VisiableScopeInfo getInvisible_scope() {
        return invisible_scope;
    }

    /**
     * @param invisible_scope
     *            the invisible_scope to set
     */
    public void setInvisible_scope(VisiableScopeInfo invisible_scope) {
        this.invisible_scope = invisible_scope;
    }

    @Override
    public String toString() {
        return "PublishReqe [userid=" + getUserid() + ", telnumber="
                + getTelnumber() + ", pwd=" + getPwd() + ", TimeStamp="
                + getTimeStamp() + ", Signature=" + getSignature()
                + ", msgtype=" + msgtype + ", text=" + getText()
                + ", media_ids=" + media_ids + ", name=" + name
                + ", smalliconurl=" + getSmalliconurl() + ", shareurl="
                + shareurl + ", title=" + title + ", latitude=" + latitude
                + ", longitude=" + longitude + ", location_name="
                + location_name + ", visible_type=" + visible_type
                + ", visible_scope=" + visible_scope
                + ", invisible_scope=" + invisible_scope + "]";

    }

    @Override
    public void parse(JSONObject data) throws JSONException {

    }

    /**
     * Adds keys to the caller's object, overwriting keys of the same name; required keys go in
     * first and optional ones only when they hold a value.
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("userid", getUserid());
        jsonObject.put("telnumber", getTelnumber());
        jsonObject.put("pwd", getPwd());
        jsonObject.put("TimeStamp", getTimeStamp());
        jsonObject.put("Signature", getSignature());
        jsonObject.put("msgtype", msgtype);
        // Both null and "" text leave the key out.
        if (!TextUtils.isEmpty(getText())) {
            jsonObject.put("text", getText());
        }
        // A null or empty list leaves media_ids out rather than sending an empty array; each
        // object takes its index from getMediaIndex, not its list position, so items with indexes
        // 2 and 0 are sent in list order carrying 2 and 0.
        if (media_ids != null && media_ids.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < media_ids.size(); i++) {
                JSONObject mediaObject = new JSONObject();
                // A null element in the list throws NullPointerException here and stops toJson.
                mediaObject.put("index", media_ids.get(i).getMediaIndex());
                // A null mediaUrl or mediaSmallUrl leaves that key out of the item object, because
                // putting null removes the mapping.
                mediaObject.put("mediaUrl", media_ids.get(i).getMediaURL());
                mediaObject.put("mediaSmallUrl", media_ids.get(i)
                        .getMediaSmallURL());
                array.put(mediaObject);
            }
            jsonObject.put("media_ids", array);
        }
        jsonObject.put("name", name);

        if (!TextUtils.isEmpty(getSmalliconurl())) {
            jsonObject.put("smalliconurl", getSmalliconurl());
        }

        if (!TextUtils.isEmpty(shareurl)) {
            jsonObject.put("shareurl", shareurl);
        }

        if (!TextUtils.isEmpty(title)) {
            jsonObject.put("title", title);
        }

        // Only values above zero are sent, so 0 and any negative value such as -33.9 are left out;
        // the float is widened to double on put, so 39.9f is written as about 39.900001525878906.
        if (latitude > 0) {
            jsonObject.put("latitude", latitude);
        }

        if (longitude > 0) {
            jsonObject.put("longitude", longitude);
        }

        if (!TextUtils.isEmpty(location_name)) {
            jsonObject.put("location_name", location_name);
        }

        // Sent even when empty; only a null value drops the key.
        jsonObject.put("visible_type", visible_type);

        // A non-null scope always yields a visible_scope object, which stays empty when both its
        // id strings are empty.
        if (visible_scope != null) {
            JSONObject scopeObject = new JSONObject();
            if (!TextUtils.isEmpty(visible_scope.getCircleid())) {
                // String.split on "," keeps spaces and inner empty parts, so "c1, c2,,c3" gives
                // "c1", " c2", "" and "c3", while trailing empty parts are dropped, so "c1," gives
                // just "c1".
                String[] circleids = visible_scope.getCircleid().split(",");
                JSONArray array = new JSONArray();
                for (String circleid : circleids) {
                    array.put(circleid);
                }
                scopeObject.put("circleid", array);
            }

            if (!TextUtils.isEmpty(visible_scope.getUserid())) {
                String[] userids = visible_scope.getUserid().split(",");
                JSONArray array = new JSONArray();
                for (String userid : userids) {
                    array.put(userid);
                }
                scopeObject.put("userid", array);
            }
            jsonObject.put("visible_scope", scopeObject);
        }

        // Built the same way as visible_scope, with the same split behaviour, under the
        // invisible_scope key.
        if (invisible_scope != null) {
            JSONObject scopeObject = new JSONObject();
            if (!TextUtils.isEmpty(invisible_scope.getCircleid())) {
                String[] circleids = invisible_scope.getCircleid().split(",");
                JSONArray array = new JSONArray();
                for (String circleid : circleids) {
                    array.put(circleid);
                }
                scopeObject.put("circleid", array);
            }

            if (!TextUtils.isEmpty(invisible_scope.getUserid())) {
                String[] userids = invisible_scope.getUserid().split(",");
                JSONArray array = new JSONArray();
                for (String userid : userids) {
                    array.put(userid);
                }
                scopeObject.put("userid", array);
            }
            jsonObject.put("invisible_scope", scopeObject);
        }

    }

}
