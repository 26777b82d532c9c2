/*
 * Holds the username and avatar texts with no setters or constructor, so both are set only when
 * the object is filled from data.
 */
package cn.calsaza.nativeui.server.resp;

/**
 * The author of a comment, or the user a reply answers.
 */
public class CommunityVideoCommentUser {

    private String username;
    private String avatar;

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }
}
