/*
 * Request body for replying to a comment. It extends the comment request with the id of the
 * comment being replied to, that comment's author id and an optional author name. A caller fills
 * it through the full constructor or the setters, then toJson writes every field into a JSON
 * object under RequestPublicColumnItems keys.
 */
package com.velroro.circle.beans.httpentity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velroro.circle.beans.httpentity.base.RequestPublicColumnItems;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复评论的请求体
 */
public class ReplyCommentReqe extends CommentReqe implements JSONUtil.JsonParsable{

	@NonNull
	private String replycommentid;//被回复的评论
	@NonNull
	private String replyuserid;//被回复用户
	private String replyname;//被回复用户的姓名

	public ReplyCommentReqe(){

	}

	/**
	 * All twelve parameters are Strings, so passing them in the wrong order compiles silently;
	 * note that msgid and the two reply ids come before telnumber, and replyname sits between name
	 * and smalliconurl.
	 */
	public ReplyCommentReqe(String userid, String msgid, String replycommentid, String replyuserid,
	        String telnumber, String pwd, String timeStamp, String signature, String text,
	        String name, String replyname, String smalliconurl){
		this.userid = userid;
		this.telnumber = telnumber;
		this.pwd = pwd;
		// TimeStamp and Signature are inherited fields with capitalised names, assigned directly
		// like userid and the others above.
		TimeStamp = timeStamp;
		Signature = signature;
		this.smalliconurl = smalliconurl;
		this.text = text;
		this.name = name;

		this.msgid = msgid;
		this.replycommentid = replycommentid;
		this.replyuserid = replyuserid;
		this.replyname = replyname;
	}

	public String getReplycommentid() {
		return replycommentid;
	}
	public void setReplycommentid(String replycommentid) {
		this.replycommentid = replycommentid;
	}
	public String getReplyuserid() {
		return replyuserid;
	}
	public void setReplyuserid(String replyuserid) {
		this.replyuserid = replyuserid;
	}
	public String getReplyname() {
		return replyname;
	}
	public void setReplyname(String replyname) {
		this.replyname = replyname;
	}
	@NonNull
	@Override
	public void setText(String text) {
		super.setText(text);
	}

	@Override
	public String toString() {
		return "ReplyCommentReqe [userid=" + getUserid() + ", msgid=" + getMsgid()
				+ ", replycommentid=" + replycommentid + ", replyuserid="
				+ replyuserid + ", telnumber=" + getTelnumber() + ", pwd=" + getPwd()
				+ ", TimeStamp=" + getTimeStamp() + ", Signature=" + getSignature()
				+ ", text=" + getText() + ", name=" + getName() + ", replyname="
				+ replyname + ", smalliconurl=" + getSmalliconurl() + "]";
	}

	@Override
	public void parse(JSONObject data) throws JSONException {

	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {
		// org.json's put removes the key when the value is null, so any of these unset fields is
		// simply absent from the body rather than sent as null.
		jsonObject.put(RequestPublicColumnItems.MSGID, this.getMsgid());
		jsonObject.put(RequestPublicColumnItems.USERID, this.getUserid());
		jsonObject.put(RequestPublicColumnItems.TELNUMBER, this.getTelnumber());
		jsonObject.put(RequestPublicColumnItems.PWD, this.getPwd());
		jsonObject.put(RequestPublicColumnItems.TIMESTAMP, this.getTimeStamp());
		jsonObject.put(RequestPublicColumnItems.SIGNATURE, this.getSignature());
		jsonObject.put(RequestPublicColumnItems.TEXT, this.getText());
		// TextUtils.isEmpty treats both null and "" as empty, so name and smalliconurl are left
		// out entirely in those cases.
		if(!TextUtils.isEmpty(this.getName()))	jsonObject.put(RequestPublicColumnItems.NAME, this.getName());
		if(!TextUtils.isEmpty(this.getSmalliconurl()))	jsonObject.put(RequestPublicColumnItems.SMALLICONURL, this.getSmalliconurl());
		// The reply target ids are always put, unlike replyname below, which is written only when
		// non-empty.
		jsonObject.put(RequestPublicColumnItems.REPLYCOMMENTID, replycommentid);
		jsonObject.put(RequestPublicColumnItems.REPLYUSERID, replyuserid);
		if(!TextUtils.isEmpty(replyname))	jsonObject.put(RequestPublicColumnItems.REPLYNAME, replyname);
	}
}
