/*
 * Parses the like reply: parse copies result, text and errno into the inherited base fields and
 * laudid and cmtts into its own. Each value is copied only when its key is present. toJson writes
 * nothing.
 */
package com.velroro.circle.beans.httpentity;

import com.velroro.circle.beans.httpentity.base.PublicColumnRespBase;

import org.json.JSONException;
import org.json.JSONObject;

public class LaudResp extends PublicColumnRespBase {

	/*laudid：点赞ID
	cmtts：时间戳
*/ 
	private String laudid;
	private Long cmtts;
	
	public String getLaudid() {
		return laudid;
	}
	public void setLaudid(String laudid) {
		this.laudid = laudid;
	}
	public Long getCmtts() {
		return cmtts;
	}
	public void setCmtts(Long cmtts) {
		this.cmtts = cmtts;
	}
	
	
	@Override
	public void parse(JSONObject data) throws JSONException {
		
		if (data.has("result")) {
			setResult(data.getString("result"));
		}
		

		if (data.has("text")) {
			setText(data.getString("text"));
		}
		

		if (data.has("errno")) {
			setErrno(data.getString("errno"));
		}

		if (data.has("laudid")) {
			setLaudid(data.getString("laudid"));
		}
		
		// getLong throws JSONException when the value cannot be read as a number. When the key is
		// absent, cmtts stays null, so unboxing it to long would throw NullPointerException.
		if (data.has("cmtts")) {
			setCmtts(data.getLong("cmtts"));
		}
		
	}
	
	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {
		
	}

}
