/*
 * Reads the signed-in account and the chosen language from one private preferences file.
 * getHNUserInfo uses the context stored by init, so it returns null until init has run.
 * getLanguage takes its context from the caller and does not need init.
 */
package cn.calsaza.function.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.calsaza.nativeui.realm.HNUserInfo;

/**
 * The account settings that the wider app's sign-in saves, in the SharedPreferences file
 * "account" (PREFS_NAME): "userId" (KEY_USER_ID), the signed-in user's id as decimal text, absent
 * when nobody is signed in; "language" (KEY_LANGUAGE), the chosen language such as "zh-CN" or
 * "en".
 */
public class AccountUtils {

    public static final String PREFS_NAME = "account";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_LANGUAGE = "language";

    private static Context sContext;

    /**
     * Called once from the Application's onCreate.
     */
    public static void init(Context context) {
        // Stores the application context rather than the one passed in, so a passed Activity is
        // not kept alive by this static field.
        sContext = context.getApplicationContext();
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public static HNUserInfo getHNUserInfo() {
        if (sContext == null) {
            return null;
        }
        String userId = preferences(sContext).getString(KEY_USER_ID, null);
        // TextUtils.isEmpty treats a missing id and an empty saved id the same way, and both give
        // null instead of a user object.
        return TextUtils.isEmpty(userId) ? null : new HNUserInfo(userId);
    }

    /**
     * The chosen language, or "" when none is saved.
     */
    public static String getLanguage(Context context) {
        return preferences(context).getString(KEY_LANGUAGE, "");
    }

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE limits the file to this app. Every read goes through here, so the file name
        // is used in one place only.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
