/*
 * Turns a JSON reply carrying a list of posts into MsgDetailResp objects held in msgList. parse
 * copies the shared result, text and errno fields and the isintrup value, then walks msgList,
 * filling one MsgDetailResp per entry through its setters together with its nested lists of
 * LaudDetailInfo, MediaInfo and CommentDetailInfo. Every key is optional: a missing key leaves the
 * matching field at its default. A value that org.json cannot read as the requested type throws
 * JSONException out of parse, and posts already added stay in msgList.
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

/**
 * 加载动态列表的响应对象
 * 
 */
public class LoadFCResp extends PublicColumnRespBase {

	/**
	 * Raw string copied from the reply's isintrup key; stays null when that key is absent.
	 */
	private String isintrup;
	
	/**
	 * Starts as an empty list so parse can append to it directly. parse adds to whatever is
	 * already here and never clears it, so parsing two replies into one instance keeps the posts
	 * of both.
	 */
	private List<MsgDetailResp> msgList = new ArrayList<MsgDetailResp>();

	public String getIsintrup() {
		return isintrup;
	}

	public void setIsintrup(String isintrup) {
		this.isintrup = isintrup;
	}

	public List<MsgDetailResp> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<MsgDetailResp> msgList) {
		this.msgList = msgList;
	}

	@Override
	public String toString() {
		// Dereferences msgList, so it must not have been set to null through setMsgList.
		return "LoadFCResp [isintrup=" + isintrup + ", msgList="
				+ msgList.toString() + ", result=" + result + ", text=" + text
				+ ", errno=" + errno + "]";
	}


	@Override
	public void parse(JSONObject data) throws JSONException {
		// The common reply fields go to the inherited setters; this top-level text is the reply's
		// message, kept apart from each post's own text below.
		if (data.has("result")) {
			String result = data.getString("result");
			this.setResult(result);
		}

		if (data.has("text")) {
			String text = data.getString("text");
			this.setText(text);
		}

		if (data.has("errno")) {
			String errno = data.getString("errno");
			this.setErrno(errno);
		}
		
		if (data.has("isintrup")) {
			String isintrup = data.getString("isintrup");
			this.setIsintrup(isintrup);
		}

		// An absent or empty array leaves msgList as it was.
		if (data.has("msgList")) {
			JSONArray msgLisJsonArray = data
					.getJSONArray("msgList");

			if (msgLisJsonArray != null && msgLisJsonArray.length() > 0) {

				for (int i = 0; i < msgLisJsonArray.length(); i++) {

					JSONObject msgDetailObject = msgLisJsonArray
							.getJSONObject(i);

					if (msgDetailObject != null) {
						// Each entry becomes one new MsgDetailResp filled through setters;
						// MsgDetailResp.parse is not used here.
						MsgDetailResp msgDetail = new MsgDetailResp();

						if (msgDetailObject.has("msgid")) {
							String msgid = msgDetailObject.getString("msgid");
							msgDetail.setMsgid(msgid);
						}
						
						// The field is a boxed Long, so a post without msgts keeps a null
						// timestamp rather than 0.
						if (msgDetailObject.has("msgts")) {
							Long msgts = msgDetailObject.getLong("msgts");
							msgDetail.setMsgts(msgts);
						}

						if (msgDetailObject.has("msgtype")) {
							String msgtype = msgDetailObject
									.getString("msgtype");
							msgDetail.setMsgtype(msgtype);
						}

						if (msgDetailObject.has("name")) {
							String name = msgDetailObject.getString("name");
							msgDetail.setName(name);
						}

						if (msgDetailObject.has("smalliconurl")) {
							String smalliconurl = msgDetailObject
									.getString("smalliconurl");
							msgDetail.setSmalliconurl(smalliconurl);
						}

						if (msgDetailObject.has("userid")) {
							String userid = msgDetailObject.getString("userid");
							msgDetail.setUserid(userid);
						}

						if (msgDetailObject.has("title")) {
							String title = msgDetailObject.getString("title");
							msgDetail.setTitle(title);
						}

						if (msgDetailObject.has("shareurl")) {
							String shareurl = msgDetailObject
									.getString("shareurl");
							msgDetail.setShareurl(shareurl);
						}

						if (msgDetailObject.has("location_name")) {
							String location_name = msgDetailObject
									.getString("location_name");
							msgDetail.setLocation_name(location_name);
						}
						
						if (msgDetailObject.has("visible_circleidlist")) {
							String visible_circleidlist = msgDetailObject
									.getString("visible_circleidlist");
							msgDetail.setVisible_circleidlist(visible_circleidlist);
						}
						
						if(msgDetailObject.has("visible_type")){
							// visible_type is read as an int and stored as its decimal string, so
							// 2 in the JSON becomes "2".
							String visible_type=String.valueOf(msgDetailObject.getInt("visible_type"));
							msgDetail.setVisible_type(visible_type);						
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

						// A post's own text goes to textContent, not to the inherited text field
						// that holds the reply's message.
						if (msgDetailObject.has("text")) {
							String text = msgDetailObject
									.getString("text");
							msgDetail.setTextContent(text);
						}

						// The double is narrowed to float, keeping about seven significant digits,
						// so 31.2304567 is stored as roughly 31.230457.
						if (msgDetailObject.has("latitude")) {
							float latitude = (float) msgDetailObject
									.getDouble("latitude");
							msgDetail.setLatitude(latitude);
						}

						if (msgDetailObject.has("longitude")) {
							float longitude = (float) msgDetailObject
									.getDouble("longitude");
							msgDetail.setLongitude(longitude);
						}

						// pageview is a primitive int, so it stays 0 when the key is absent.
						if (msgDetailObject.has("pageview")) {
							int pageview = msgDetailObject.getInt("pageview");
							msgDetail.setPageview(pageview);
						}

						// The post's laud list is only set when this key exists: a post without
						// laudList keeps a null list, while an empty array gives an empty list.
						// The same holds for picList and commentList below.
						if (msgDetailObject.has("laudList")) {
							
							JSONArray jsonArray = msgDetailObject
									.getJSONArray("laudList");

							if (jsonArray != null) {
								
								List<LaudDetailInfo> laudList = new ArrayList<LaudDetailInfo>();
								for (int j = 0; j < jsonArray.length(); j++) {

									JSONObject landObject = jsonArray
											.getJSONObject(j);

									if (landObject != null) {
										LaudDetailInfo laudInfo = new LaudDetailInfo();

										// Unlike pictures and comments, each laud takes msgid from
										// its own object rather than from the enclosing post.
										if (landObject.has("msgid")) {
											String msgid = landObject
													.getString("msgid");
											laudInfo.setMsgID(msgid);
										}

										if (landObject.has("name")) {
											String name = landObject
													.getString("name");
											laudInfo.setLaudName(name);
										}

										if (landObject.has("userid")) {
											String userid = landObject
													.getString("userid");
											laudInfo.setLaudUserID(userid);
										}

										if (landObject.has("laudid")) {
											String laudid = landObject
													.getString("laudid");
											laudInfo.setLaudID(laudid);
										}

										if (landObject.has("smalliconurl")) {
											String smalliconurl = landObject
													.getString("smalliconurl");
											laudInfo.setLaudSmallIconURL(smalliconurl);
										}

										if (landObject.has("cmtts")) {
											Long cmtts = landObject
													.getLong("cmtts");
											laudInfo.setLaudCmtts(cmtts);
										}

										laudList.add(laudInfo);
									}
								}
								
								msgDetail.setLaudList(laudList);
							}
						}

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

										// A missing index falls back to the array position, so the
										// third picture without an index gets 2.
										if (picObject.has("index")) {
											int index = picObject.getInt("index");
											picInfo.setMediaIndex(index);
										}else{
											picInfo.setMediaIndex(j);
										}

										if (picObject.has("picsmallurl")) {
											String picsmallurl = picObject.getString("picsmallurl");
											picInfo.setMediaSmallURL(picsmallurl);
										}

										if (picObject.has("picurl")) {
											String picurl = picObject
													.getString("picurl");
											picInfo.setMediaURL(picurl);
										}
										
										// Timestamp, msgid and userid come from the enclosing post
										// object, not from the picture, so all pictures in a post
										// share them; each is read from the JSON again for every
										// picture.
										if(msgDetailObject.has("msgts")){
											Long msgts = msgDetailObject.getLong("msgts");
											picInfo.setTimeStamp(msgts);									
										}
										
										if(msgDetailObject.has("msgid")){
											String msgid = msgDetailObject.getString("msgid");
											picInfo.setMsgID(msgid);									
										}
										
										if(msgDetailObject.has("userid")){
											String userid = msgDetailObject.getString("userid");
											picInfo.setUserID(userid);						
										}
										
										// Every picture gets the same fixed buzType and status,
										// whatever the JSON holds.
										picInfo.setBuzType(1);
										picInfo.setStatus(0);
										
										picList.add(picInfo);
									}
								}

								msgDetail.setPicList(picList);
							}
						}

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

										// Each comment takes msgid from the enclosing post; any
										// msgid inside the comment object is not read.
										if(msgDetailObject.has("msgid")){
											String msgid = msgDetailObject.getString("msgid");
										    commentInfo.setMsgID(msgid);
										}
										
										if (commentObject.has("commentid")) {
											String commentid = commentObject
													.getString("commentid");
											commentInfo.setCommentID(commentid);
										}

										if (commentObject.has("userid")) {
											String userid = commentObject
													.getString("userid");
											commentInfo.setCommentUserID(userid);
										}

										if (commentObject.has("name")) {
											String name = commentObject
													.getString("name");
											commentInfo.setCommentName(name);
										}

										if (commentObject.has("replycommentid")) {
											String replycommentid = commentObject
													.getString("replycommentid");
											commentInfo.setReplyCommentID(replycommentid);
										}

										if (commentObject.has("smalliconurl")) {
											String smalliconurl = commentObject
													.getString("smalliconurl");
											commentInfo.setCommentSmallIconURL(smalliconurl);
										}

										if (commentObject.has("text")) {
											String text = commentObject
													.getString("text");
											commentInfo.setCommentText(text);
										}

										if (commentObject.has("replyuserid")) {
											String replyuserid = commentObject
													.getString("replyuserid");
											commentInfo.setReplyUserID(replyuserid);
										}

										if (commentObject.has("replyname")) {
											String replyname = commentObject
													.getString("replyname");
											commentInfo.setReplyName(replyname);
										}

										if (commentObject.has("cmtts")) {
											Long cmtts = commentObject
													.getLong("cmtts");
											commentInfo.setCommentCmtts(cmtts);
										}

										commentList.add(commentInfo);
									}
								}
								
								msgDetail.setCommentList(commentList);
							}
						}

						// The post is appended only after all its nested lists are built, so an
						// exception partway through drops this post but keeps the earlier ones.
						msgList.add(msgDetail);
					}
				}
			}
		}
	}

	/**
	 * Leaves the passed object unchanged.
	 */
	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {

	}
}
