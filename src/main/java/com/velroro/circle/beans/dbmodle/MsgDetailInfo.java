/*
 * Holds one posted message with its author, text, location, visibility and status fields, plus
 * three lists of media, comments and lauds. It also converts the scalar fields to and from a
 * JSONObject with upper-case keys. parse builds a new instance from JSON and toJson writes a given
 * instance out; both cover the same twenty-one scalar keys, and neither touches the three lists.
 * Those lists are filled only through their setters or the add and remove helpers. The helpers
 * create a list lazily when it is null, so they can be used on a freshly parsed object.
 */
package com.velroro.circle.beans.dbmodle;

import com.velroro.core.db.modle.BaseDBModle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetailInfo extends BaseDBModle implements Serializable,Cloneable {


    private static final long serialVersionUID = 1L;
    /**
     * Possible values for the status field. The field comment names only 0 (success) and 1 (failed
     * while publishing), and nothing in this class checks that status stays within 0 to 4.
     */
    public static final int STATE_PUBLISHING_SUCCESS = 0;
    public static final int STATE_PUBLISHING_FALSE = 1;
    public static final int STATE_PUBLISH_OFF = 2;
    public static final int STATE_PUBLISHING = 3;
    public static final int STATE_PUBLISH_NORMAL =4;
    private String msgID; // 新鲜事ID
    private String msgType; // 新鲜事的类型 
    private long msgTs;// 新鲜事时间戳
    private String userID; // 发新鲜事的USERID
    private String name; // 发表动态的用户或组织或电话本联系人的姓名
    private String smallIconURL; // 发表动态的用户或组织的等身小头像样
    private String title; // 文章或通告的标题
    private String shareURL; // 分享的超链接
    private String footNote; // 脚注
    private String text; // 文字内容
    private float latitude; // 纬度
    private float longitude; // 经度
    private String locationName; // 地点名称
    private int pageview; // 事件浏览次数
    private String isSupport;//是否点赞过
    private String visibleType; // 可见性
    private String visibleCircleID; // 仅这些圈子可见
    private String visibleUserID; // 仅这些人可见
    private String invisibleCircleID; // 不可见圈子
    private String invisibleUserID; // 仅这些人不可见
    private int status; //新鲜事状态：0成功，1发布时失败
    /**
     * These three lists exist only in memory here: parse, toJson and toString all leave them out,
     * so a JSON round trip drops them. They stay null until a setter or an add or remove helper
     * runs.
     */
    private ArrayList<MediaInfo> picList;
    private ArrayList<CommentDetailInfo> commentInfo;
    private ArrayList<LaudDetailInfo> laudList;



    public ArrayList<MediaInfo> getPicList() {
        return picList;
    }

    public void setPicList(ArrayList<MediaInfo> picList) {
        this.picList = picList;
    }

    public ArrayList<CommentDetailInfo> getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(ArrayList<CommentDetailInfo> commentInfo) {
        this.commentInfo = commentInfo;
    }

    public ArrayList<LaudDetailInfo> getLaudList() {
        return laudList;
    }

    public void setLaudList(ArrayList<LaudDetailInfo> laudList) {
        this.laudList = laudList;
    }

    public String getMsgID() {
        return msgID;
    }
    public void setMsgID(String msgid) {
        this.msgID = msgid;
    }
    public String getMsgType() {
        return msgType;
    }
    public void setMsgType(String msgtype) {
        this.msgType = msgtype;
    }
    public long getMsgTs() {
        return msgTs;
    }
    public void setMsgTs(long msgts) {
        this.msgTs = msgts;
    }
    public String getUserID() {
        return userID;
    }
    public void setUserID(String userid) {
        this.userID = userid;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getSmallIconURL() {
        return smallIconURL;
    }
    public void setSmallIconURL(String smalliconurl) {
        this.smallIconURL = smalliconurl;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getShareURL() {
        return shareURL;
    }
    public void setShareURL(String shareurl) {
        this.shareURL = shareurl;
    }
    public String getFootNote() {
        return footNote;
    }
    public void setFootNote(String footnote) {
        this.footNote = footnote;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public float getLatitude() {
        return latitude;
    }
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }
    public float getLongitude() {
        return longitude;
    }
    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
    public String getLocationName() {
        return locationName;
    }
    public void setLocationName(String location_name) {
        this.locationName = location_name;
    }
    public int getPageview() {
        return pageview;
    }
    public void setPageview(int pageview) {
        this.pageview = pageview;
    }
    public String getIsSupport() {
		return isSupport;
	}
	public void setIsSupport(String isSupport) {
		this.isSupport = isSupport;
	}
	public String getVisibleType() {
        return visibleType;
    }
    public void setVisibleType(String visible_type) {
        this.visibleType = visible_type;
    }
    public String getVisibleCircleID() {
        return visibleCircleID;
    }
    public void setVisibleCircleID(String visible_circleid) {
        this.visibleCircleID = visible_circleid;
    }
    public String getVisibleUserID() {
        return visibleUserID;
    }
    public void setVisibleUserID(String visible_userid) {
        this.visibleUserID = visible_userid;
    }
    public String getInvisibleCircleID() {
        return invisibleCircleID;
    }
    public void setInvisibleCircleID(String invisible_circleid) {
        this.invisibleCircleID = invisible_circleid;
    }
    public String getInvisibleUserID() {
        return invisibleUserID;
    }
    public void setInvisibleUserID(String invisible_userid) {
        this.invisibleUserID = invisible_userid;
    }
    public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
    /**
     * Creates the list on first use. If a comment equal to the argument (by
     * CommentDetailInfo.equals) is already present, the first equal entry is removed and the new
     * object is appended, which replaces the old data and moves it to the end. For example, [A, B,
     * C] plus B2 equal to B gives [A, C, B2]. Otherwise the comment is simply appended.
     */
    public void addCommentInfo(CommentDetailInfo comment){
        if(commentInfo==null)
            commentInfo = new ArrayList<CommentDetailInfo>();
        if(commentInfo.contains(comment)){
            commentInfo.remove(comment);
            commentInfo.add(comment);
        }else{
            commentInfo.add(comment);
        }
    }
    /**
     * Unlike the laud removers, this leaves a null list as null. remove drops only the first
     * element equal to the argument.
     */
    public void removeCommentInfo(CommentDetailInfo comment){
        if(commentInfo==null)
            return;
        if(commentInfo.contains(comment)){
            commentInfo.remove(comment);
        }
    }
    /**按commentid删除评论**/
    public void removeCommentInfo(String commentid){
        if(commentInfo==null)
            return;
        // Walks an Iterator and calls iterator.remove, so every comment with a matching ID is
        // dropped without a ConcurrentModificationException. Calling remove on the list inside a
        // for-each loop would throw.
        Iterator<CommentDetailInfo> iterator = commentInfo.iterator();
        while(iterator.hasNext()){
            CommentDetailInfo element = iterator.next();
            if(element.getCommentID().equals(commentid)){
                iterator.remove();
            }
        }
    }
    /**按userid删除赞**/
    public void removeLaudInfo(String userid){
        // A null list is replaced with an empty one before searching. After this call getLaudList
        // returns an empty list rather than null, even when nothing matched.
        if(laudList==null){
            laudList = new ArrayList<LaudDetailInfo>();
        }
        // Removes every laud whose user ID equals userid, not only the first, through
        // iterator.remove.
        Iterator<LaudDetailInfo> iterator = laudList.iterator();
        while(iterator.hasNext()){
            LaudDetailInfo element = iterator.next();
            if(element.getLaudUserID().equals(userid)){
                iterator.remove();
            }
        }
    }
    /**删除赞**/
    public void removeLaudInfo(LaudDetailInfo laudInfo){
        // Creates an empty list the same way as the user ID variant, then removes only the first
        // laud equal to laudInfo.
        if(laudList==null){
            laudList = new ArrayList<LaudDetailInfo>();
        }
        if(laudList.contains(laudInfo)){
            laudList.remove(laudInfo);
        }
    }
    /**
     * Works like addCommentInfo: a laud equal to the argument that is already listed is replaced
     * and moved to the end. While only this method adds lauds, the list holds at most one entry
     * per equal laud.
     */
    public void addLaudInfo(LaudDetailInfo laudInfo){
        if(laudList == null){
            laudList = new ArrayList<LaudDetailInfo>();
        }
        if(laudList.contains(laudInfo)){
            laudList.remove(laudInfo);
            laudList.add(laudInfo);
        }else{
            laudList.add(laudInfo);
        }
    }
    @Override
    public String toString() {
        // Prints the scalar fields only; the three lists are left out. The labels are lower-case
        // and some use underscores, so they do not match the JSON keys.
        return "MsgDetailInfo [msgid=" + msgID + ", msgtype=" + msgType
                + ", msgts=" + msgTs + ", userid=" + userID + ", name=" + name
                + ", smalliconurl=" + smallIconURL + ", title=" + title + ", shareurl="
                + shareURL + ", footnote=" + footNote + ", text=" + text + ", latitude="
                + latitude + ", longitude=" + longitude + ", location_name=" + locationName
                + ", pageview=" + pageview + ", isSupport="+isSupport + ", visible_type=" + visibleType
                + ", visible_circleid=" + visibleCircleID + ", visible_userid=" + visibleUserID
                + ", invisible_circleid=" + invisibleCircleID
                + ", invisible_userid=" + invisibleUserID + ", status="
                + status + "]";
    }
	@Override
	public BaseDBModle parse(JSONObject data) throws JSONException {
		
		// Fills a new instance, not this one, and returns it, so the receiver only serves to reach
		// the parser. Each key is read only when present, and absent keys keep Java defaults: null
		// for strings, 0 for the numbers. A record without STATUS therefore reads as 0, which
		// equals STATE_PUBLISHING_SUCCESS.
		MsgDetailInfo baseDBModle = new MsgDetailInfo();
			if(data.has("MSGID"))
			baseDBModle.setMsgID(data.getString("MSGID"));
			if(data.has("MSGTYPE"))
			baseDBModle.setMsgType(data.getString("MSGTYPE"));
			if(data.has("MSGTS"))
			baseDBModle.setMsgTs(data.getLong("MSGTS"));
			if(data.has("USERID"))
			baseDBModle.setUserID(data.getString("USERID"));
			if(data.has("NAME"))
			baseDBModle.setName(data.getString("NAME"));
			if(data.has("SMALLICONURL"))
			baseDBModle.setSmallIconURL(data.getString("SMALLICONURL"));
			if(data.has("TITLE"))
			baseDBModle.setTitle(data.getString("TITLE"));
			if(data.has("SHAREURL"))
			baseDBModle.setShareURL(data.getString("SHAREURL"));
			if(data.has("FOOTNOTE"))
			baseDBModle.setFootNote(data.getString("FOOTNOTE"));
			if(data.has("TEXT"))
			baseDBModle.setText(data.getString("TEXT"));
			// Each coordinate is read as a double and narrowed to float, which keeps about seven
			// significant digits. For example, 116.3974123 is stored as roughly 116.39741.
			if(data.has("LATITUDE"))
			baseDBModle.setLatitude((float) data.getDouble("LATITUDE"));
			if(data.has("LONGITUDE"))
			baseDBModle.setLongitude((float) data.getDouble("LONGITUDE"));
			if(data.has("LOCATIONNAME"))
			baseDBModle.setLocationName(data.getString("LOCATIONNAME"));
			if(data.has("PAGEVIEW"))
			baseDBModle.setPageview(data.getInt("PAGEVIEW"));
			if(data.has("ISSUPPORT"))
			baseDBModle.setIsSupport(data.getString("ISSUPPORT"));
			if(data.has("VISIBLETYPE"))
			baseDBModle.setVisibleType(data.getString("VISIBLETYPE"));
			if(data.has("VISIBLECIRCLEID"))
			baseDBModle.setVisibleCircleID(data.getString("VISIBLECIRCLEID"));
			if(data.has("VISIBLEUSERID"))
			baseDBModle.setVisibleUserID(data.getString("VISIBLEUSERID"));
			if(data.has("INVISIBLECIRCLEID"))
			baseDBModle.setInvisibleCircleID(data.getString("INVISIBLECIRCLEID"));
			if(data.has("INVISIBLEUSERID"))
			baseDBModle.setInvisibleUserID(data.getString("INVISIBLEUSERID"));
			if(data.has("STATUS"))
			baseDBModle.setStatus(data.getInt("STATUS"));

		return baseDBModle;
	}
	@Override
	public MsgDetailInfo clone() {
		// The copy comes from super.clone(). If that throws CloneNotSupportedException, the catch
		// only prints the stack trace and null is returned, so callers must handle a null result.
		MsgDetailInfo copy = null;  
        try {  
            copy = (MsgDetailInfo) super.clone();  
        } catch (CloneNotSupportedException e) {  
            e.printStackTrace();  
        }  
        return copy; 
	}
	@Override
	public JSONObject toJson(BaseDBModle modle) throws JSONException {
		// The argument, not this, is serialized. It must be a MsgDetailInfo, or the cast throws
		// ClassCastException.
		MsgDetailInfo msgDetailInfo = (MsgDetailInfo)modle;
		JSONObject jsonObject = new JSONObject();
		// With org.json, putting a null value removes the key instead of storing JSON null. Null
		// strings are therefore absent from the output, and parse, which checks has, leaves them
		// null again. Primitive fields are always written.
		jsonObject.put("MSGID", msgDetailInfo.getMsgID());
		jsonObject.put("MSGTYPE", msgDetailInfo.getMsgType());
		jsonObject.put("MSGTS", msgDetailInfo.getMsgTs());
		jsonObject.put("USERID", msgDetailInfo.getUserID());
		jsonObject.put("NAME", msgDetailInfo.getName());
		jsonObject.put("SMALLICONURL", msgDetailInfo.getSmallIconURL());
		jsonObject.put("TITLE", msgDetailInfo.getTitle());
		jsonObject.put("SHAREURL", msgDetailInfo.getShareURL());
		jsonObject.put("FOOTNOTE", msgDetailInfo.getFootNote());
		jsonObject.put("TEXT", msgDetailInfo.getText());
		// The float widens to double when stored, so digits lost in parse are not restored. The
		// written number may show extra digits from the float's binary value.
		jsonObject.put("LATITUDE", msgDetailInfo.getLatitude());
		jsonObject.put("LONGITUDE", msgDetailInfo.getLongitude());
		jsonObject.put("LOCATIONNAME", msgDetailInfo.getLocationName());
		jsonObject.put("PAGEVIEW", msgDetailInfo.getPageview());
		jsonObject.put("ISSUPPORT", msgDetailInfo.getIsSupport());
		jsonObject.put("VISIBLETYPE", msgDetailInfo.getVisibleType());
		jsonObject.put("VISIBLECIRCLEID", msgDetailInfo.getVisibleCircleID());
		jsonObject.put("VISIBLEUSERID", msgDetailInfo.getVisibleUserID());
		jsonObject.put("INVISIBLECIRCLEID", msgDetailInfo.getInvisibleCircleID());
		jsonObject.put("INVISIBLEUSERID", msgDetailInfo.getInvisibleUserID());
		jsonObject.put("STATUS", msgDetailInfo.getStatus());

		return jsonObject;
	}
}
