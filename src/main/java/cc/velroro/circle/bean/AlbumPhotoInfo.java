/*
 * Holds one album photo's image URLs, owning album, uploader, description, flags and timestamps,
 * and carries it between Android components as a Parcel. writeToParcel writes eleven values in a
 * fixed order. The private Parcel constructor, reached through CREATOR, reads them back in exactly
 * that order, so any field added to one list must be added at the same position in the other.
 * Instances built in code start from the no-argument constructor and are filled in through the
 * setters.
 */
package cc.velroro.circle.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumPhotoInfo implements Parcelable {

    private String photoUrl;
    private String smallPhotoUrl;
    private String albumId;
    private String uploadUserId;
    @Deprecated
    private String userId;

    private String description;
    @Deprecated
    private int privates;
    private int type;

    /**
     * Boxed Long that starts at 0L; writeToParcel unboxes it through writeLong, so it must be
     * non-null whenever the object is parceled.
     */
    private Long createTime = 0L;

    private String photoId;

    /**
     * Parceled last, after description, so the constructor reads it last as well.
     */
    private long albumUpdateTime;

    public final long getAlbumUpdateTime() {
        return albumUpdateTime;
    }

    public final void setAlbumUpdateTime(long value) {
        albumUpdateTime = value;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String desc) {
        description = desc;
    }

    public final String getUploadUserId() {
        return uploadUserId;
    }

    public final void setUploadUserId(String uploaduserid) {
        uploadUserId = uploaduserid;
    }

    @Deprecated
    public final int getPrivates() {
        return privates;
    }

    @Deprecated
    public final void setPrivates(int value) {
        privates = value;
    }

    public final void setType(int ptype) {
        type = ptype;
    }

    public final Long getCreateTime() {
        return createTime;
    }

    /**
     * Accepts null, but a null value makes writeToParcel throw a NullPointerException when
     * writeLong unboxes it.
     */
    public final void setCreateTime(Long createtime) {
        createTime = createtime;
    }

    public final String getAlbumId() {
        return albumId;
    }

    public final void setAlbumId(String albumid) {
        albumId = albumid;
    }

    public final String getPhotoId() {
        return photoId;
    }

    public final void setPhotoId(String photoid) {
        photoId = photoid;
    }

    public final String getPhotoUrl() {
        return photoUrl;
    }

    public final void setPhotoUrl(String photourl) {
        photoUrl = photourl;
    }

    public final String getSmallPhotoUrl() {
        return smallPhotoUrl;
    }

    public final void setSmallPhotoUrl(String smallphotourl) {
        smallPhotoUrl = smallphotourl;
    }

    @Deprecated
    public final String getUserId() {
        return userId;
    }

    @Deprecated
    public final void setUserId(String userid) {
        userId = userid;
    }

    @Override
    public String toString() {
        return "AlbumPhotoInfo [photo_id=" + photoId + ", photourl=" + photoUrl + ", smallphotourl=" + smallPhotoUrl
                + ", albumid=" + albumId + ", uploaduserid=" + uploadUserId + ", privates=" + privates
                + ", create_time=" + createTime + ", userid=" + userId + ", type=" + type + ", description="
                + description + "]";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is a contract with the Parcel constructor: strings, then privates and type
        // as ints, then createTime, two more strings and albumUpdateTime. Swapping two writes of
        // different kinds would make every later read misalign.
        dest.writeString(photoId);
        dest.writeString(photoUrl);
        dest.writeString(smallPhotoUrl);
        dest.writeString(albumId);
        dest.writeString(uploadUserId);
        dest.writeInt(privates);
        dest.writeInt(type);
        dest.writeLong(createTime);
        dest.writeString(userId);
        dest.writeString(description);
        dest.writeLong(albumUpdateTime);
    }

    /**
     * Reads the fields in the same sequence writeToParcel wrote them. For example, reading type
     * before privates would silently swap the two ints.
     */
    private AlbumPhotoInfo(Parcel dest) {
        photoId = dest.readString();
        photoUrl = dest.readString();
        smallPhotoUrl = dest.readString();
        albumId = dest.readString();
        uploadUserId = dest.readString();
        privates = dest.readInt();
        type = dest.readInt();
        createTime = dest.readLong();
        userId = dest.readString();
        description = dest.readString();
        albumUpdateTime = dest.readLong();
    }
    
    /**
     * Leaves every field null or zero except createTime, which keeps its 0L default; callers then
     * fill it through the setters.
     */
    public AlbumPhotoInfo() {
    }

    /**
     * Parcel uses this to rebuild instances. createFromParcel delegates to the private
     * constructor, and newArray supplies a correctly typed AlbumPhotoInfo array for parceled
     * arrays.
     */
    public static final Parcelable.Creator<AlbumPhotoInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {
            return new AlbumPhotoInfo(source);
        }

        @Override
        public final Object[] newArray(int size) {
            return new AlbumPhotoInfo[size];
        }
    };

}
