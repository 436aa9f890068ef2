/*
 * Holds one nearby-user record from the network layer and supplies the DataParser that builds it
 * from JSON. JSON_PARSER reads a flat JSONObject, needs a non-empty user id and name before it
 * fills anything else, and uses defaults for other missing keys. equals and hashCode compare the
 * same eleven string fields and leave out albumId and albumUpdateDate, while toString prints all
 * fields.
 */
package cc.velroro.circle.bo;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.velroro.common.network.DataParser;
import com.velroro.common.network.ResultData;

public final class NearbyUserInfo implements ResultData, Serializable {
	
	/**
	 * The parser holds only final key strings and no state, so one shared instance can serve every
	 * response; the names below are the JSON keys it reads.
	 */
	public static final DataParser JSON_PARSER = new DataParser() {

		private final String userIdKey = "userid";
		private final String nameKey = "name";
		private final String telNumberKey = "telnumber";
		private final String genderKey = "gender";
		// This is the default gender written when the JSON has no gender key. A present value is
		// copied as is, without being checked against these constants.
		private final String maleValue = "male";
		private final String femaleValue = "female";
		private final String noteKey = "note";
		private final String iconUrlKey = "iconUrl";
		private final String smallIconUrlKey = "smallIconUrl";
		private final String distanceKey = "distance";
		private final String regionKey = "region";
		private final String timeDesKey = "timeDes";
		private final String albumIdKey = "album_id";
		private final String albumUpdateTimeKey = "album_update_time";
		private final String ageKey = "age";
		@Override
		public Object parse(JSONObject data) throws JSONException {
			
			// Created before any check, so every exit returns a NearbyUserInfo and never null.
			NearbyUserInfo result = new NearbyUserInfo();
			// A missing or empty user id returns the bare object, with every string field null and
			// albumUpdateDate 0. For example, {"name":"A"} with no userid yields such an empty
			// record.
			if (!data.has(userIdKey) || TextUtils.isEmpty(data.getString(userIdKey))) {
				return result;
			}
			result.setIMSDKNumber(data.getString(userIdKey));
			// With an id but no usable name, the record keeps only IMSDKNumber. For example,
			// {"userid":"42"} returns an object whose name, gender and every other field are still
			// null.
			if (!data.has(nameKey) || TextUtils.isEmpty(data.getString(nameKey))) {
				return result;
			}
			result.setName(data.getString(nameKey));
			// From here each optional key falls back to an empty string, except gender, which
			// falls back to "male", and the album time, which falls back to 0.
			result.setUserNumber(data.has(telNumberKey) ? data.getString(telNumberKey) : "");
			result.setGender(data.has(genderKey) ? data.getString(genderKey) : maleValue);
			result.setNote(data.has(noteKey) ? data.getString(noteKey) : "");
			result.setAge(data.has(ageKey)? data.getString(ageKey):"");
			result.setPortraitOriginalUrl(data.has(iconUrlKey) ? data.getString(iconUrlKey) : "");
			result.setPortraitUrl(data.has(smallIconUrlKey) ? data.getString(smallIconUrlKey) : "");
			result.setDistance(data.has(distanceKey) ? data.getString(distanceKey) : "");
			result.setRegion(data.has(regionKey) ? data.getString(regionKey) : "");
			result.setTimeDes(data.has(timeDesKey)?data.getString(timeDesKey):"");
			result.setAlbumId(data.has(albumIdKey)?data.getString(albumIdKey):"");
			// getLong throws JSONException when the value cannot be read as a number, so a
			// malformed album time aborts the whole parse instead of defaulting.
			result.setAlbumUpdateDate(data.has(albumUpdateTimeKey)?data.getLong(albumUpdateTimeKey):0);
			return result;
		}

		
	};
	
	/**
	 * Set from the JSON telnumber key, while IMSDKNumber below holds the userid key.
	 */
	private String userNumber;
	
	private String IMSDKNumber;
	
	private String gender;

	private String name;

	private String note;
	
	/**
	 * portraitUrl is filled from smallIconUrl, and portraitOriginalUrl from iconUrl.
	 */
	private String portraitUrl;
	
	private String portraitOriginalUrl;
	
	private String distance;
	
	private String region;
	
	private String timeDes;
	private String albumId;
	/**
	 * Stays 0 when the JSON has no album_update_time key.
	 */
	private long albumUpdateDate;
	private String age;
	

	public void setAge(String age) {
		this.age = age;
	}


	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}


	public long getAlbumUpdateDate() {
		return albumUpdateDate;
	}


	public void setAlbumUpdateDate(long albumUpdateDate) {
		this.albumUpdateDate = albumUpdateDate;
	}


	public void setTimeDes(String timeDes) {
		this.timeDes = timeDes;
	}


	public String getRegion() {
		return region;
	}


	public void setRegion(String region) {
		this.region = region;
	}


	public String getUserNumber() {
		return userNumber;
	}


	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}


	public String getGender() {
		return gender;
	}


	public void setGender(String gender) {
		this.gender = gender;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getNote() {
		return note;
	}


	public void setNote(String note) {
		this.note = note;
	}


	public String getPortraitUrl() {
		return portraitUrl;
	}


	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}


	public String getDistance() {
		return distance;
	}


	public void setDistance(String distance) {
		this.distance = distance;
	}


	public String getIMSDKNumber() {
		return IMSDKNumber;
	}


	public void setIMSDKNumber(String iMSDKNumber) {
		IMSDKNumber = iMSDKNumber;
	}


	public String getPortraitOriginalUrl() {
		return portraitOriginalUrl;
	}


	public void setPortraitOriginalUrl(String portraitOriginalUrl) {
		this.portraitOriginalUrl = portraitOriginalUrl;
	}


	/**
	 * Folds each of the eleven fields into result = 31 * result + hash, with null contributing 0
	 * and int overflow wrapping. The fields match those in equals, so equal objects share a hash.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((distance == null) ? 0 : distance.hashCode());
		result = prime * result + ((gender == null) ? 0 : gender.hashCode());
		result = prime * result
				+ ((IMSDKNumber == null) ? 0 : IMSDKNumber.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((note == null) ? 0 : note.hashCode());
		result = prime
				* result
				+ ((portraitOriginalUrl == null) ? 0 : portraitOriginalUrl
						.hashCode());
		result = prime * result
				+ ((portraitUrl == null) ? 0 : portraitUrl.hashCode());
		result = prime * result + ((region == null) ? 0 : region.hashCode());
		result = prime * result + ((timeDes == null) ? 0 : timeDes.hashCode());
		result = prime * result
				+ ((userNumber == null) ? 0 : userNumber.hashCode());
		result = prime * result + ((age == null) ? 0 : age.hashCode());
		return result;
	}


	/**
	 * Requires an exact class match, then compares each field in turn in a null-safe way and
	 * returns false at the first difference. Two records that differ only in albumId or
	 * albumUpdateDate compare equal.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NearbyUserInfo other = (NearbyUserInfo) obj;
		if (distance == null) {
			if (other.distance != null)
				return false;
		} else if (!distance.equals(other.distance))
			return false;
		if (gender == null) {
			if (other.gender != null)
				return false;
		} else if (!gender.equals(other.gender))
			return false;
		if (IMSDKNumber == null) {
			if (other.IMSDKNumber != null)
				return false;
		} else if (!IMSDKNumber.equals(other.IMSDKNumber))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (note == null) {
			if (other.note != null)
				return false;
		} else if (!note.equals(other.note))
			return false;
		if (portraitOriginalUrl == null) {
			if (other.portraitOriginalUrl != null)
				return false;
		} else if (!portraitOriginalUrl.equals(other.portraitOriginalUrl))
			return false;
		if (portraitUrl == null) {
			if (other.portraitUrl != null)
				return false;
		} else if (!portraitUrl.equals(other.portraitUrl))
			return false;
		if (region == null) {
			if (other.region != null)
				return false;
		} else if (!region.equals(other.region))
			return false;
		if (timeDes == null) {
			if (other.timeDes != null)
				return false;
		} else if (!timeDes.equals(other.timeDes))
			return false;
		if (userNumber == null) {
			if (other.userNumber != null)
				return false;
		} else if (!userNumber.equals(other.userNumber))
			return false;
		if (age == null) {
			if (other.age != null)
				return false;
		} else if (!age.equals(other.age))
			return false;
		return true;
	}


	/**
	 * Unlike equals and hashCode, this includes albumId and albumUpdateDate.
	 */
	@Override
	public final String toString() {
		return "NearbyUserInfo [userNumber=" + userNumber + ", IMSDKNumber="
				+ IMSDKNumber + ", gender=" + gender + ", name=" + name
				+ ", note=" + note + ", portraitUrl=" + portraitUrl
				+ ", portraitOriginalUrl=" + portraitOriginalUrl
				+ ", distance=" + distance + ", region=" + region
				+ ", timeDes=" + timeDes + ", albumId=" + albumId
				+ ", albumUpdateDate=" + albumUpdateDate + ", age=" + age
				+ "]";
	}
	
	
	
}
