/*
 * Parses the reply to a new-publish query: parse copies result, text and errno into the inherited
 * base fields and hasNewMsg into its own. Each value is copied only when its key is present.
 * toJson writes nothing.
 */
package com.velroro.circle.beans.httpentity;

import com.velroro.circle.beans.httpentity.base.PublicColumnRespBase;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiryNewPublishResp extends PublicColumnRespBase{
	
	/*
	hasNewMsg：是否有新发表的，1：有；0:没有
*/
	private String hasNewMsg;

	public String getHasNewMsg() {
		return hasNewMsg;
	}

	public void setHasNewMsg(String hasNewMsg) {
		this.hasNewMsg = hasNewMsg;
	}

	@Override
	public String toString() {
		return "InquiryNewPublishResp [hasNewMsg=" + hasNewMsg + ", result="
				+ result + ", text=" + text + ", errno=" + errno + "]";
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
		
		// hasNewMsg is kept as the raw string, so a check for new messages compares text; an
		// absent key leaves it null.
		if (data.has("hasNewMsg")) {
			setHasNewMsg(data.getString("hasNewMsg"));
		}
		
	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {

	}

}
