/*
 * Reads the reply to a media upload: the shared result, text and errno fields, then mediaList,
 * whose elements are strings that each hold an escaped JSON object. parse strips backslashes from
 * each string, parses it, and builds a MediaInfo with index, full URL and thumbnail URL. The new
 * list then replaces mediaList.
 */
package com.velroro.circle.beans.httpentity;

import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.httpentity.base.PublicColumnRespBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostMediaResp extends PublicColumnRespBase {

    /**
     * Stays null until parse sees a mediaList key, so callers must allow for null when the reply
     * has none.
     */
    private List<MediaInfo> mediaList;

    public List<MediaInfo> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<MediaInfo> mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public String toString() {
        return "PostMediaResp [mediaList=" + mediaList + ", result="
                + result + ", text=" + text + ", errno=" + errno + "]";
    }

    @Override
    public void parse(JSONObject data) throws JSONException {

        if (data.has("result")) {
            setResult(data.getString("result"));
        }

        if (data.has("text")) {
            setText(data.getString("text"));
        }

        if (data.has("errno")) {
            setErrno(data.getString("errno"));
        }

        if (data.has("mediaList")) {
            JSONArray jsonArray = data.getJSONArray("mediaList");
            if (jsonArray != null) {
                List<MediaInfo> medias = new ArrayList<MediaInfo>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    // getString coerces a non-string element to its text, so an element that is
                    // already a JSON object also reaches the parse below.
                    String json = jsonArray.getString(j);
                    // Backslashes are removed from the escaped text before it is
                    // parsed.
                    json = json.replaceAll("\\\\", "");
                    // new JSONObject throws JSONException when the cleaned text is not an object,
                    // which ends parse before mediaList is replaced.
                    JSONObject landObject = new JSONObject(json);
                    if (landObject != null) {
                        MediaInfo media = new MediaInfo();
                        // With no index key the index keeps MediaInfo's default; there is no
                        // fallback to the array position here.
                        if (landObject.has("index")) {
                            media.setMediaIndex(landObject.getInt("index"));
                        }
                        if (landObject.has("mediaUrl")) {
                            String url = landObject.getString("mediaUrl");
                            if (!url.startsWith("http")) {
                                url = "http://" + url;
                            }
                            media.setMediaURL(url);
                        }
                        if (landObject.has("mediaSmallUrl")) {
                            media.setMediaSmallURL(landObject
                                    .getString("mediaSmallUrl"));
                        }
                        medias.add(media);
                    }
                }
                mediaList = medias;
            }
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {

    }

}
