// Stand-in for the share SDK's platform enum (com.umeng.socialize.bean): the platforms the share grid offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, SINA, QZONE, FACEBOOK
}
