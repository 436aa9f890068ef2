/*
 * Returns null unless the result is "success" and "info_list" has at least one entry. Only entry 0
 * is built by CloudContact.BUILDER, and any further matches are ignored.
 */
package cc.velroro.circle.parser;

import cc.velroro.circle.bean.CloudContact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user a search found: the first of "info_list"; null when none or the search failed.
 */
public final class UserInfoParser extends JsonParser<CloudContact> {
    @Override
    protected CloudContact parse(JSONObject json) throws JSONException {
        JSONArray list = json.optJSONArray("info_list");
        if (!isSuccess(json) || list == null || list.length() == 0) {
            return null;
        }
        return (CloudContact) CloudContact.BUILDER.parse(list.getJSONObject(0));
    }
}
