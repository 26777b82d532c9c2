/*
 * Pairs the paging info with one page of items. getInfoList returns the field list, and both stay
 * null unless filled from data.
 */
package cn.calsaza.nativeui.server.resp;

import java.util.List;

/**
 * A page of comments, or of the replies of one comment.
 */
public class PageCommunityVideoCommentResp {

    private PageInfoResp pageInfo;
    private List<CommunityVideoCommentResp> list;

    public PageInfoResp getPageInfo() {
        return pageInfo;
    }

    public List<CommunityVideoCommentResp> getInfoList() {
        return list;
    }
}
