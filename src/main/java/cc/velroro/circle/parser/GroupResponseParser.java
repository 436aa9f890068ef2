/*
 * Fills a ConfGroupAddResult from the reply's result, text and update_time whatever the result is.
 * When a "group" object is present, it adds the group as parsed by GroupListParser.parseGroup.
 * Without that object the group data is left unset.
 */
package cc.velroro.circle.parser;

import cc.velroro.circle.bo.ConfGroupAddResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to creating or changing a group: result, text, update_time and the group as stored
 * ("group", shaped as in GroupListParser).
 */
public final class GroupResponseParser extends JsonParser<ConfGroupAddResult> {
    @Override
    protected ConfGroupAddResult parse(JSONObject json) throws JSONException {
        ConfGroupAddResult result = new ConfGroupAddResult();
        result.setResult(json.optString("result"));
        result.setText(json.optString("text"));
        result.setUpdateTime(json.optString("update_time"));
        JSONObject group = json.optJSONObject("group");
        if (group != null) {
            result.setServerGroupData(GroupListParser.parseGroup(group));
        }
        return result;
    }
}
