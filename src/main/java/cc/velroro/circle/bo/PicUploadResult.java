/*
 * Parses a picture-upload response into the stored picture URL and its update time.
 */
package cc.velroro.circle.bo;

import com.velroro.common.network.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class PicUploadResult {

	//返回 pic_url upt_time
	private String picUrl;
	private String updateTime;

	public final String getPicUrl() {
		return picUrl;
	}

	public final void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public final String getUpdateTime() {
		return updateTime;
	}

	public final void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public static final ResponseParser<PicUploadResult> BUILDER = new ResponseParser<PicUploadResult>() {

		@Override
		public PicUploadResult parse(JSONObject json) throws JSONException {
			// Any result other than "success" gives null, so callers must check for null; a
			// missing result, pic_url or upt_time key makes getString throw JSONException.
			if (!"success".equals(json.getString("result"))) {
				return null;
			}
			PicUploadResult result = new PicUploadResult();
			result.setPicUrl(json.getString("pic_url"));
			result.setUpdateTime(json.getString("upt_time"));
			return result;
		}
	};
}
