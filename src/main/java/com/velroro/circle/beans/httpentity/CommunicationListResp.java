/*
 * Response for the communication list. parse reads the common result, text and errno, then turns
 * each object in the communicationlist array into a HistoryMsg whose setters receive the matching
 * JSON values. The list is then available from getCommunicationlist; toJson writes nothing.
 */
package com.velroro.circle.beans.httpentity;

import com.velroro.circle.beans.dbmodle.HistoryMsg;
import com.velroro.circle.beans.httpentity.base.PublicColumnRespBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通信列表返回
 *
 */
public class CommunicationListResp extends PublicColumnRespBase {
	/**
	 * Null until a response containing communicationlist is parsed; each such parse replaces it
	 * with a fresh list in the array's order.
	 */
	private List<HistoryMsg> communicationlist;

	public List<HistoryMsg> getCommunicationlist() {
		return communicationlist;
	}

	public void setCommunicationlist(List<HistoryMsg> communicationlist) {
		this.communicationlist = communicationlist;
	}

	@Override
	public String toString() {
		return "CommunicationListResp [communicationlist="
				+ communicationlist + ", result=" + result
				+ ", text=" + text + ", errno=" + errno + "]";
	}

	@Override
	public void parse(JSONObject data) throws JSONException {
		if (data.has("result")) {
			this.setResult(data.getString("result"));
		}
		if (data.has("text")) {
			this.setText(data.getString("text"));
		}
		if (data.has("errno")) {
			this.setErrno(data.getString("errno"));
		}
		if (data.has("communicationlist")) {
			// getJSONArray throws JSONException if the value is not an array, so a malformed list
			// aborts the parse after result, text and errno have already been set.
			JSONArray jsonArray = data.getJSONArray("communicationlist");
			if (jsonArray != null) {
				communicationlist = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// getJSONObject likewise throws on a non-object element, leaving the list
					// holding only the entries built before it.
					JSONObject commentObject = jsonArray.getJSONObject(i);
					if (commentObject != null) {
						HistoryMsg comment = new HistoryMsg();
						// Keys map onto differently named setters: userid, name and smalliconurl
						// go to the Replay fields, and msgmedia goes to MsgMediaURL. A missing key
						// leaves that field unset.
						if (commentObject.has("userid")) {
							comment.setReplayUserID(commentObject
									.getString("userid"));
						}
						if (commentObject.has("name")) {
							comment.setReplayName(commentObject
									.getString("name"));
						}
						if (commentObject.has("type")) {
							comment.setType(commentObject.getString("type"));
						}
						if (commentObject.has("commentary")) {
							comment.setCommentary(commentObject
									.getString("commentary"));
						}
						if (commentObject.has("msgid")) {
							comment.setMsgID(commentObject.getString("msgid"));
						}
						if (commentObject.has("replyid")) {
							comment.setReplyID(commentObject
									.getString("replyid"));
						}
						if (commentObject.has("smalliconurl")) {
							comment.setReplaySmallIconURL(commentObject
									.getString("smalliconurl"));
						}
						if (commentObject.has("cmtts")) {
							comment.setCmtts(commentObject.getLong("cmtts"));
						}
						if (commentObject.has("msgtext")) {
							comment.setMsgText(commentObject
									.getString("msgtext"));
						}
						if (commentObject.has("msgmedia")) {
							comment.setMsgMediaURL(commentObject
									.getString("msgmedia"));
						}
						communicationlist.add(comment);
					}
				}
			}
		}
	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {
	}
}
