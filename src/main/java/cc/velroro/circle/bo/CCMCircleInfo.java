/*
 * Holds one square feed message and builds it from a JSON object through BUILDER, which copies
 * each recognised key into the matching setter. Keys that are absent leave their field at its
 * default, null for the strings and 0 for publishTime, so callers must accept partly filled
 * objects. The full constructor and the setters let other code fill the same fields directly.
 */
package cc.velroro.circle.bo;

import com.velroro.common.network.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场动态信息
 *
 */

public class CCMCircleInfo {
	private String msgID;// 消息ID
	private String userid;// 消息发送者ID
	private String name;// 消息发送者：姓名
	private String msg;// 消息内容
	private String smallImgUrl;// 小图，消息缩略图
	private String imgUrl;// 大图，消息大图
	private long publishTime;// 消息发送时间
	private String icon;// 用户头像的小图
	
	/**
	 * Parses one message object; each key is checked with has before it is read, so only a present
	 * value of the wrong kind makes it throw JSONException, such as a publishTime that getLong
	 * cannot convert.
	 */
	public static final JsonBuilder<CCMCircleInfo> BUILDER = new JsonBuilder<CCMCircleInfo>() {
		@Override
		public CCMCircleInfo parse(JSONObject json) throws JSONException {
			CCMCircleInfo info = new CCMCircleInfo();
			// The sender id is taken from the "phone" key, not from a key named after the field.
			if (json.has("phone")) {
				info.setUserid(json.getString("phone"));
			}
			if (json.has("name")) {
				info.setName(json.getString("name"));
			}
			if (json.has("msgID")) {
				info.setMsgID(json.getString("msgID"));
			}
			if (json.has("smallImgUrl")) {
				info.setSmallImgUrl(json.getString("smallImgUrl"));
			}
			if (json.has("imgUrl")) {
				info.setImgUrl(json.getString("imgUrl"));
			}
			if (json.has("msg")) {
				info.setMsg(json.getString("msg"));
			}
			// When the key is absent publishTime stays 0, which cannot be told apart from an
			// explicit 0.
			if (json.has("publishTime")) {
				info.setPublishTime(json.getLong("publishTime"));
			}
			if (json.has("icon")) {
				info.setIcon(json.getString("icon"));
			}
			return info;
		}
	};
	
	public CCMCircleInfo() {
	
	}
	
	public CCMCircleInfo(String msgID, String userid, String name, String msg,
		String smallImgUrl, String imgUrl, long publishTime, String icon) {
		super();
		this.msgID = msgID;
		this.userid = userid;
		this.name = name;
		this.msg = msg;
		this.smallImgUrl = smallImgUrl;
		this.imgUrl = imgUrl;
		this.publishTime = publishTime;
		this.icon = icon;
	}
	
	public String getMsgID() {
		return msgID;
	}
	
	public void setMsgID(String mmsgID) {
		this.msgID = mmsgID;
	}
	
	public String getUserid() {
		return userid;
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public String getSmallImgUrl() {
		return smallImgUrl;
	}
	
	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}
	
	public String getImgUrl() {
		return imgUrl;
	}
	
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
	public long getPublishTime() {
		return publishTime;
	}
	
	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	@Override
	public String toString() {
		// Lists all eight fields for logging; null fields print as the text null.
		return "CCMCircleInfo [msgID=" + msgID + ", userid=" + userid
			+ ", name=" + name + ", msg=" + msg + ", smallImgUrl="
			+ smallImgUrl + ", imgUrl=" + imgUrl + ", publishTime="
			+ publishTime + ", icon=" + icon + "]";
	}
	
}
