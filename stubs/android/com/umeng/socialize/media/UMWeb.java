// Stand-in for the share SDK's web link media (com.umeng.socialize.media).
package com.umeng.socialize.media;

public class UMWeb {

    private String mUrl;
    private String mTitle;
    private UMImage mThumb;

    public UMWeb(String url) {
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    /**
     * The description is dropped here; the SDK shows it with the link.
     */
    public void setDescription(String description) {
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public UMImage getThumb() {
        return mThumb;
    }
}
