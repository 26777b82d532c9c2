/*
 * Parcelable row of the album picker, combining an album with its selection state, shadow flag and
 * pick order. Parceling writes the nested album, the two flags and the order, and the parcel
 * constructor reads them back in exactly that order. Setters change the row in place, so whoever
 * holds it sees the change.
 */
package cn.calsaza.uikit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选择列表中的一项：相册、是否选中、是否显示遮罩、选中序号（从 1 开始，未选为 0）
 */
public class SelectAlbum implements Parcelable {
    private Album mAlbum;
    private boolean mAlbumSelected;
    private boolean mShowShadow;
    private int mSelectOrder;

    public SelectAlbum() {
    }

    protected SelectAlbum(Parcel in) {
        mAlbum = in.readParcelable(Album.class.getClassLoader());
        // Each flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        mAlbumSelected = in.readByte() != 0;
        mShowShadow = in.readByte() != 0;
        mSelectOrder = in.readInt();
    }

    public static final Creator<SelectAlbum> CREATOR = new Creator<SelectAlbum>() {
        @Override
        public SelectAlbum createFromParcel(Parcel in) {
            return new SelectAlbum(in);
        }

        @Override
        public SelectAlbum[] newArray(int size) {
            return new SelectAlbum[size];
        }
    };

    public Album getAlbum() {
        return mAlbum;
    }

    public void setAlbum(Album album) {
        mAlbum = album;
    }

    public boolean isAlbumSelected() {
        return mAlbumSelected;
    }

    public void setAlbumSelected(boolean albumSelected) {
        mAlbumSelected = albumSelected;
    }

    public boolean isShowShadow() {
        return mShowShadow;
    }

    public void setShowShadow(boolean showShadow) {
        mShowShadow = showShadow;
    }

    public int getSelectOrder() {
        return mSelectOrder;
    }

    public void setSelectOrder(int selectOrder) {
        mSelectOrder = selectOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null album is written as a null marker, and readParcelable returns null for it.
        dest.writeParcelable(mAlbum, flags);
        dest.writeByte((byte) (mAlbumSelected ? 1 : 0));
        dest.writeByte((byte) (mShowShadow ? 1 : 0));
        dest.writeInt(mSelectOrder);
    }
}
