/*
 * Describes one circle, extending GroupInfo with location, member counts, labels, album and
 * visibility settings. Two JSON paths build it: SEARCH_BUILDER turns a search reply into a list
 * through parseCircles, while BUILDER parses one detailed circle object. Both split user label
 * strings on "##" and colour the labels through CircleLabel.setLabelBGColors. The Parcelable pair
 * writeToParcel and CREATOR carries a subset of the fields and must keep the same write and read
 * order.
 */
package cc.velroro.circle.bo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velroro.common.network.DataParser;
import com.velroro.common.network.JsonBuilder;
import com.velroro.common.network.ResultData;
import com.velroro.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *圈子基本信息
 *
 */

public class CircleInfo extends GroupInfo implements Parcelable, ResultData {
	// 圈子名称最大长度
	public static final int CIRCLE_NAME_MAX_LENGTH = 24;
	// 圈子描述最大长度
	public static final int CIRCLE_DES_MAX_LENGTH = 100;
	// 标签最大长度
	public static final int CIRCLE_LABEL_MAX_LENGTH = 12;
	// 推荐的圈子
	public static final int CIRCLE_CLASS_RECOMMEND = 200;
	// 附近的圈子
	public static final int CIRCLE_CLASS_NEARBY = 201;
	/**
	 * BUILDER sets this with optDouble, so a missing latitude key leaves NaN rather than 0.
	 */
	private double latitude;
	// 经度
	private double longitude;
	// 地址
	private String locationName;
	// 创建时间
	private String createTime;
	// 类型
	private CircleType circleType;
	
	/**
	 * Numeric level, filled only by BUILDER from level_id and not carried through a parcel;
	 * levelName holds the display text.
	 */
	private int level;
	private String description;
	// 男生数量
	private int maleAmount;
	// 女生数量
	private int femaleAmount;
	// 相册ID
	private String albumId;
	// 是否允许添加照片
	private int isAllowAddPhoto = 1;
	// 距离我多远
	private String distance;
	// 圈子标签
	private List<CircleLabel> labels;
	// 用户自定义标签
	private String customLabel;
	// 圈子成员
	private List<GroupMember> members;
	// 等级名称
	private String levelName;
	// 创始人名字
	private String founderName;
	// 相册修改时间
	private long albumUpdateDate;
	/**
	 * parseCircles maps is_member true to 0 and false to 1, so the default 1 means not a member
	 * until a parser or a parcel sets it.
	 */
	private int isMember = 1;// 是否为圈子成员, 1为false, 0为true
	
	public int getIsMember() {
		return isMember;
	}
	
	public void setIsMember(int isMember) {
		this.isMember = isMember;
	}
	
	private String webUrl;// 圈子网址
	/**
	 * Set from maxcount_flag only by BUILDER; stays 0 when the key is absent.
	 */
	private int isMaxCountFlag = 0;// 圈子人数已达上限标记
	
	/**
	 * 圈子位置是否可见
	 **/
	private int location_visible;
	private int member_visible; // 圈子成员是否可见
	
	public int getLocation_visible() {
		return location_visible;
	}
	
	public void setLocation_visible(int location_visible) {
		this.location_visible = location_visible;
	}
	
	public int getMember_visible() {
		return member_visible;
	}
	
	public void setMember_visible(int member_visible) {
		this.member_visible = member_visible;
	}
	
	public int getIsMaxCountFlag() {
		return isMaxCountFlag;
	}
	
	public void setIsMaxCountFlag(int isMaxCountFlag) {
		this.isMaxCountFlag = isMaxCountFlag;
	}
	
	public String getWebUrl() {
		return webUrl;
	}
	
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
	
	public void setCustomLabel(String customLabel) {
		this.customLabel = customLabel;
	}
	
	public String getCustomLabel() {
		return customLabel;
	}
	
	/**
	 * Always 1 for every CircleInfo, whatever the parsed data.
	 */
	@Override
	public int getGroupExtendsType() {
		return 1;
	}
	
	public String getDistance() {
		return distance;
	}
	
	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	public String getFounderName() {
		return founderName;
	}
	
	public void setFounderName(String founderName) {
		this.founderName = founderName;
	}
	
	public String getLevelName() {
		return levelName;
	}
	
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public String getDescription() {
		// Stores the empty string in place of a null description, so this getter never returns
		// null.
		if (this.description == null) {
			this.description = "";
		}
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Always reports "public"; no parsed key changes it.
	 */
	@Override
	public String getGroupType() {
		return "public";// 默认为public
	}
	
	public int getMaleAmount() {
		return maleAmount;
	}
	
	public void setMaleAmount(int maleAmount) {
		this.maleAmount = maleAmount;
	}
	
	public int getFemaleAmount() {
		return femaleAmount;
	}
	
	public void setFemaleAmount(int femaleAmount) {
		this.femaleAmount = femaleAmount;
	}
	
	public String getAlbumId() {
		return albumId;
	}
	
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	
	public int getIsAllowAddPhoto() {
		return isAllowAddPhoto;
	}
	
	public void setIsAllowAddPhoto(int isAllowAddPhoto) {
		this.isAllowAddPhoto = isAllowAddPhoto;
	}
	
	public String getLocationName() {
		return locationName;
	}
	
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	
	public List<GroupMember> getMembers() {
		// Creates and keeps an empty list on first access, so callers can add members without a
		// null check; getLabels has no such fallback and can return null.
		if (members == null) {
			members = new ArrayList<GroupMember>();
		}
		return members;
	}
	
	public void setMembers(List<GroupMember> members) {
		this.members = members;
	}
	
	public CircleType getCircleType() {
		return circleType;
	}
	
	public void setCircleType(CircleType circleType) {
		this.circleType = circleType;
	}
	
	public List<CircleLabel> getLabels() {
		return labels;
	}
	
	public void setLabels(List<CircleLabel> labels) {
		this.labels = labels;
	}
	
	public long getAlbumUpdateDate() {
		return albumUpdateDate;
	}
	
	public void setAlbumUpdateDate(long albumUpdateDate) {
		this.albumUpdateDate = albumUpdateDate;
	}
	
	@Override
	public String toString() {
		// Prints only this class's fields; inherited ones such as groupId and name do not appear.
		return "CircleInfo [latitude=" + latitude + ", longitude=" + longitude
			+ ", locationName=" + locationName + ", createTime="
			+ createTime + ", circleType=" + circleType + ", level="
			+ level + ", description=" + description + ", maleAmount="
			+ maleAmount + ", femaleAmount=" + femaleAmount + ", albumId="
			+ albumId + ", isAllowAddPhoto=" + isAllowAddPhoto
			+ ", distance=" + distance + ", labels=" + labels
			+ ", customLabel=" + customLabel + ", members=" + members
			+ ", levelName=" + levelName + ", founderName=" + founderName
			+ ", albumUpdateDate=" + albumUpdateDate + ", isMember="
			+ isMember + ", webUrl=" + webUrl + ", isMaxCountFlag="
			+ isMaxCountFlag + ", location_visible=" + location_visible
			+ ", member_visible=" + member_visible + "]";
	}

	/**
	 * 搜索结果的构造器，负责将JSON对象解析为CircleInfo列表
	 */
	public static final JsonBuilder<ArrayList<CircleInfo>> SEARCH_BUILDER =
		new JsonBuilder<ArrayList<CircleInfo>>() {
		   // Delegates to parseCircles, so a failed parse yields null rather than a JSONException.
		   @Override
		   public ArrayList<CircleInfo> parse(JSONObject json)
			   throws JSONException {
			   return parseCircles(json);
		   }
	   };

	/**
	 * Builds the list only when "result" equals "success" and "circlelist" exists; otherwise it
	 * returns an empty list. Any exception inside, including a missing required key or a
	 * non-numeric count, discards every circle already parsed and returns null, so callers must
	 * handle null, empty and filled lists.
	 */
	private static ArrayList<CircleInfo> parseCircles(JSONObject json)
		throws JSONException {
		ArrayList<CircleInfo> result = null;
		try {
			result = new ArrayList<CircleInfo>();
			if (json.has("result")) {
				String resultStr = json.getString("result");
				if (resultStr.equals("success")) {
					if (json.has("circlelist")) {
						JSONArray array = json.getJSONArray("circlelist");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							CircleInfo circleInfo = new CircleInfo();
							if (jsonObject.has("location_visible")) {
								circleInfo.setLocation_visible(jsonObject
									.getInt("location_visible"));
							}
							if (jsonObject.has("member_visible")) {
								circleInfo.setMember_visible(jsonObject
									.getInt("member_visible"));
							}
							// getBoolean requires is_member on every entry; if it is absent the
							// call throws and the whole search result becomes null.
							boolean isMember = jsonObject
								.getBoolean("is_member");
							if (isMember) {
								circleInfo.setIsMember(0);
							} else {
								circleInfo.setIsMember(1);
							}
							circleInfo.setGroupId(jsonObject
								.getString("circle_id"));
							circleInfo.setName(jsonObject
								.getString("circle_name"));
							circleInfo.setPortraitUrl(jsonObject
								.getString("iconurl"));
							circleInfo
								.setPortraitThumbnailUrl(jsonObject
									.getString("smalliconurl"));
							// The counts arrive as strings and go through Integer.parseInt: "12"
							// gives 12, while "" throws NumberFormatException and voids the whole
							// list.
							circleInfo.setMaleAmount(Integer
								.parseInt(jsonObject
									.getString("male_sum")));
							circleInfo.setFemaleAmount(Integer
								.parseInt(jsonObject
									.getString("female_sum")));
							String labelstr = jsonObject
								.getString("circle_lable");
							List<CircleLabel> labels = new ArrayList<CircleLabel>();
							// Labels are split on "##": "music##travel" yields two labels, music
							// and travel, each with this circle's id and an empty label id. An
							// empty string gives no labels. String.split drops trailing empty
							// pieces, so "a##" yields one label, while "##a" yields an empty-named
							// label first.
							if (!TextUtils.isEmpty(labelstr)) {
								if (labelstr.contains("##")) {
									String[] labelsStrs = labelstr.split("##");
									for (String labelStr : labelsStrs) {
										
										CircleLabel label = new CircleLabel(
											circleInfo
												.getGroupId(),
											labelStr, "");
										
										labels.add(label);
									}
								} else {
									labels.add(new CircleLabel(circleInfo
										.getGroupId(),
										labelstr, ""));
								}
							}
							
							// Colours are assigned by position from the returned array, and labels
							// past its end reuse the first colour; see
							// CircleLabel.setLabelBGColors.
							int[] colors = ColorUtils.getRandomColors();
							CircleLabel.setLabelBGColors(labels, colors);
							circleInfo.setLabels(labels);
							
							circleInfo.setDistance(jsonObject
								.getString("distance"));
							result.add(circleInfo);
						}
					}
				}
			}
		} catch (Exception e) {
			// The printed trace is the only record of the failure; the caller sees just null.
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Parses one detailed circle. circle_id and circle_name are required and throw JSONException
	 * when missing; most other keys are optional, and optString, optInt and optDouble fill "", 0
	 * or NaN when absent, so several fields that a search result leaves null are non-null here.
	 */
	public static final DataParser BUILDER = new DataParser() {
		@Override
		public CircleInfo parse(JSONObject jsonObject) throws JSONException {
			CircleInfo circleInfo = new CircleInfo();
			circleInfo.setGroupId(jsonObject.getString("circle_id"));
			circleInfo.setName(jsonObject.getString("circle_name"));
			if (jsonObject.has("website")) {
				circleInfo.setWebUrl(jsonObject.getString("website"));
			}
			if (jsonObject.has("maxcount_flag")) {
				circleInfo.setIsMaxCountFlag(jsonObject
					.getInt("maxcount_flag"));
			}
			// Two key spellings are accepted: female_sum wins when present, otherwise female_count
			// is used, and optInt gives 0 if neither exists; the male count follows the same rule.
			if (jsonObject.has("female_sum")) {
				circleInfo.setFemaleAmount(jsonObject
					.optInt("female_sum"));
			} else {
				circleInfo.setFemaleAmount(jsonObject
					.optInt("female_count"));
			}
			if (jsonObject.has("male_sum")) {
				circleInfo.setMaleAmount(jsonObject.optInt("male_sum"));
			} else {
				circleInfo.setMaleAmount(jsonObject.optInt("male_count"));
			}
			// Both thumbnail keys may appear; circle_small_icon is applied second and so overrides
			// smalliconurl. The same order makes circle_icon_url win over iconurl below.
			if (jsonObject.has("smalliconurl")) {
				circleInfo.setPortraitThumbnailUrl(jsonObject
					.getString("smalliconurl"));
			}
			if (jsonObject.has("circle_small_icon")) {
				circleInfo.setPortraitThumbnailUrl(jsonObject
					.getString("circle_small_icon"));
			}
			if (jsonObject.has("iconurl")) {
				circleInfo.setPortraitUrl(jsonObject.getString("iconurl"));
			}
			if (jsonObject.has("circle_icon_url")) {
				circleInfo.setPortraitUrl(jsonObject
					.getString("circle_icon_url"));
			}
			circleInfo.setLocation_visible(jsonObject
				.optInt("location_visible"));
			circleInfo
				.setMember_visible(jsonObject.optInt("member_visible"));
			// An absent user_name gives "" rather than null, so getFounderName returns "" instead
			// of null.
			if (jsonObject.has("user_name")) {
				circleInfo
					.setFounderName(jsonObject.getString("user_name"));
			} else {
				circleInfo.setFounderName("");
			}
			
			// System labels from sys_lable come first, carrying their real ids; user labels from
			// the "##"-separated user_lable string follow with an empty id. Because colours are
			// given by position, the system labels receive the first colours of the array.
			List<CircleLabel> labels = new ArrayList<CircleLabel>();
			if (jsonObject.has("sys_lable")) {
				JSONArray jsonLabels = jsonObject
					.getJSONArray("sys_lable");
				for (int i = 0; i < jsonLabels.length(); i++) {
					CircleLabel label = new CircleLabel();
					label.setLabelId(jsonLabels.getJSONObject(i)
						.getString("id"));
					label.setLabelName(jsonLabels.getJSONObject(i)
						.getString("name"));
					label.setCircleId(circleInfo.getGroupId());
					labels.add(label);
				}
			}
			// optString returns "" for a missing key, which TextUtils.isEmpty treats as having no
			// user labels.
			String labelstr = jsonObject.optString("user_lable");
			if (!TextUtils.isEmpty(labelstr)) {
				if (labelstr.contains("##")) {
					String[] labelsStrs = labelstr.split("##");
					for (String labelStr : labelsStrs) {
						CircleLabel label = new CircleLabel(
							circleInfo.getGroupId(), labelStr, "");
						labels.add(label);
					}
				} else {
					labels.add(new CircleLabel(circleInfo.getGroupId(),
						labelstr, ""));
				}
			}
			int[] colors = ColorUtils.getRandomColors();
			CircleLabel.setLabelBGColors(labels, colors);
			
			circleInfo.setLabels(labels);
			if (jsonObject.has("distance")) {
				circleInfo.setDistance(jsonObject.getString("distance"));
			}
			if (jsonObject.has("circle_level")) {
				circleInfo.setLevelName(jsonObject
					.getString("circle_level"));
			}
			// level_id is read as a string and parsed; a non-numeric value throws
			// NumberFormatException, which BUILDER does not catch, unlike parseCircles.
			if (jsonObject.has("level_id")) {
				circleInfo.setLevel(Integer.parseInt(jsonObject
					.getString("level_id")));
			}
			// A CircleType is created only when type_id exists; its name comes from "type" and
			// becomes "" when that key is missing. Without type_id, circleType stays null.
			if (jsonObject.has("type_id")) {
				CircleType circleType = new CircleType();
				circleType.setGroupId(circleInfo.getGroupId());
				circleType.setTypeId(jsonObject.optString("type_id"));
				circleType.setTypeName(jsonObject.optString("type"));
				circleInfo.setCircleType(circleType);
			}
			circleInfo.setLocationName(jsonObject
				.optString("location_name"));
			circleInfo.setFounderId(jsonObject.optString("userid"));
			circleInfo.setDescription(jsonObject
				.optString("description"));
			circleInfo.setIsAllowAddMember(jsonObject
				.optInt("invite_permit"));
			// optInt yields 0 when photo_permit is missing, replacing the field's default of 1.
			circleInfo.setIsAllowAddPhoto(jsonObject
				.optInt("photo_permit"));
			circleInfo.setLatitude(jsonObject.optDouble("latitude"));
			circleInfo.setLongitude(jsonObject.optDouble("longitude"));
			if (jsonObject.has("album_id")) {
				circleInfo.setAlbumId(jsonObject.getString("album_id"));
			}
			if (jsonObject.has("album_update_time")) {
				circleInfo.setAlbumUpdateDate(jsonObject
					.optLong("album_update_time"));
			}
			
			// Each member's fields are read only when present; an empty gender string is stored as
			// null, so a missing gender and an empty one look the same.
			if (jsonObject.has("member")) {
				List<GroupMember> members = new ArrayList<GroupMember>();
				JSONArray jsonMembers = jsonObject.getJSONArray("member");
				for (int i = 0; i < jsonMembers.length(); i++) {
					GroupMember member = new GroupMember();
					if (jsonMembers.getJSONObject(i).has("id")) {
						member.setMemberId(jsonMembers.getJSONObject(i)
							.getString("id"));
					}
					if (jsonMembers.getJSONObject(i).has("name")) {
						member.setMemberName(jsonMembers.getJSONObject(i)
							.getString("name"));
					}
					if (jsonMembers.getJSONObject(i).has("smalliconurl")) {
						member.setPortraitThumbnailUrl(jsonMembers
							.getJSONObject(i).getString(
								"smalliconurl"));
					}
					if (jsonMembers.getJSONObject(i).has("iconurl")) {
						member.setPortraitUrl(jsonMembers.getJSONObject(
							i).getString("iconurl"));
					}
					if (jsonMembers.getJSONObject(i).has("gender")) {
						String gender = jsonMembers.getJSONObject(i)
							.getString("gender");
						if (gender.isEmpty()) {
							gender = null;
						}
						member.setGender(gender);
					}
					members.add(member);
				}
				circleInfo.setMembers(members);
			}
			return circleInfo;
		}
	};
	
	/**
	 * Parcelable构造器
	 */
	public static final Creator<CircleInfo> CREATOR =
		new Creator<CircleInfo>() {

		// Reads values in exactly the order writeToParcel writes them; adding or moving a field in
		// one method without the other shifts every later read. Fields that are not written, such
		// as level, circleType, albumId, members and customLabel, come back at their defaults, and
		// isAllowAddPhoto returns to 1.
		@Override
			public CircleInfo createFromParcel(Parcel source) {
				CircleInfo circleInfo = new CircleInfo();
				circleInfo.setGroupId(source.readString());
				circleInfo.setName(source.readString());
				circleInfo.setPortraitThumbnailUrl(source.readString());
				circleInfo.setPortraitUrl(source.readString());
				circleInfo.setMaleAmount(source.readInt());
				circleInfo.setFemaleAmount(source.readInt());
				circleInfo.setDistance(source.readString());
				// readTypedList fills an existing list, so an empty one is set first and then
				// filled through getLabels.
				circleInfo.setLabels(new ArrayList<CircleLabel>());
				source.readTypedList(circleInfo.getLabels(),
					CircleLabel.CREATOR);
				circleInfo.setLevelName(source.readString());
				circleInfo.setFounderName(source.readString());
				circleInfo.setWebUrl(source.readString());
				circleInfo.setAlbumUpdateDate(source.readLong());
				circleInfo.setIsMember(source.readInt());
				circleInfo.setIsMaxCountFlag(source.readInt());
				circleInfo.setDescription(source.readString());
				circleInfo.setLocationName(source.readString());
				circleInfo.setFounderId(source.readString());
				circleInfo.setMember_visible(source.readInt());
				circleInfo.setLocation_visible(source.readInt());

				// Longitude is read before latitude to mirror the write order.
				circleInfo.setLongitude(source.readDouble());
				circleInfo.setLatitude(source.readDouble());
				return circleInfo;
			}

			@Override
			public CircleInfo[] newArray(int size) {
				return new CircleInfo[size];
			}
		};
	
	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// groupId, name and both portrait urls are fields inherited from GroupInfo; they are
		// written first so that CREATOR can restore them through the setters.
		dest.writeString(this.groupId);
		dest.writeString(this.name);
		dest.writeString(this.portraitThumbnailUrl);
		dest.writeString(this.portraitUrl);
		dest.writeInt(maleAmount);
		dest.writeInt(femaleAmount);
		dest.writeString(distance);
		dest.writeTypedList(labels);
		
		dest.writeString(levelName);
		dest.writeString(founderName);
		dest.writeString(webUrl);
		dest.writeLong(albumUpdateDate);
		dest.writeInt(isMember);
		dest.writeInt(isMaxCountFlag);
		dest.writeString(description);
		dest.writeString(locationName);
		// founderId is also a GroupInfo field; apart from these five, no GroupInfo values cross
		// the parcel.
		dest.writeString(founderId);
		dest.writeInt(member_visible);
		dest.writeInt(location_visible);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
	}
	
}
