/*
 * Copies result and text into a ConfGroupDelete, with missing keys read as "". It makes no success
 * check, so any non-blank reply yields an object.
 */
package cc.velroro.circle.parser;

import cc.velroro.circle.bo.ConfGroupDelete;

import org.json.JSONObject;

/**
 * The reply to deleting or leaving a group.
 */
public final class ResultTextParser extends JsonParser<ConfGroupDelete> {
    @Override
    protected ConfGroupDelete parse(JSONObject json) {
        ConfGroupDelete result = new ConfGroupDelete();
        result.setResult(json.optString("result"));
        result.setText(json.optString("text"));
        return result;
    }
}
