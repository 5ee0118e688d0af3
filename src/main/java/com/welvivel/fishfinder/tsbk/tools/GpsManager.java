/*
 * Formats a cached Location's coordinates as degree-minute strings such as 05°07.5'S, and exposes
 * the fix's accuracy and timestamp through one shared instance. The location getters read
 * mLocation, which only getLocation assigns, so until then they return empty strings, 0 or null.
 * The formatters take Location.convert's colon-separated output and turn the sign into a
 * hemisphere letter. They then zero-pad degrees and minutes and cut the minutes text to six
 * characters. latitude and longitude parse text back to degrees and return 0 when it can't be
 * read.
 */
package com.welvivel.fishfinder.tsbk.tools;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.text.format.DateFormat;

import com.welvivel.fishfinder.tsbk.enums.ELatLon;

public class GpsManager {
    private final static String TAG = "GpsManager";

    private LocationManager mLocationManager;
    private static GpsManager instance;
    public boolean isLocation = false;
    private Location mLocation;


    public static GpsManager getOb() {
        if (instance == null) {
            instance = new GpsManager();
        }
        return instance;
    }

    /*---------经度----------*/
    public String getLongitude() {
        // This stays empty when no fix is cached or formatting throws; a negative longitude
        // becomes the W suffix.
        String strLon = "";
        if (mLocation != null) {
            try {
                strLon = longitudeFormatMinutes(mLocation.getLongitude(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return strLon;
    }

    /*---------纬度-----------*/
    public String getLatitude() {
        String strLat = "";
        if (mLocation != null) {
            try {
                strLat = latitudeFormatMinutes(mLocation.getLatitude(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return strLat;
    }

    public Location getLocation() {
        // Once set, the cached fix is returned on every later call without asking the manager
        // again.
        if (mLocation == null) {
            mLocation = mLocationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return mLocation;
    }

    public double getAccuracy() {
        // This is 0 when no fix is cached; otherwise it is the fix's accuracy in metres.
        if (mLocation != null) {
            return mLocation.getAccuracy();
        }
        return 0;
    }

    public double getTest() {
        if (mLocation != null) {
            return 0;
        }
        return 0;
    }

    public String[] getTime() {
        if (mLocation != null) {
            // kk gives hours 1 to 24, and the single space in the pattern makes the split yield
            // two parts: the date, then the time.
            String strTime = DateFormat.format("yyyy-MM-dd kk:mm:ss",
                    mLocation.getTime()).toString();
            if (strTime != null) {
                return strTime.split(" ");
            }
        }
        return null;
    }

    public ELatLon isNorth(double dLatitude) {
        ELatLon eBackValue = ELatLon.N;

        try {
            // Only the sign matters, because convert prefixes negative values with '-'; if convert
            // throws, the default N is returned.
            String strLat = Location.convert(dLatitude, Location.FORMAT_MINUTES);

            if (strLat.startsWith("-")) {
                eBackValue = ELatLon.S;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return eBackValue;
    }

    public ELatLon isEast(double dLongitude) {
        ELatLon eBackValue = ELatLon.E;

        try {
            // The same sign test as isNorth applies: a negative longitude gives W, and a failure
            // gives E.
            String strLon = Location.convert(dLongitude, Location.FORMAT_MINUTES);

            if (strLon.startsWith("-")) {
                eBackValue = ELatLon.W;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return eBackValue;
    }

    public String latitudeFormatMinutes(double dLatitude, boolean bLastMark) {
        String strBackValue = "";

        try {
            // convert writes degrees, a colon, then minutes, so -5.125 becomes -5:7.5.
            String strLat = Location.convert(dLatitude, Location.FORMAT_MINUTES);

            String strMark = "N";
            if (strLat.startsWith("-")) {
                strMark = "S";
                strLat = strLat.substring(1, strLat.length());
            }

            int nStartPos = strLat.indexOf(":");
            String strDegree = strLat.substring(0, nStartPos);
            // Degrees are padded to two digits: in 5:7.5 the colon sits at index 1, so one zero is
            // added, giving 05; two-digit degrees get none.
            for (int i = nStartPos; i < 2; i++) {
                strDegree = "0" + strDegree;
            }

            strLat = strLat.substring(nStartPos + 1, strLat.length());
            // Locales whose decimal separator is a comma write 7,5, so the comma is turned into a
            // dot before the dot search.
            strLat = strLat.replace(',', '.');
            nStartPos = strLat.indexOf(".");
            // 整数分钟没有小数点
            if (nStartPos < 0) {
                nStartPos = strLat.length();
            }
            // Whole minutes are padded to two digits: 7.5 becomes 07.5, and 30, which has no dot,
            // stays 30.
            for (int i = nStartPos; i < 2; i++) {
                strLat = "0" + strLat;
            }

            // %.6s truncates rather than rounds, so 07.12345 becomes 07.123.
            strLat = String.format("%.6s", strLat);

            // With bLastMark the hemisphere letter follows, as in 05°07.5'S; without it, north and
            // south both read 05°07.5'.
            if (bLastMark) {
                strBackValue = strDegree + "\u00B0" + strLat + "'" + strMark;
            } else {
                strBackValue = strDegree + "\u00B0" + strLat + "'";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return strBackValue;
    }

    public double latitude(String strLatitude) {
        double dlat = 0;

        try {
            // Any parse failure is logged and yields 0, the same value as a real 0 degrees.
            dlat = Location.convert(strLatitude);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dlat;
    }

    public String longitudeFormatMinutes(double dLongitude, boolean bLastMark) {
        String strBackValue = "";

        try {
            String strLon = Location.convert(dLongitude, Location.FORMAT_MINUTES);

            String strMark = "E";
            if (strLon.startsWith("-")) {
                strMark = "W";
                strLon = strLon.substring(1, strLon.length());
            }

            int nStartPos = strLon.indexOf(":");
            String strDegree = strLon.substring(0, nStartPos);
            // Longitude degrees reach 180, so they are padded to three digits: 8.25 gives 8:15 and
            // then 008.
            for (int i = nStartPos; i < 3; i++) {
                strDegree = "0" + strDegree;
            }

            strLon = strLon.substring(nStartPos + 1, strLon.length());
            strLon = strLon.replace(',', '.');
            nStartPos = strLon.indexOf(".");
            // 整数分钟没有小数点
            if (nStartPos < 0) {
                nStartPos = strLon.length();
            }
            // Minutes are padded as for latitude; 15 has no dot, so nStartPos is 2, nothing is
            // added, and the result is 008°15'E.
            for (int i = nStartPos; i < 2; i++) {
                strLon = "0" + strLon;
            }

            strLon = String.format("%.6s", strLon);

            if (bLastMark) {
                strBackValue = strDegree + "\u00B0" + strLon + "'" + strMark;
            } else {
                strBackValue = strDegree + "\u00B0" + strLon + "'";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strBackValue;
    }

    public double longitude(String strLongitude) {
        double dLon = 0;

        try {
            // As with latitude, a failure is logged and returns 0.
            dLon = Location.convert(strLongitude);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dLon;
    }

    public void gpsInit(Activity activity) {

    }

    public void exit() {

    }

}
