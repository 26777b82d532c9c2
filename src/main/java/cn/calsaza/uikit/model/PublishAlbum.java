/*
 * Immutable parcelable pairing a publish kind with the album it shows; PublishAlbumActivity reads
 * the kind to decide whether to show a duration. Parceling writes the int kind, then the album as
 * a nested parcelable, and reads them back in that order.
 */
package cn.calsaza.uikit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 待发布的相册：type 100 照片，101 视频
 */
public class PublishAlbum implements Parcelable {
    private final int mType;
    private final Album mAlbum;

    public PublishAlbum(int type, Album album) {
        mType = type;
        mAlbum = album;
    }

    protected PublishAlbum(Parcel in) {
        mType = in.readInt();
        // Album's class loader lets readParcelable find Album.CREATOR.
        mAlbum = in.readParcelable(Album.class.getClassLoader());
    }

    public static final Creator<PublishAlbum> CREATOR = new Creator<PublishAlbum>() {
        @Override
        public PublishAlbum createFromParcel(Parcel in) {
            return new PublishAlbum(in);
        }

        @Override
        public PublishAlbum[] newArray(int size) {
            return new PublishAlbum[size];
        }
    };

    public int getType() {
        return mType;
    }

    public Album getAlbum() {
        return mAlbum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeParcelable(mAlbum, flags);
    }
}
