/*
 * Holds one post with its lauds, pictures and comments, filled in one of two ways. LoadFCResp
 * creates instances and calls the setters for each entry of its list, while parse reads a whole
 * reply whose post sits under a msgDetail object. parse first copies result, text and errno into
 * the inherited fields, then reads each optional key of msgDetail, then builds the three nested
 * lists. Absent keys leave fields at their defaults. A value org.json cannot convert throws
 * JSONException out of parse, with the fields read so far already set.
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
 * 动态详情的响应对象
 * 
 *  
 */
public class MsgDetailResp extends PublicColumnRespBase {

	/**
	 * Returned by both getMsgID and getMsgid.
	 */
	private String msgid;

	private String userid;

	private String name;

	private String msgtype;

	private String title;

	private String smalliconurl;
	
	private String shareurl;
	
	private String location_name;

	private String isSupport;
	
	private String footnote;
	
	/**
	 * The post's own text; the inherited text field holds the reply's message instead.
	 */
	private String textContent;

	/**
	 * A float, so coordinates that arrive from JSON as doubles lose precision beyond about seven
	 * significant digits.
	 */
	private float latitude;

	private float longitude;

	/**
	 * A primitive, so it reads 0 both when the server sends 0 and when the key is missing.
	 */
	private int pageview;

	/**
	 * Boxed, so null means no msgts was received.
	 */
	private Long msgts;
	
	private String visible_circleidlist;
	
	/**
	 * Holds the decimal string of an integer from the JSON, such as "1" for 1.
	 */
	private String visible_type;
	
	
	/**
	 * The three lists start null and are only created by parse when their key is present, so
	 * callers must allow for null as well as for an empty list.
	 */
	private List<MediaInfo> picList;

	private List<LaudDetailInfo> laudList;
	
	private List<CommentDetailInfo> commentList;


	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSmalliconurl() {
		return smalliconurl;
	}

	public void setSmalliconurl(String smalliconurl) {
		this.smalliconurl = smalliconurl;
	}

	/**
	 * Same value as getMsgid; both names return msgid.
	 */
	public String getMsgID() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getLocation_name() {
		return location_name;
	}

	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}

	public String getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(String isSupport) {
		this.isSupport = isSupport;
	}

	public String getFootnote() {
		return footnote;
	}

	public void setFootnote(String footnote) {
		this.footnote = footnote;
	}

	
	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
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

	public int getPageview() {
		return pageview;
	}

	public void setPageview(int pageview) {
		this.pageview = pageview;
	}

	public Long getMsgts() {
		return msgts;
	}

	public void setMsgts(Long msgts) {
		this.msgts = msgts;
	}

	
	public List<MediaInfo> getPicList() {
		return picList;
	}

	public void setPicList(List<MediaInfo> picList) {
		this.picList = picList;
	}

	public List<LaudDetailInfo> getLaudList() {
		return laudList;
	}

	public void setLaudList(List<LaudDetailInfo> laudList) {
		this.laudList = laudList;
	}

	public List<CommentDetailInfo> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentDetailInfo> commentList) {
		this.commentList = commentList;
	}

	
	public String getVisible_circleidlist() {
		return visible_circleidlist;
	}

	public void setVisible_circleidlist(String visible_circleidlist) {
		this.visible_circleidlist = visible_circleidlist;
	}

	public String getVisible_type() {
		return visible_type;
	}

	public void setVisible_type(String visible_type) {
		this.visible_type = visible_type;
	}

	public String getMsgid() {
		return msgid;
	}

	@Override
	public String toString() {
		// visible_circleidlist, visible_type and the inherited reply fields are not included.
		return "MsgDetailResp [msgid=" + msgid + ", userid=" + userid
				+ ", name=" + name + ", msgtype=" + msgtype + ", title="
				+ title + ", smalliconurl=" + smalliconurl + ", shareurl="
				+ shareurl + ", location_name=" + location_name
				+ ", isSupport=" + isSupport + ", footnote=" + footnote
				+ ", textContent=" + textContent + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", pageview=" + pageview
				+ ", msgts=" + msgts 
				+ ", picList=" + picList + ", laudList="
				+ laudList + ", commentList=" + commentList + "]";
	}


	@Override
	public void parse(JSONObject data) throws JSONException {
		// The top-level reply fields go to the inherited setters before the post itself is read.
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

		// getJSONObject throws if msgDetail is not an object. A reply without msgDetail leaves
		// every post field untouched.
		if (data.has("msgDetail")) {
			JSONObject msgDetailObject = data
					.getJSONObject("msgDetail");

			// msgid, msgts and userid set here are also read again below for each picture, and
			// msgid for each comment.
			if (msgDetailObject.has("msgid")) {
				String msgid = msgDetailObject.getString("msgid");
				setMsgid(msgid);
			}

			if (msgDetailObject.has("msgts")) {
				Long msgts = msgDetailObject.getLong("msgts");
				setMsgts(msgts);
			}

			if (msgDetailObject.has("userid")) {
				String userid = msgDetailObject.getString("userid");
				setUserid(userid);
			}
			
			
			if (msgDetailObject.has("name")) {
				String name = msgDetailObject.getString("name");
				setName(name);
			}
			

			if (msgDetailObject.has("msgtype")) {
				String msgtype = msgDetailObject.getString("msgtype");
				setMsgtype(msgtype);
			}

			if (msgDetailObject.has("title")) {
				String title = msgDetailObject.getString("title");
				setTitle(title);
			}

			if (msgDetailObject.has("smalliconurl")) {
				String smalliconurl = msgDetailObject
						.getString("smalliconurl");
				setSmalliconurl(smalliconurl);
			}
			
			if (msgDetailObject.has("shareurl")) {
				String shareurl = msgDetailObject
						.getString("shareurl");
				setShareurl(shareurl);
			}
			
			if (msgDetailObject.has("location_name")) {
				String location_name = msgDetailObject
						.getString("location_name");
				setLocation_name(location_name);
			}
			

			if (msgDetailObject.has("isSupport")) {
				String isSupport = msgDetailObject
						.getString("isSupport");
				setIsSupport(isSupport);
			}
			
			if (msgDetailObject.has("footnote")) {
				String footnote = msgDetailObject
						.getString("footnote");
				setFootnote(footnote);
			}
			
			// The post's text goes to textContent so it does not overwrite the reply text set
			// above.
			if (msgDetailObject.has("text")) {
				String text = msgDetailObject
						.getString("text");
				setTextContent(text);
			}
			
			// Narrowed from double to float, so 121.4737021 becomes roughly 121.47370.
			if (msgDetailObject.has("latitude")) {
			   float latitude = (float)msgDetailObject
						.getDouble("latitude");
				setLatitude(latitude);
			}
			
			if (msgDetailObject.has("longitude")) {
			    float longitude = (float)msgDetailObject
						.getDouble("longitude");
				setLongitude(longitude);
			}
			
			if (msgDetailObject.has("pageview")) {
			    int pageview = msgDetailObject
						.getInt("pageview");
				setPageview(pageview);
			}
			
			
			if(msgDetailObject.has("visible_circleidlist")){
				String visible_circleidlist = msgDetailObject.getString("visible_circleidlist");
				setVisible_circleidlist(visible_circleidlist);
			}
			
			// getInt followed by String.valueOf, so a visible_type of 3 is stored as "3".
			if(msgDetailObject.has("visible_type")){
				String visible_type=String.valueOf(msgDetailObject.getInt("visible_type"));
				setVisible_type(visible_type);
			}
			
			if (msgDetailObject.has("laudList")) {
				
				JSONArray jsonArray = msgDetailObject
						.getJSONArray("laudList");

				if (jsonArray != null) {
					
					// Each parse replaces any earlier list with a new one, so repeated parsing
					// does not pile up lauds; an empty array yields an empty list.
					laudList = new ArrayList<LaudDetailInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject landObject = jsonArray
								.getJSONObject(i);

						if (landObject != null) {
							LaudDetailInfo laudInfo = new LaudDetailInfo();

							// A laud's msgid is taken from the laud's own object.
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
					
				}
			}

			if (msgDetailObject.has("picList")) {
				JSONArray jsonArray = msgDetailObject
						.getJSONArray("picList");
				if (jsonArray != null) {
					 // Replaced with a fresh list on each parse, as with laudList.
					 picList = new ArrayList<MediaInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject picObject = jsonArray
								.getJSONObject(i);

						if (picObject != null) {
							MediaInfo picInfo = new MediaInfo();

							// Without an index the position is used, so the first picture without
							// one gets 0.
							if (picObject.has("index")) {
								int index = picObject.getInt("index");
								picInfo.setMediaIndex(index);
							}else{
								picInfo.setMediaIndex(i);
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
							
							// Timestamp, msgid and userid are copied from msgDetail into every
							// picture, so all pictures of the post share them.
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
							
							// Fixed values applied to every picture, whatever the JSON holds.
							picInfo.setBuzType(1);
							picInfo.setStatus(0);
							
							picList.add(picInfo);
						}
					}

				}
			}

			if (msgDetailObject.has("commentList")) {
				JSONArray jsonArray = msgDetailObject
						.getJSONArray("commentList");
				if (jsonArray != null) {
					// Replaced with a fresh list on each parse, as with laudList.
					commentList = new ArrayList<CommentDetailInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject commentObject = jsonArray
								.getJSONObject(i);

						if (commentObject != null) {
							CommentDetailInfo commentInfo = new CommentDetailInfo();

							// msgid comes from msgDetail, not from the comment object.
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

							// Comments keep their array order; nothing sorts them by cmtts.
							commentList.add(commentInfo);
						}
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
