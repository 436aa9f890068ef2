/*
 * Parses the reply to an icon-and-name lookup. parse copies result, text and errno into the
 * inherited fields, then turns each object in the info_list array into a UserInfo in the server's
 * order. Keys missing from the reply leave fields as they were.
 */
package com.velroro.circle.beans.httpentity;

import com.velroro.circle.beans.dbmodle.UserInfo;
import com.velroro.circle.beans.httpentity.base.PublicColumnRespBase;
import com.velroro.core.http.custom.JSONResultVo;
import com.velroro.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserIconAndNameResp extends PublicColumnRespBase implements JSONUtil.JsonParsable , JSONResultVo{
    
	
	/**
	 * Stays null when the reply has no info_list key or has an empty array.
	 */
	private List<UserInfo> info_list;
	

	public List<UserInfo> getInfo_list() {
		return info_list;
	}

	public void setInfo_list(List<UserInfo> info_list) {
		this.info_list = info_list;
	}

	@Override
	public String toString() {
		return "GetUserIconAndNameResp [info_list=" + info_list + ", result="
				+ result + ", text=" + text + "]";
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
		
		if (data.has("info_list")) {
			
			JSONArray jsonArr = data.getJSONArray("info_list");

			if (jsonArr != null && jsonArr.length() > 0) {				
				// A fresh list replaces any earlier one rather than appending to it.
				info_list = new ArrayList<UserInfo>();
				
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject objJsonObject = jsonArr.getJSONObject(i);
					if (objJsonObject != null) {
						UserInfo userInfo = new UserInfo();
						if (objJsonObject.has("userid")) {
							userInfo.setUserID(objJsonObject
									.getString("userid"));
						}
						if (objJsonObject.has("name")) {
							userInfo.setName(objJsonObject.getString("name"));
						}
						// iconurl fills both icon fields, so the small icon falls back to the full
						// one. The smalliconurl check below runs after this and overwrites it.
						// Example: {iconurl:a} gives small icon a, while {iconurl:a,
						// smalliconurl:b} gives b.
						if (objJsonObject.has("iconurl")) {
							userInfo.setIconURL(objJsonObject
									.getString("iconurl"));
							userInfo.setSmallIconURL(objJsonObject
									.getString("iconurl"));
						}
						if (objJsonObject.has("smalliconurl")) {
							userInfo.setSmallIconURL(objJsonObject
									.getString("smalliconurl"));
						}
						info_list.add(userInfo);
					}

				}
				
			}
			
			
		}
		
	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {
		
	}
	
}
