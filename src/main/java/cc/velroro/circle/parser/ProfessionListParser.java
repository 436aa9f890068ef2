/*
 * Adds to SimpleResultParser's flat fields a list of ProfessionInfo under "professionList", built
 * from the "profession_list" array. The raw array is not kept, because the base parser skips
 * arrays. A missing array gives an empty list, a missing id gives 0 and a missing name gives "".
 */
package cc.velroro.circle.parser;

import cc.velroro.circle.bo.ProfessionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The professions to pick from: result, text and "professionList" from "profession_list"
 * [{id, name}].
 */
public final class ProfessionListParser extends SimpleResultParser {
    @Override
    protected Map<String, Object> parse(JSONObject json) throws JSONException {
        Map<String, Object> map = super.parse(json);
        ArrayList<ProfessionInfo> list = new ArrayList<ProfessionInfo>();
        JSONArray array = json.optJSONArray("profession_list");
        for (int i = 0; array != null && i < array.length(); i++) {
            ProfessionInfo info = new ProfessionInfo();
            info.setId(array.getJSONObject(i).optInt("id"));
            info.setName(array.getJSONObject(i).optString("name"));
            list.add(info);
        }
        map.put("professionList", list);
        return map;
    }
}
