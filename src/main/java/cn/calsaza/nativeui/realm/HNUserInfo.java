/*
 * Holds one user id that never changes. AccountUtils builds it only from a non-empty saved id.
 */
package cn.calsaza.nativeui.realm;

/**
 * The signed-in user.
 */
public class HNUserInfo {

    private final String mUserId;

    public HNUserInfo(String userId) {
        mUserId = userId;
    }

    /**
     * The user's id as decimal text.
     */
    public String getUserId() {
        return mUserId;
    }
}
