/*
 * Process-wide wrapper around one SharedPreferences file holding login, connection-time and
 * trial-time values; each getter supplies a fixed default and each setter writes a single key with
 * apply(), which updates memory at once and saves to disk in the background.
 */
package com.x9453.vpn.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.x9453.vpn.GlobalConstant;

public class PreferenceUtil {
    private SharedPreferences pref;

    private static String KEY_LAST_LOCATION = "KEY_LAST_LOCATION";
    private static String KEY_ACCOUNT = "KEY_ACCOUNT";
    private static String KEY_REMEMBER_ME = "KEY_REMEMBER_ME";
    private static String KEY_FIRST_TIME_LAUNCH = "KEY_FIRST_TIME_LAUNCH";

    private static String KEY_TOKEN = "KEY_TOKEN";
    private static String KEY_PASSWORD = "KEY_PASSWORD";
    private static String KEY_CONNECT_TIME = "KEY_CONNECT_TIME";
    private static String KEY_END_TIME = "KEY_END_TIME";

    private static String KEY_TRAIL_START_TIME = "KEY_TRAIL_START_TIME";
    private static String KEY_TRAIL_USED_TIME = "KEY_TRAIL_USED_TIME";

    /**
     * Created on the first getInstance call and reused after that; Context arguments on later
     * calls are ignored.
     */
    private static PreferenceUtil instance;

    private PreferenceUtil(Context context) {
        // The file name joins a fixed prefix and the agency code; with agency "gtb" it is
        // "com.x9453.vpn.qcdn.gtb gtb", so each agency gets its own file.
        String key = "com.x9453.vpn.qcdn.gtb " + GlobalConstant.INSTANCE.getAGENCY();
        // Only the preferences object is kept, not the Context.
        pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtil(context);
        }
        return instance;
    }

    public String getAccount() {
        return pref.getString(KEY_ACCOUNT, "");
    }

    public long getConnectTime() {
        return pref.getLong(KEY_CONNECT_TIME, 0);
    }

    public long getEndTime() {
        return pref.getLong(KEY_END_TIME, 0);
    }

    public boolean getFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) is stored.
        return pref.getBoolean(KEY_FIRST_TIME_LAUNCH, true);
    }

    public String getLocation() {
        return pref.getString(KEY_LAST_LOCATION, "");
    }

    public String getPassword() {
        return pref.getString(KEY_PASSWORD, "");
    }

    public boolean getRememberMe() {
        // Remember-me is also on by default.
        return pref.getBoolean(KEY_REMEMBER_ME, true);
    }

    public String getToken() {
        return pref.getString(KEY_TOKEN, "");
    }

    public long getTrailStartTime() {
        // Time values default to 0 when never written.
        return pref.getLong(KEY_TRAIL_START_TIME, 0);
    }

    public long getTrailUsedTime() {
        return pref.getLong(KEY_TRAIL_USED_TIME, 0);
    }

    public  void logout() {
        // Clears the token and both connection times; account, password, remember-me, location,
        // first-launch and trial values stay stored.
        setToken("");
        setConnectTime(0);
        setEndTime(0);
    }

    public void setAccount(String value) {
        // apply() reports no failure, and a read right after this call already returns the new
        // value.
        pref.edit().putString(KEY_ACCOUNT, value).apply();
    }

    public void setConnectTime(long value) {
        pref.edit().putLong(KEY_CONNECT_TIME, value).apply();
    }

    public void setEndTime(long value) {
        pref.edit().putLong(KEY_END_TIME, value).apply();
    }

    public void setFirstTimeLaunch(boolean value) {
        pref.edit().putBoolean(KEY_FIRST_TIME_LAUNCH, value).apply();
    }

    public void setLocation(String value) {
        pref.edit().putString(KEY_LAST_LOCATION, value).apply();
    }

    public void setPassword(String value) {
        pref.edit().putString(KEY_PASSWORD, value).apply();
    }

    public void setRememberMe(boolean value) {
        pref.edit().putBoolean(KEY_REMEMBER_ME, value).apply();
    }

    public void setToken(String value) {
        pref.edit().putString(KEY_TOKEN, value).apply();
    }

    public void setTrailStartTime(long value) {
        pref.edit().putLong(KEY_TRAIL_START_TIME, value).apply();
    }

    public void setTrailUsedTime(long value) {
        pref.edit().putLong(KEY_TRAIL_USED_TIME, value).apply();
    }
}
