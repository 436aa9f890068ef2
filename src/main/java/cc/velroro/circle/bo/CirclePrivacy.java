/*
 * Holds a circle's invite and photo permission codes read from a server JSON object; the static
 * BUILDER fills them, and a key missing from the JSON leaves its field at -1.
 */
package cc.velroro.circle.bo;

import com.velroro.common.network.DataParser;
import com.velroro.common.network.ResultData;

import org.json.JSONException;
import org.json.JSONObject;

public final class CirclePrivacy implements ResultData {

	private int invitePermit = -1;
	private int photoPermit = -1;

	@Override
	public final String toString() {
		return "CirclePrivacyParseResult [invite_permit=" + invitePermit
				+ ", photo_permit=" + photoPermit + "]";
	}

	public static final DataParser BUILDER = new DataParser() {
		@Override
		public final Object parse(JSONObject json) throws JSONException {
			CirclePrivacy result = new CirclePrivacy();
			if(json.has("invite_permit")){
				// getInt throws JSONException when the key is present but its value cannot be read
				// as an int, and the whole parse fails.
				result.invitePermit = json.getInt("invite_permit");
			}
			if(json.has("photo_permit")){
				result.photoPermit = json.getInt("photo_permit");
			}
			return result;
		}
	};
}
