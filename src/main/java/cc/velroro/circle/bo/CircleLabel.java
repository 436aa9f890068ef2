/*
 * Holds one circle label: its id, its name, the id of the circle it belongs to and an assigned
 * colour value. Labels come from BUILDER, from the constructors used by CircleInfo's parsers, or
 * from a parcel. setLabelBGColors paints a list of them from a colour array. The parcel methods
 * write and read the four fields in the same order.
 */
package cc.velroro.circle.bo;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.velroro.common.network.DataParser;
import com.velroro.common.network.ResultData;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子的标签信息对象
 */
public class CircleLabel implements Parcelable, ResultData, Serializable {
	/**
	 * Reads only id and name; circleId stays null and colorId 0 until the caller sets them.
	 */
	public static final DataParser BUILDER = new DataParser() {
		@Override
		public CircleLabel parse(JSONObject jsonObject) throws JSONException {
			CircleLabel circleLabel = new CircleLabel();
			circleLabel.setLabelId(jsonObject.getString("id"));
			circleLabel.setLabelName(jsonObject.getString("name"));
			return circleLabel;
		}
	};
	private String labelId;
	private String labelName;
	private String circleId;
	private int colorId;
	
	public CircleLabel() {
		Color.parseColor("#12345678");
	}
	
	/**
	 * Note the argument order: name comes before id here, while the three-argument form puts the
	 * circle id first.
	 */
	public CircleLabel(String labelName, String labelId) {
		this.labelName = labelName;
		this.labelId = labelId;
	}
	
	public CircleLabel(String circleId, String labelName, String labelId) {
		this.circleId = circleId;
		this.labelName = labelName;
		this.labelId = labelId;
	}
	
	public String getCircleId() {
		return circleId;
	}
	
	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}
	
	public String getLabelName() {
		return labelName;
	}
	
	public void setLabelName(String name) {
		this.labelName = name;
	}
	
	public String getLabelId() {
		return labelId;
	}
	
	public void setLabelId(String id) {
		this.labelId = id;
	}
	
	public int getColorId() {
		return colorId;
	}
	
	public void setColorId(int colorInt) {
		this.colorId = colorInt;
	}
	
	/**
	 * Gives each label the colour at its own index and falls back to colors[0] past the array's
	 * end, so five labels with three colours get colors[0], [1], [2], [0], [0]. A null or empty
	 * list, or a null or empty colour array, returns without changing anything and leaves colorId
	 * at 0.
	 */
	public static void setLabelBGColors(List<CircleLabel> labels,
		int[] colors) {
		if (labels == null || !(labels.size() > 0)) {
			return;
		}
		if (colors == null || !(colors.length > 0)) {
			return;
		}
		for (int i = 0; i < labels.size(); i++) {
			if (i < colors.length) {
				labels.get(i).setColorId(colors[i]);
			} else {
				labels.get(i).setColorId(colors[0]);
			}
		}
	}
	
	@Override
	public String toString() {
		return "CircleLabel [circleId=" + circleId + ", labelName="
			+ labelName + ", labelId=" + labelId + ", colorId="
			+ colorId + "]";
	}
	
	public static final Parcelable.Creator<CircleLabel> CREATOR =
		new Parcelable.Creator<CircleLabel>() {
			// Reads in the order writeToParcel writes: labelId, labelName, circleId, then colorId.
			@Override
			public CircleLabel createFromParcel(Parcel parcel) {
				CircleLabel label = new CircleLabel();
				label.setLabelId(parcel.readString());
				label.setLabelName(parcel.readString());
				label.setCircleId(parcel.readString());
				label.setColorId(parcel.readInt());
				return label;
			}
			
			@Override
			public CircleLabel[] newArray(int size) {
				return new CircleLabel[size];
			}
		};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.labelId);
		dest.writeString(this.labelName);
		dest.writeString(this.circleId);
		dest.writeInt(this.colorId);
	}
	
}
