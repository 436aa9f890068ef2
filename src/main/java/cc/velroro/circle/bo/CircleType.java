/*
 * Describes a circle category (its id, name, small icon, background image and labels) built from a
 * server JSON object by the static BUILDER. Each scalar key is copied only when present, so absent
 * keys leave their fields null. When the label array is present, BUILDER turns it into a list of
 * CircleLabel objects by handing each element to CircleLabel.BUILDER.
 */
package cc.velroro.circle.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velroro.common.network.DataParser;
import com.velroro.common.network.ResultData;

public final class CircleType implements ResultData,Serializable {

	private String circleId;
	private String typeName;
	private String typeIcon;
	private String typeId;
	private String typeBgUrl;
	/**
	 * Null unless the JSON carried a label array; there is no setter, so only BUILDER fills it.
	 */
	private List<CircleLabel> labelList;

	public final String getGroupId() {
		return circleId;
	}

	public final void setGroupId(String circleId) {
		this.circleId = circleId;
	}

	public final String getTypeName() {
		return typeName;
	}

	public final void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public final String getTypeIcon() {
		return typeIcon;
	}

	public final void setTypeIcon(String typeIcon) {
		this.typeIcon = typeIcon;
	}

	public final String getTypeId() {
		return typeId;
	}

	public final void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public final String getTypeBgUrl() {
		return typeBgUrl;
	}

	public final void setTypeBgUrl(String typeBgUrl) {
		this.typeBgUrl = typeBgUrl;
	}

	public final List<CircleLabel> getLabelList() {
		return labelList;
	}

	@Override
	public final String toString() {
		return "CircleType [circleId=" + circleId + ", typeName=" + typeName
				+ ", typeIcon=" + typeIcon + ", typeId=" + typeId
				+ ", typeBgUrl=" + typeBgUrl + "]";
	}

	public static final DataParser BUILDER = new DataParser() {
		@Override
		public final Object parse(JSONObject json) throws JSONException {
			CircleType result = new CircleType();
			if (json.has("id")) {
				result.setTypeId(json.getString("id"));
			}
			if (json.has("name")) {
				result.setTypeName(json.getString("name"));
			}
			if (json.has("smalliconurl")) {
				result.setTypeIcon(json.getString("smalliconurl"));
			}
			if (json.has("backgroundurl")) {
				result.setTypeBgUrl(json.getString("backgroundurl"));
			}
			// The key is spelled "lablelist" to match the JSON; an empty array yields an empty
			// list rather than null.
			if (json.has("lablelist")) {
				JSONArray labelarr = json.getJSONArray("lablelist");
				int n = labelarr.length();
				// Sized to the array length, so adding the n labels needs no regrowth.
				result.labelList = new ArrayList<CircleLabel>(n);
				for (int i = 0; i < n; i++) {
					result.labelList.add((CircleLabel) CircleLabel.BUILDER
							.parse(labelarr.getJSONObject(i)));
				}
			}
			return result;
		}
	};
}
