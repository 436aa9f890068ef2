/*
 * Builds on SimpleResultParser's flat map of the reply and adds a list of AlbumPhotoInfo under
 * "photo_list". Each photo is stamped with the album's id taken from the top level. Missing fields
 * read as "" or 0 through the opt getters, and a missing array gives an empty list.
 */
package cc.velroro.circle.parser;

import cc.velroro.circle.bean.AlbumPhotoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An album: result, text, errno, albumid and "photo_list" [{photo_id, photo_url, small_photo_url,
 * create_time, description, uploaduserid, privates}].
 */
public final class AlbumPhotosParser extends SimpleResultParser {
    @Override
    protected Map<String, Object> parse(JSONObject json) throws JSONException {
        // The base parser skips arrays, so the "photo_list" key holds only the parsed list put
        // below, never the raw JSON.
        Map<String, Object> map = super.parse(json);
        String albumId = json.optString("albumid");
        List<AlbumPhotoInfo> photos = new ArrayList<AlbumPhotoInfo>();
        JSONArray array = json.optJSONArray("photo_list");
        for (int i = 0; array != null && i < array.length(); i++) {
            // An entry that is not an object makes getJSONObject throw, which fails the whole
            // parse.
            JSONObject photoJson = array.getJSONObject(i);
            AlbumPhotoInfo photo = new AlbumPhotoInfo();
            photo.setAlbumId(albumId);
            photo.setPhotoId(photoJson.optString("photo_id"));
            photo.setPhotoUrl(photoJson.optString("photo_url"));
            photo.setSmallPhotoUrl(photoJson.optString("small_photo_url"));
            photo.setCreateTime(photoJson.optLong("create_time"));
            photo.setDescription(photoJson.optString("description"));
            photo.setUploadUserId(photoJson.optString("uploaduserid"));
            photo.setPrivates(photoJson.optInt("privates"));
            photos.add(photo);
        }
        map.put("photo_list", photos);
        return map;
    }
}
