/*
 * Entry of the record screen's filter list, shown by FilterAdapter. Alias and icon are fixed at
 * creation, while the display name and the selection flag can change afterwards.
 */
package cn.calsaza.uikit.model;

/**
 * A filter of the record screen: its alias names the filter folder, an empty alias means none.
 */
public class VideoFilter {
    private final String mFilterAlias;
    private String mFilterName;
    private final int mIconRes;
    /**
     * FilterAdapter rewrites this on every filter in its list after a tap, leaving only the tapped
     * one true.
     */
    private boolean mSelected;

    public VideoFilter(String filterAlias, String filterName, int iconRes, boolean selected) {
        mFilterAlias = filterAlias;
        mFilterName = filterName;
        mIconRes = iconRes;
        mSelected = selected;
    }

    public String getFilterAlias() {
        return mFilterAlias;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public void setFilterName(String filterName) {
        mFilterName = filterName;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
