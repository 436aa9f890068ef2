/*
 * Represents a contact from the cloud service, built from JSON by the static BUILDER.
 * BUILDER.parse accepts two shapes. An object with a friend_list key yields a contact that carries
 * only that list of strings. Any other object must carry userid and may carry profile fields, each
 * copied only when its key is present. Equality, hashing and ordering all use the phone number
 * concatenated with the local contactId, so a contact with no phone number equals only itself.
 */
package cc.velroro.circle.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velroro.common.network.DataParser;
import com.velroro.common.network.ResultData;

public final class CloudContact extends BaseBean implements ResultData, Comparable {
    public static final DataParser BUILDER = new DataParser() {

        @Override
        public final Object parse(JSONObject json) throws JSONException {
            // Checked before anything else, so an object holding both friend_list and userid
            // produces a contact with only the friend list; every other key is ignored in that
            // case.
            if (json.has("friend_list")) {
                JSONArray array = json.optJSONArray("friend_list");
                List<String> list = new ArrayList<String>();
                // optJSONArray gives null when friend_list is not an array, for example when it is
                // a string; the contact then gets an empty list rather than a parse failure.
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getString(i));
                    }
                }
                CloudContact contact = new CloudContact();
                contact.setFriendList(list);
                return contact;
            }

            CloudContact contact = new CloudContact();
            // getString throws JSONException when userid is absent, so the whole parse fails
            // instead of returning a contact without an id.
            contact.setUserId(json.getString("userid"));
            // JSON keys differ from field names: telnumber fills phoneNumber, name fills username,
            // sb fills socialInsurance, iconurl fills portraitUrl and smalliconurl fills
            // thumbPortraitUrl. Absent keys leave the field null.
            if (json.has("telnumber")) {
                contact.setPhoneNumber(json.getString("telnumber"));
            }
            if (json.has("name")) {
                contact.setUsername(json.getString("name"));
            }
            if (json.has("gender")) {
                contact.setGender(json.getString("gender"));
            }
            if (json.has("birthday")) {
                contact.setBirthday(json.getString("birthday"));
            }
            if (json.has("email")) {
                contact.setEmail(json.getString("email"));
            }
            if (json.has("qq")) {
                contact.setQq(json.getString("qq"));
            }
            if (json.has("sb")) {
                contact.setSocialInsurance(json.getString("sb"));
            }
            if (json.has("facebook")) {
                contact.setFacebook(json.getString("facebook"));
            }
            if (json.has("twitter")) {
                contact.setTwitter(json.getString("twitter"));
            }
            if (json.has("iconurl")) {
                contact.setPortraitUrl(json.getString("iconurl"));
            }
            if (json.has("smalliconurl")) {
                contact.setThumbPortraitUrl(json.getString("smalliconurl"));
            }
            if (json.has("note")) {
                contact.setNote(json.getString("note"));
            }
            if (json.has("region")) {
                contact.setRegion(json.getString("region"));
            }
            if (json.has("remark")) {
                // Remark is the only value trimmed, so " Bob " is stored as "Bob".
                contact.setRemark(json.getString("remark").trim());
            }
            if (json.has("album_update_time")) {
                // getLong requires a numeric value here; text that cannot be read as a number
                // throws JSONException and aborts the parse.
                contact.setAlbumUpdateTime(json.getLong("album_update_time"));
            }
            if (json.has("album_id")) {
                contact.setAlbumId(json.getString("album_id"));
            }

            return contact;
        }
    };

    /**
     * 联系人用户名,备注
     */
    private String username, remark;

    /**
     * 联系人手机号
     */
    private String phoneNumber;

    /**
     * 客户端缓存的联系人ID
     */
    private int contactId;

    /**
     * 客户端缓存的联系人lookupKey
     */
    private String contactLookupKey;

    /**
     * 全拼首字母
     */
    private String sortKey;

    /**
     * 头像URL
     */
    private String portraitUrl;

    /**
     * cc账号
     */
    private String userId;
    
    /**
     * 相册id
     */
    private String albumId;
    
    /**
     * 相册更新时间
     */
    private long albumUpdateTime;

    private String gender, birthday, email, qq;


    /**
     * socialInsurance is filled from the JSON key sb by BUILDER.
     */
    private String socialInsurance, facebook, twitter, note, thumbPortraitUrl, region, blood, job, company, school;
    private String hobby, topic, countryside, stature, constellation, emotionStatus;

    /**
     * Null until set. BUILDER sets it only for the friend_list shape, and the setter stores the
     * caller's list reference without copying it.
     */
    private List<String> friendList;

    /**
     * Final and created empty for every instance; toString prints it as list=.
     */
    private final List<CloudContact> subContacts = new ArrayList<CloudContact>();

    /**
     * Defaults to 0 until setContactType is called; BUILDER never sets it.
     */
    private int contactType;

    public final int getContactType() {
        return contactType;
    }

    public final void setContactType(int type) {
        contactType = type;
    }

    public final List<String> getFriendList() {
        return friendList;
    }

    public final void setFriendList(List<String> friendList) {
        this.friendList = friendList;
    }
    
    /**
     * @return the albumId
     */
    public final String getAlbumId() {
        return albumId;
    }

    /**
     * @param albumId the albumId to set
     */
    public final void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * @param albumUpdateTime the albumUpdateTime to set
     */
    public final void setAlbumUpdateTime(long albumUpdateTime) {
        this.albumUpdateTime = albumUpdateTime;
    }

    /**
     * @return the albumUpdateTime
     */
    public final long getAlbumUpdateTime() {
        return albumUpdateTime;
    }

    public final String getUsername() {
        return username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * contactId is half of the equality key. Changing it, or phoneNumber, while the contact sits
     * in a HashSet or serves as a HashMap key leaves the entry filed under its old hash.
     */
    public final void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public final int getContactId() {
        return contactId;
    }

    public final String getContactLookupKey() {
        return contactLookupKey;
    }

    public final void setContactLookupKey(String contactLookupKey) {
        this.contactLookupKey = contactLookupKey;
    }

    public final String getPortraitUrl() {
        return portraitUrl;
    }

    public final void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getGender() {
        return gender;
    }

    public final void setGender(String gender) {
        this.gender = gender;
    }

    public final String getBirthday() {
        return birthday;
    }

    public final void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getQq() {
        return qq;
    }

    public final void setQq(String qq) {
        this.qq = qq;
    }

    public final String getSocialInsurance() {
        return socialInsurance;
    }

    public final void setSocialInsurance(String socialInsurance) {
        this.socialInsurance = socialInsurance;
    }

    public final String getFacebook() {
        return facebook;
    }

    public final void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public final String getTwitter() {
        return twitter;
    }

    public final void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public final String getNote() {
        return note;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final String getThumbPortraitUrl() {
        return thumbPortraitUrl;
    }

    public final void setThumbPortraitUrl(String thumbPortraitUrl) {
        this.thumbPortraitUrl = thumbPortraitUrl;
    }

    public final String getSortKey() {
        return sortKey;
    }

    public final void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public final String getRegion() {
        return region;
    }

    public final void setRegion(String region) {
        this.region = region;
    }

    public final String getRemark() {
        return remark;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final String getCompany() {
        return company;
    }

    public final void setCompany(String company) {
        this.company = company;
    }

    @Override
    public final int hashCode() {
        // Hashes the same concatenation that equals compares. For phone "13800000000" and
        // contactId 5, it is the hash of "138000000005". A null phone gives 0, which still agrees
        // with equals because such a contact equals only itself.
        return (phoneNumber == null) ? 0 : (phoneNumber + contactId).hashCode();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // A null phone on this side makes any other object unequal, so only the identity check
        // above can return true for it.
        if (null == phoneNumber || object == null || !(object instanceof CloudContact)) {
            return false;
        }

        CloudContact contact = (CloudContact) object;
        return (phoneNumber + contactId).equals(contact.phoneNumber + contact.contactId);
    }

    @Override
    public final int compareTo(Object object) {
        // Any non-CloudContact argument throws ClassCastException here; null passes the cast and
        // is handled just below.
        CloudContact contact = (CloudContact) object;
        if (this == contact) {
            return 0;
        }

        if (null == contact) {
            // Returning 1 places a null argument before this contact.
            return 1;
        }

        // A contact without a phone number sorts before any other; when both lack one they are
        // ordered by contactId.
        if (null == phoneNumber) {
            if (null == contact.phoneNumber) {
                return (contactId < contact.contactId) ? -1 : ((contactId == contact.contactId) ? 0 : 1);
            }
            return -1;
        }

        if (null == contact.phoneNumber) {
            return 1;
        }

        // Compares strings character by character, not numerically. Phone "2" with id 0 gives
        // "20", which sorts after phone "10" with id 0 ("100") because '2' follows '1'.
        return (phoneNumber + contactId).compareTo(contact.phoneNumber + contact.contactId);
    }

    @Override
    public final String toString() {
        // Prints every profile field, including subContacts through their own toString.
        return "CloudContact [username=" + username + ", remark=" + remark + ", phonenumber="
                + phoneNumber + ", contactLookupKey=" + contactLookupKey + ", contactId=" + contactId + ", sortKey="
                + sortKey + ", portraitUrl=" + portraitUrl + ", userid=" + userId + ", gender=" + gender
                + ", birthday=" + birthday + ", email=" + email + ", qq=" + qq + ", sb=" + socialInsurance
                + ", facebook=" + facebook + ", twitter=" + twitter + ", note=" + note + ", thumbPortraitUrl="
                + thumbPortraitUrl + ", region=" + region + ", blood=" + blood + ", job=" + job + ", company="
                + company + ", school=" + school + ", hobby=" + hobby + ", topic=" + topic + ", countryside="
                + countryside + ", stature=" + stature + ", constellation=" + constellation + ", emotionStatus="
                + emotionStatus + ", list=" + subContacts + "]";
    }

}
