/*
 * Returns null for any result other than "success"; otherwise one CloudContact per "blacklist"
 * entry, built by CloudContact.BUILDER. A success without the array gives an empty list, so
 * callers can tell a failure from an empty blacklist.
 */
package cc.velroro.circle.parser;

import cc.velroro.circle.bean.CloudContact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocked users: "blacklist" [user info]; null unless the request succeeded.
 */
public final class BlacklistParser extends JsonParser<List<CloudContact>> {
    @Override
    protected List<CloudContact> parse(JSONObject json) throws JSONException {
        if (!isSuccess(json)) {
            return null;
        }
        List<CloudContact> users = new ArrayList<CloudContact>();
        JSONArray list = json.optJSONArray("blacklist");
        for (int i = 0; list != null && i < list.length(); i++) {
            users.add((CloudContact) CloudContact.BUILDER.parse(list.getJSONObject(i)));
        }
        return users;
    }
}
