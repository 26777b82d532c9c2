/*
 * Immutable holder for one goods entry shown with a short video; all four values are strings set
 * once in the constructor, so the price keeps whatever text form it was given.
 */
package cn.calsaza.uikit.model;

/**
 * 短视频商品列表的一项：图片、标题、价格、链接
 */
public class SVGoodsInfo {
    private final String mGoodsImageUrl;
    private final String mTitle;
    private final String mPrice;
    private final String mLink;

    public SVGoodsInfo(String goodsImageUrl, String title, String price, String link) {
        mGoodsImageUrl = goodsImageUrl;
        mTitle = title;
        mPrice = price;
        mLink = link;
    }

    public String getGoodsImageUrl() {
        return mGoodsImageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getLink() {
        return mLink;
    }
}
