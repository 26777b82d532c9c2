/*
 * Immutable parcelable group of albums under one category name. Parceling writes the name, the
 * count, then the album list through Album.CREATOR, and the parcel constructor reads them back in
 * that order.
 */
package cn.calsaza.uikit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册分类：分类名、数量和其中的相册
 */
public class AlbumCategory implements Parcelable {
    private final String mCategory;
    /**
     * Kept as given, not computed from the list, so it can differ from mAlbumList.size().
     */
    private final int mCount;
    /**
     * Holds the caller's list as passed, so later changes to that list show through getAlbumList.
     */
    private final List<Album> mAlbumList;

    public AlbumCategory(String category, int count, List<Album> albumList) {
        mCategory = category;
        mCount = count;
        mAlbumList = albumList;
    }

    protected AlbumCategory(Parcel in) {
        mCategory = in.readString();
        mCount = in.readInt();
        mAlbumList = in.createTypedArrayList(Album.CREATOR);
    }

    public static final Creator<AlbumCategory> CREATOR = new Creator<AlbumCategory>() {
        @Override
        public AlbumCategory createFromParcel(Parcel in) {
            return new AlbumCategory(in);
        }

        @Override
        public AlbumCategory[] newArray(int size) {
            return new AlbumCategory[size];
        }
    };

    public String getCategory() {
        return mCategory;
    }

    public int getCount() {
        return mCount;
    }

    public List<Album> getAlbumList() {
        return mAlbumList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCategory);
        dest.writeInt(mCount);
        // A null list is written as a marker and read back as null, so null survives the round
        // trip.
        dest.writeTypedList(mAlbumList);
    }
}
