/*
 * Holds the cover image response: parse copies result, text and errno into the inherited base
 * fields and imgurl into its own field. Each value is copied only when its key is present, so
 * absent keys leave earlier values untouched. toJson writes nothing, so this type is only read
 * from a reply.
 */
package com.velroro.circle.beans.httpentity;

import com.velroro.circle.beans.httpentity.base.PublicColumnRespBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCoverResp extends PublicColumnRespBase {

	private String imgurl;

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	@Override
	public String toString() {
		return "GetCoverResp [imgurl=" + imgurl + ", result=" + result
				+ ", text=" + text + ", errno=" + errno + "]";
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
		
		if (data.has("imgurl")) {
			setImgurl(data.getString("imgurl"));
		}
		
	}

	@Override
	public void toJson(JSONObject jsonObj) throws JSONException {

	}

}
