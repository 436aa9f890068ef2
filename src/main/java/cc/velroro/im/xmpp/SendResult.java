/*
 * Parses a send-response JSON object into an immutable result. returnCode is required, and Id
 * becomes null when absent. returnMsg falls back to an empty string and sendTime to 0 when
 * missing.
 */
package cc.velroro.im.xmpp;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendResult {

	private final int returnCode;
	private final String returnMsg;
	private final String responseId;
	private final long sendTime;

	public final int getReturnCode() {
		return this.returnCode;
	}

	public final long getSendTime() {
		return this.sendTime;
	}

	public final String getResponseId() {
		return this.responseId;
	}

	public SendResult(JSONObject jsonObject) throws JSONException {
		this.returnCode = jsonObject.getInt("returnCode");
		this.returnMsg = jsonObject.optString("returnMsg");
		if (jsonObject.has("Id"))
			this.responseId = jsonObject.getString("Id");
		else {
			this.responseId = null;
		}

		this.sendTime = jsonObject.optLong("sendTimeMillis");
	}
}
