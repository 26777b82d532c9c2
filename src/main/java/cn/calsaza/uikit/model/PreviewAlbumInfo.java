/*
 * Parcelable carrier of the album picker state between the selection and preview screens: the cap,
 * counts, positions and the selected items. Five ints are written and read in one fixed order,
 * followed by the typed list of SelectAlbum, and both sides must keep that order. The list is live
 * state: the getter returns it and the setter keeps the caller's list without copying.
 */
package cn.calsaza.uikit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择页与预览页之间传递的选择状态
 */
public class PreviewAlbumInfo implements Parcelable {
    private int mMaxAlbumCount;
    private int mSelectAlbumCount;
    private int mSelectAlbumIndex;
    private int mPreviewStartPos;
    private int mCurrentAlbumType;
    /**
     * Starts as an empty list, so a fresh object never returns null and the parcel constructor has
     * a list to fill.
     */
    private List<SelectAlbum> mSelectAlbumList = new ArrayList<>();

    public PreviewAlbumInfo() {
    }

    protected PreviewAlbumInfo(Parcel in) {
        mMaxAlbumCount = in.readInt();
        mSelectAlbumCount = in.readInt();
        mSelectAlbumIndex = in.readInt();
        mPreviewStartPos = in.readInt();
        mCurrentAlbumType = in.readInt();
        // Field initializers run before this body, so mSelectAlbumList already exists here;
        // readTypedList fills it in place using SelectAlbum.CREATOR.
        in.readTypedList(mSelectAlbumList, SelectAlbum.CREATOR);
    }

    public static final Creator<PreviewAlbumInfo> CREATOR = new Creator<PreviewAlbumInfo>() {
        @Override
        public PreviewAlbumInfo createFromParcel(Parcel in) {
            return new PreviewAlbumInfo(in);
        }

        @Override
        public PreviewAlbumInfo[] newArray(int size) {
            return new PreviewAlbumInfo[size];
        }
    };

    public int getMaxAlbumCount() {
        return mMaxAlbumCount;
    }

    public void setMaxAlbumCount(int maxAlbumCount) {
        mMaxAlbumCount = maxAlbumCount;
    }

    public int getSelectAlbumCount() {
        return mSelectAlbumCount;
    }

    public void setSelectAlbumCount(int selectAlbumCount) {
        mSelectAlbumCount = selectAlbumCount;
    }

    public int getSelectAlbumIndex() {
        return mSelectAlbumIndex;
    }

    public void setSelectAlbumIndex(int selectAlbumIndex) {
        mSelectAlbumIndex = selectAlbumIndex;
    }

    public int getPreviewStartPos() {
        return mPreviewStartPos;
    }

    public void setPreviewStartPos(int previewStartPos) {
        mPreviewStartPos = previewStartPos;
    }

    public int getCurrentAlbumType() {
        return mCurrentAlbumType;
    }

    public void setCurrentAlbumType(int currentAlbumType) {
        mCurrentAlbumType = currentAlbumType;
    }

    public List<SelectAlbum> getSelectAlbumList() {
        return mSelectAlbumList;
    }

    public void setSelectAlbumList(List<SelectAlbum> selectAlbumList) {
        mSelectAlbumList = selectAlbumList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMaxAlbumCount);
        dest.writeInt(mSelectAlbumCount);
        dest.writeInt(mSelectAlbumIndex);
        dest.writeInt(mPreviewStartPos);
        dest.writeInt(mCurrentAlbumType);
        dest.writeTypedList(mSelectAlbumList);
    }
}
