/*
 * Carries the four texts of a share between Android components as a Parcelable. The values are
 * fixed at construction, and the parcel holds the four strings in one fixed order.
 */
package cn.calsaza.business.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is shared: a title, a summary, the page's URL and an image URL.
 */
public class ShareInfoModel implements Parcelable {

    private final String mTitle;
    private final String mSummary;
    private final String mUrl;
    private final String mImageUrl;

    public ShareInfoModel(String title, String summary, String url, String imageUrl) {
        mTitle = title;
        mSummary = summary;
        mUrl = url;
        mImageUrl = imageUrl;
    }

    /**
     * Reads in the same order that writeToParcel writes: title, summary, url, image URL. Swapping
     * the order on either side would put each value in the wrong field. A null string comes back
     * as null, because Parcel marks it on write and readString returns null for it.
     */
    protected ShareInfoModel(Parcel in) {
        mTitle = in.readString();
        mSummary = in.readString();
        mUrl = in.readString();
        mImageUrl = in.readString();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mSummary);
        dest.writeString(mUrl);
        dest.writeString(mImageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances from a
     * parcel, so its name and modifiers must stay as they are.
     */
    public static final Creator<ShareInfoModel> CREATOR = new Creator<ShareInfoModel>() {
        @Override
        public ShareInfoModel createFromParcel(Parcel in) {
            return new ShareInfoModel(in);
        }

        @Override
        public ShareInfoModel[] newArray(int size) {
            return new ShareInfoModel[size];
        }
    };
}
