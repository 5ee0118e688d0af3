/*
 * Routes named UI events from senders to listeners, using a string as the key. A listener
 * registers an IUINotice under a notice name in the map held by the getOb instance. sendNotice
 * looks that name up and calls the onNotice overload that matches its own arguments. Each name
 * holds one listener at a time, and sending a name that nobody registered does nothing.
 */
package com.welvivel.fishfinder.tsbk.tools;

import java.util.HashMap;

public class UINotice {

    /**
     * Implementers get all three overloads for every name they register. Which one fires depends
     * only on the sendNotice overload the sender chose, so sender and listener must agree on it
     * for each notice.
     */
    public interface IUINotice {
        public void onNotice(String notice, int value);

        public void onNotice(String notice, Object obj);

        public void onNotice(String notice, long l, double d, String v);
    }

    /**
     * These strings are the map keys, so each value must be distinct. Two constants with equal
     * text would share one listener slot.
     */
    public static final String SHIP_MARKER_GOTO_NOTICE = "ship_marker_goto";
    public static final String EXIT_APP_NOTICE = "exit_app";
    public static final String SHIP_MARKER_FROM_MAP_NOTICE = "ship_marker_from_map";
    public static final String SHIP_MARKER_GOTO_CLOSE_VIEW_NOTICE = "ship_marker_goto_close_view";
    public static final String COMPASS_CALC_NOTICE = "compass_calc";
    public static final String COMPASS_CALC_DATA_NOTICE = "compass_calc_data";
    public static final String MAP_UPDATE_POINT_DATA_NOTICE = "map_update_point_data";
    public static final String SHIP_SPEED_VIEW = "ship_speed_view";
    public static final String SHIP_AUTO_FISHING_ALARM = "auto_fishing_alarm";
    public static final String SHIP_AUTO_FISHING_WAREHOUSE_STATUS = "auto_fishing_warehouse_status";
    public static final String SHIP_AUTO_FISHING_LIGHTS_STATUS = "auto_fishing_ligths_status";
    public static final String SHIP_AUTO_FISHING_LINE_STATUS = "auto_fishing_line_status";
    public static final String SHIP_COMPASS_FAIL = "ship_compass_fail";
    public static final String SHIP_COMPASS_OK = "ship_compass_ok";
    public static final String SHIP_COMPASS_ADJUST = "ship_compass_adjust";
    public static final String SHIP_GPS_FAIL = "ship_gps_fail";
    public static final String SHIP_GPS_OK = "ship_gps_ok";
    public static final String SHIP_SET_HOME = "ship_set_home";
    public static final String SHIP_SET_HOME_STATE = "ship_set_home_state";
    public static final String SHIP_LW_RERURN_BACK_HOME = "ship_lw_return_back";
    public static final String SHIP_EXIT_NAV = "ship_exit_nav";
    public static final String SHIP_EXTEND_CMD_OK = "ship_extend_cmd_ok";
    public static final String SHIP_EXTEND_CMD_FAIL = "ship_extend_cmd_fail";
    public static final String BD_ROUTE_VIEW_DEGREES = "db_route_view_degrees";

    public static final String MOVE_MAP_TO_APP_LOC = "move_map_to_app_loc";
    public static final String CONN_DEV = "conn_dev";

    public static final String SET_MASTER = "set_master";

    public static final String APP_LATLON = "app_latlon";
    public static final String TEST_NOTICE = "test_notice";
    public static final String WX_SHARE_FAIL = "wx_share_fail";

    public static final String MAP_LEVEL = "map_level";

    public static final String SHOW_NET_SETTING_NOTICE = "show_net_setting";
    public static final String FD_CONN_DEV_ID = "fd_conn_dev_id";
    public static final String SET_PASSWORD = "set_password";

    public static final String MAP_SOURCE_SAVE_HINT = "map_source_save_hint";

    private static UINotice instance;

    public static UINotice getOb() {
        if (instance == null) instance = new UINotice();
        return instance;
    }

    /**
     * Maps a notice name to its single current listener.
     */
    private HashMap<String, IUINotice> mHashMap = new HashMap<String, IUINotice>();

    /**
     * When no listener is registered, the notice is dropped. For example,
     * sendNotice(WX_SHARE_FAIL, 0) reaches onNotice(String, int) of whoever registered that name.
     */
    public void sendNotice(String notice, int value) {
        if (mHashMap.containsKey(notice)) {
            mHashMap.get(notice).onNotice(notice, value);
        }
    }

    public void sendNotice(String notice, long l, double d, String v) {
        if (mHashMap.containsKey(notice)) {
            mHashMap.get(notice).onNotice(notice, l, d, v);
        }
    }

    /**
     * A plain int argument selects the int overload instead of this one, because Java prefers the
     * primitive match to boxing.
     */
    public void sendNotice(String notice, Object v) {
        if (mHashMap.containsKey(notice)) {
            mHashMap.get(notice).onNotice(notice, v);
        }
    }

    /**
     * put replaces any listener already stored under that name, and the earlier listener stops
     * receiving that notice without being told.
     */
    public void onRegister(String notice, IUINotice notify) {
        mHashMap.put(notice, notify);
    }

    /**
     * Removes by name alone, whichever listener registered it, so one caller's unRegister can drop
     * a later caller's registration.
     */
    public void unRegister(String notice) {
        if (mHashMap.containsKey(notice)) {
            mHashMap.remove(notice);
        }
    }

    /**
     * Drops every registration at once; listeners must register again to receive anything
     * afterwards.
     */
    public void onExit() {
        if (mHashMap != null) {
            mHashMap.clear();
        }
    }
}
