/*
 * Holds one goods item's title, image and url as texts and parcels them in that order. This lets
 * it travel inside CommunityVideoInfoResp's parcel as a typed list element.
 */
package cn.calsaza.nativeui.server.resp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A goods item linked from a video.
 */
public class DataGoodsResp implements Parcelable {

    private String title;
    private String image;
    private String url;

    /**
     * Reads in the order writeToParcel writes. There is no other constructor and there are no
     * setters, so outside a parcel the fields are set only when the object is filled from data.
     */
    protected DataGoodsResp(Parcel in) {
        title = in.readString();
        image = in.readString();
        url = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CommunityVideoInfoResp passes this CREATOR to createTypedArrayList to rebuild each item of
     * its list.
     */
    public static final Creator<DataGoodsResp> CREATOR = new Creator<DataGoodsResp>() {
        @Override
        public DataGoodsResp createFromParcel(Parcel in) {
            return new DataGoodsResp(in);
        }

        @Override
        public DataGoodsResp[] newArray(int size) {
            return new DataGoodsResp[size];
        }
    };
}
