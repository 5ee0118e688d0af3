/*
 * Wraps a private SharedPreferences file named "info" with typed getters and setters, and holds
 * the key names callers pass to them. getOb lazily builds a shared instance. Its constructor opens
 * the file once and keeps a single Editor that every setter reuses. Each setter stores one value
 * and commits it before returning.
 */
package com.welvivel.fishfinder.tsbk.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreference {
    private static SharePreference instance;
    /**
     * Keys are plain strings shared by all value types. A key must be read with the same type it
     * was written with, because SharedPreferences throws ClassCastException on a type mismatch.
     */
    public static final String CONN_TYPE_KEY = "conn_type_key";
    public static final String AUTH_USER_KEY = "auth_user";
    public static final String AUTH_USER_SHOW_KEY = "auth_user_show";
    public static final String PASSWORD_KEY = "password_key";
    public static final String SONAR_UINT_MC_KEY = "sonar_uint_mc";
    public static final String SMALL_MAP_KEY = "small_map";
    public static final String SMALL_VIDEO_KEY = "small_video";
    public static final String SMALL_SONAR_KEY = "small_sonar";
    public static final String SONAR_UI_MODEL_KEY = "sonar_ui_model";

    public static final String MAP_SOURCE_KEY = "map_source_key";
    public static final String MAP_SOURCE_HINT_KEY = "map_source_hint";
    public static final String MAP_LEVEL_KEY = "map_level_key";
    public static final String MAP_ADJUST_KEY = "map_adjust_key";
    public static final String OPEN_MAP_ADJUST_KEY = "open_map_adjust_key";
    public static final String BT_DEV_KEY = "bt_dev_key";
    public static final String BT_MAC_KEY = "bt_mac_key";
    public static final String SHOW_OFFLINE_MAP_HINT_KEY = "show_offline_map";
    public static final String TPOD_INIT_BG_KEY = "tpod_init_bg";
    public static final String MAP_CURRENT_LATLON_KEY = "map_current_latlon";
    public static final String MAP_STYLE_KEY = "map_style";
    public static final String MAP_GOOGLE_DOWN_HINT_KEY = "google_down_hint";
    public static final String SHOW_USER_HINT_KEY = "show_user_hint";
    public static final String SHOW_FRIST_LAN_KEY = "frist_lan";
    public static final String SHOW_HINT_POP_KEY = "frist_use";
    public static final String LAN_KEY = "language_key";

    public static final String DB_MD_KEY = "db_md_key";
    public static final String DB_MARKER_MD5_KEY = "db_marker_md5";

    public static final String DEFAULT_WIFI = "default_wifi";

    public static final String SHOW_SHIP_OPER_HINT_KEY = "show_oper_hint";

    /**
     * Builds the instance only on the first call, so the context check in the constructor runs
     * just once.
     */
    public static SharePreference getOb() {
        if (instance == null) instance = new SharePreference();
        return instance;
    }

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * sp and editor are assigned only when ContextUtil already has a context, and every getter and
     * setter depends on them. The first getOb call must therefore come after the context is set.
     */
    public SharePreference() {
        if (ContextUtil.getContext() != null) {
            sp = ContextUtil.getContext().getSharedPreferences("info", Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }

    /**
     * commit writes to storage synchronously on the calling thread, and its boolean success result
     * is not used.
     */
    public void setStringConfig(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The second argument is the default that is returned when the key has never been stored.
     */
    public String getStringConfig(String key, String value) {
        return sp.getString(key, value);
    }

    /**
     * Stored through the same shared editor, so the value is on disk once this returns.
     */
    public void setIntConfig(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns the given default when the key is absent.
     */
    public long getLongConfig(String key, long value) {
        return sp.getLong(key, value);
    }

    public void setLongConfig(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public int getIntConfig(String key, int value) {
        return sp.getInt(key, value);
    }

    /**
     * Floats keep their own type in the file; reading the same key with getIntConfig would throw.
     */
    public void setFloatConfig(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public float getFloatConfig(String key, float value) {
        return sp.getFloat(key, value);
    }
}
