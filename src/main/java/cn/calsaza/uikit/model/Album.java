/*
 * Parcelable value for one media entry: file path, kind and video length. The parcel constructor
 * reads fields in the same order writeToParcel writes them, string, int, long, and the two must
 * change together or every later field is misread.
 */
package cn.calsaza.uikit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的一项：type 1 视频，2 照片，3 拍摄入口；videoDuration 为视频时长（毫秒）
 */
public class Album implements Parcelable {
    private String mPath;
    private int mType;
    /**
     * Defaults to 0 until set.
     */
    private long mVideoDuration;

    public Album() {
    }

    protected Album(Parcel in) {
        mPath = in.readString();
        mType = in.readInt();
        mVideoDuration = in.readLong();
    }

    /**
     * AlbumCategory, PublishAlbum and SelectAlbum rebuild their nested albums through this.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public long getVideoDuration() {
        return mVideoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        mVideoDuration = videoDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeInt(mType);
        dest.writeLong(mVideoDuration);
    }
}
