/*
 * Serializable record of a queried user's basic profile, with a shared DataParser that builds it
 * from a flat JSON object. Its private fields are assigned only through the setters.
 */
package cc.velroro.circle.bo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.velroro.common.network.DataParser;
import com.velroro.common.network.ResultData;

/**
 * 用于保存查询的用户个人信息的POJO类
 */
public final class UserInfo2 implements ResultData, Serializable {
	public static final DataParser JSON_PARSER = new DataParser() {
		
		@Override
		public Object parse(JSONObject data) throws JSONException {
			// Every key is optional, and the new object is returned in every case, never null.
			UserInfo2 info = new UserInfo2();
			info.setUserId(data.has("userid") ? data.getString("userid") : "");
			info.setName(data.has("name") ? data.getString("name") : "");
			// A missing createtime takes the clock at parse time, so parsing the same JSON twice
			// can give different values. Missing string keys become empty strings rather than
			// null.
			info.setCreateTime(data.has("createtime") ? data.getLong("createtime") : System.currentTimeMillis());
			info.setIconUrl(data.has("iconurl") ? data.getString("iconurl") : "");
			info.setSmallIconUrl(data.has("smalliconurl") ? data.getString("smalliconurl") : "");
			return info;
		}
	};
	
	
	private String userId;
	
	private String name;
	
	private long createTime;
	
	private String iconUrl;
	
	private String smallIconUrl;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getSmallIconUrl() {
		return smallIconUrl;
	}

	public void setSmallIconUrl(String smallIconUrl) {
		this.smallIconUrl = smallIconUrl;
	}
	
}
