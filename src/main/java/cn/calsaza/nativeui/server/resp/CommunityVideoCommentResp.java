/*
 * Holds one comment with its author, the user it answers if any, and its replies. Replies are
 * instances of this same class, so comments can nest. Only upCount, up, replyUser and lowerComment
 * have setters; with no constructor, the other fields are set only when the object is filled from
 * data.
 */
package cn.calsaza.nativeui.server.resp;

import java.util.List;

/**
 * A comment on a video, or a reply. Counts come as text.
 */
public class CommunityVideoCommentResp {

    private String id;
    private String content;
    private String date;
    /**
     * The like count is text, so changing it means parsing the string and storing the new value
     * back with setUpCount.
     */
    private String upCount;
    private boolean up;
    private CommunityVideoCommentUser commentUser;
    private CommunityVideoCommentUser replyUser;
    /**
     * Null when the data carries no replies block. Check it before calling getCount.
     */
    private LowerComment lowerComment;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getUpCount() {
        return upCount;
    }

    public void setUpCount(String upCount) {
        this.upCount = upCount;
    }

    public boolean isUp() {
        return up;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    public CommunityVideoCommentUser getCommentUser() {
        return commentUser;
    }

    /**
     * The user this reply answers; null for a comment and for a reply to the comment itself.
     */
    public CommunityVideoCommentUser getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(CommunityVideoCommentUser replyUser) {
        this.replyUser = replyUser;
    }

    public LowerComment getLowerComment() {
        return lowerComment;
    }

    public void setLowerComment(LowerComment lowerComment) {
        this.lowerComment = lowerComment;
    }

    /**
     * The replies under a comment: their count as text and the first of them, newest first.
     */
    public static class LowerComment {

        private String count;
        private List<CommunityVideoCommentResp> list;

        /**
         * The count as a number; empty or missing is 0.
         */
        public int getCount() {
            // Other non-numeric text, such as "3 " with a trailing space, makes Integer.parseInt
            // throw NumberFormatException; "12" gives 12.
            return count == null || count.isEmpty() ? 0 : Integer.parseInt(count);
        }

        public void setCount(String count) {
            this.count = count;
        }

        public List<CommunityVideoCommentResp> getCommentReplyList() {
            return list;
        }

        public void setCommentReplyList(List<CommunityVideoCommentResp> list) {
            this.list = list;
        }
    }
}
