/*
 * Holds one feed video and passes it between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must list the fifteen fields in the same order and with the same
 * types, because the parcel carries no field names. Only upCount, up and followType have setters,
 * so the like and follow state can change locally while the other fields stay as received.
 */
package cn.calsaza.nativeui.server.resp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A video of the feed. Counts come as text.
 */
public class CommunityVideoInfoResp implements Parcelable {

    private String id;
    private String userId;
    private String username;
    private String avatar;
    private String content;
    private String cover;
    private String videoUrl;
    private String url;
    /**
     * Both counts stay text, so they must be parsed before any arithmetic.
     */
    private String commentCount;
    private String upCount;
    private boolean up;
    private String followType;
    private String topicTitle;
    private String topicUrl;
    private List<DataGoodsResp> commodity;

    protected CommunityVideoInfoResp(Parcel in) {
        id = in.readString();
        userId = in.readString();
        username = in.readString();
        avatar = in.readString();
        content = in.readString();
        cover = in.readString();
        videoUrl = in.readString();
        url = in.readString();
        commentCount = in.readString();
        upCount = in.readString();
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel stores.
        up = in.readByte() != 0;
        followType = in.readString();
        topicTitle = in.readString();
        topicUrl = in.readString();
        // A list written as null comes back as null: writeTypedList marks a null list with -1, and
        // createTypedArrayList returns null for that mark. Each item is rebuilt through
        // DataGoodsResp's CREATOR.
        commodity = in.createTypedArrayList(DataGoodsResp.CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getUpCount() {
        return upCount;
    }

    public void setUpCount(String upCount) {
        this.upCount = upCount;
    }

    public boolean isUp() {
        return up;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    /**
     * "0" not followed, "1" followed, "2" following each other.
     */
    public String getFollowType() {
        return followType;
    }

    public void setFollowType(String followType) {
        this.followType = followType;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public List<DataGoodsResp> getCommodity() {
        return commodity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeString(content);
        dest.writeString(cover);
        dest.writeString(videoUrl);
        dest.writeString(url);
        dest.writeString(commentCount);
        dest.writeString(upCount);
        // Parcel has a writeBoolean only from API 29, so the flag is stored as a byte that every
        // API level can read.
        dest.writeByte((byte) (up ? 1 : 0));
        dest.writeString(followType);
        dest.writeString(topicTitle);
        dest.writeString(topicUrl);
        // Must stay last, because the constructor reads the list after topicUrl.
        dest.writeTypedList(commodity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static CREATOR by name, and newArray supplies typed arrays when
     * arrays of this class are parceled.
     */
    public static final Creator<CommunityVideoInfoResp> CREATOR = new Creator<CommunityVideoInfoResp>() {
        @Override
        public CommunityVideoInfoResp createFromParcel(Parcel in) {
            return new CommunityVideoInfoResp(in);
        }

        @Override
        public CommunityVideoInfoResp[] newArray(int size) {
            return new CommunityVideoInfoResp[size];
        }
    };
}
