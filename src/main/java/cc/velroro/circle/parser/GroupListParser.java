/*
 * Turns each "group_list" entry into a ServerGroupData holding a GroupInfo and its GroupMember
 * list. parseGroup is package-visible, and GroupResponseParser reuses it for the single group in
 * its reply. A failed result gives null; a success without the array gives an empty list.
 */
package cc.velroro.circle.parser;

import cc.velroro.circle.bo.GroupInfo;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.bo.ServerGroupData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of a query: "group_list" [{group_id, group_name, group_type, update_time, founder,
 * grant, active, iconurl, smalliconurl, member [{id, phone, name}]}]; null unless it succeeded.
 */
public final class GroupListParser extends JsonParser<List<ServerGroupData>> {
    @Override
    protected List<ServerGroupData> parse(JSONObject json) throws JSONException {
        if (!isSuccess(json)) {
            return null;
        }
        List<ServerGroupData> groups = new ArrayList<ServerGroupData>();
        JSONArray array = json.optJSONArray("group_list");
        for (int i = 0; array != null && i < array.length(); i++) {
            groups.add(parseGroup(array.getJSONObject(i)));
        }
        return groups;
    }

    static ServerGroupData parseGroup(JSONObject groupJson) throws JSONException {
        GroupInfo info = new GroupInfo();
        info.setGroupId(groupJson.optString("group_id"));
        info.setName(groupJson.optString("group_name"));
        // Absent keys fall back as follows: type to "public", grant to allowed, active to off,
        // icon urls to null, and all other strings to "".
        info.setGroupType(groupJson.optString("group_type", "public"));
        info.setUpdateTime(groupJson.optString("update_time"));
        info.setFounderId(groupJson.optString("founder"));
        // JSON booleans become the 1/0 ints GroupInfo holds.
        info.setIsAllowAddMember(groupJson.optBoolean("grant", true) ? 1 : 0);
        info.setIsActiveShare(groupJson.optBoolean("active") ? 1 : 0);
        info.setPortraitUrl(groupJson.optString("iconurl", null));
        info.setPortraitThumbnailUrl(groupJson.optString("smalliconurl", null));
        List<GroupMember> members = new ArrayList<GroupMember>();
        JSONArray array = groupJson.optJSONArray("member");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject memberJson = array.getJSONObject(i);
            GroupMember member = new GroupMember();
            // The id is taken from info, so members always match their group, including when
            // "group_id" is absent and both read "".
            member.setGroupId(info.getGroupId());
            member.setMemberId(memberJson.optString("id"));
            member.setMemberNumber(memberJson.optString("phone"));
            member.setMemberName(memberJson.optString("name"));
            members.add(member);
        }
        // The count comes from the parsed list, not from a server field: three "member" entries
        // give 3, and a missing array gives 0.
        info.setMemberCount(members.size());
        ServerGroupData data = new ServerGroupData();
        data.setGroupInfo(info);
        data.setMemberList(members);
        return data;
    }
}
