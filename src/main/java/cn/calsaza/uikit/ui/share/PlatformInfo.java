/*
 * Holds one share target: its display name, its Umeng SHARE_MEDIA type and two drawable resource
 * ids. The icon getters work out a default drawable from the type the first time they are called
 * and cache it, with -1 meaning no id has been chosen yet. An id passed to a setter before that
 * first call wins over the default.
 */
package cn.calsaza.uikit.ui.share;

import cn.calsaza.uikit.R;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * @Description 平台信息
 */
public class PlatformInfo {

    private String name;

    /**
     * -1 means not yet resolved. Any other value, including one given through the setter, is
     * returned unchanged by the getter.
     */
    private int platformIcon = -1;
    private int platformGreyIcon = -1;

    private SHARE_MEDIA platformType;

    /**
     * This constructor leaves platformType null, and a Java switch on a null enum throws
     * NullPointerException. So setPlatformType must be called before either icon getter.
     */
    public PlatformInfo() {
    }

    public PlatformInfo(SHARE_MEDIA platformType, String name) {
        this.platformType = platformType;
        this.name = name;
    }

    public SHARE_MEDIA getPlatformType() {
        return platformType;
    }

    public void setPlatformType(SHARE_MEDIA platformType) {
        this.platformType = platformType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The lookup runs only while the field is still -1. For example, WEIXIN stores
     * umeng_socialize_wechat on the first call, and later calls return it without switching again.
     */
    public int getPlatformIcon() {
        if (platformIcon == -1) {
            switch (platformType) {
                case QQ:
                    platformIcon = R.drawable.umeng_socialize_qq;
                    break;
                case WEIXIN:
                    platformIcon = R.drawable.umeng_socialize_wechat;
                    break;
                case WEIXIN_CIRCLE:
                    platformIcon = R.drawable.umeng_socialize_wxcircle;
                    break;
                case SINA:
                    platformIcon = R.drawable.umeng_socialize_sina;
                    break;
                case QZONE:
                    platformIcon = R.drawable.umeng_socialize_qzone;
                    break;
                case FACEBOOK:
                    platformIcon = R.drawable.umeng_socialize_facebook;
                    break;
                
                // Any other type leaves the field at -1. The caller then gets -1, and every later
                // call runs the switch again.
                default:
                    break;
            }
        }
        return platformIcon;
    }
    
    public void setPlatformIcon(int platformIcon) {
        this.platformIcon = platformIcon;
    }
    
    /**
     * Uses the same lazy lookup and caching as getPlatformIcon, but on its own field. Each type
     * maps to the same drawable as the normal icon.
     */
    public int getPlatformGreyIcon() {
        if (platformGreyIcon == -1) {
            switch (platformType) {
                case QQ:
                    platformGreyIcon = R.drawable.umeng_socialize_qq;
                    break;
                case WEIXIN:
                    platformGreyIcon = R.drawable.umeng_socialize_wechat;
                    break;
                case WEIXIN_CIRCLE:
                    platformGreyIcon = R.drawable.umeng_socialize_wxcircle;
                    break;
                case SINA:
                    platformGreyIcon = R.drawable.umeng_socialize_sina;
                    break;
                case QZONE:
                    platformGreyIcon = R.drawable.umeng_socialize_qzone;
                    break;
                case FACEBOOK:
                    platformGreyIcon = R.drawable.umeng_socialize_facebook;
                    break;

                default:
                    break;
            }
        }
        return platformGreyIcon;
    }

    public void setPlatformGreyIcon(int platformGreyIcon) {
        this.platformGreyIcon = platformGreyIcon;
    }
    
}
