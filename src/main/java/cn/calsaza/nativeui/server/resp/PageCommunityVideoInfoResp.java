/*
 * Has the same shape as the comment page but holds CommunityVideoInfoResp items; getInfoList
 * returns the field list.
 */
package cn.calsaza.nativeui.server.resp;

import java.util.List;

/**
 * A page of the video list.
 */
public class PageCommunityVideoInfoResp {

    private PageInfoResp pageInfo;
    private List<CommunityVideoInfoResp> list;

    public PageInfoResp getPageInfo() {
        return pageInfo;
    }

    public List<CommunityVideoInfoResp> getInfoList() {
        return list;
    }
}
