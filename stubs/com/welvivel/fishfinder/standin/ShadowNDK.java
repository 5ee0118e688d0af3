package com.welvivel.fishfinder.standin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.Define;
import com.welvivel.fishfinder.info.FishInfo;
import com.welvivel.fishfinder.info.RulerInfo;
import com.welvivel.fishfinder.info.ShipInfo;
import com.welvivel.fishfinder.info.SonarInfo;
import com.welvivel.fishfinder.ndk.NDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the native sonar engine "fishfinder" behind NDK (a Robolectric shadow); callbacks
 * go through the main looper.
 * Wire (app -> device, via libToModuleCall with index, 1000 ms, 5 tries): A5 01 device info,
 * A5 02 boat status. Device -> app: 5A 01 devType isMaster config sn[8] (13 bytes);
 * 5A 02 mode status speed direction compassHi compassLo (degrees) lat[4] lon[4] (signed BE,
 * degrees x 100000) satellites (17 bytes); 5A 03 samples range, then one column as in demo.bin
 * (6 + samples bytes), sent unasked: kept in device mode (load type 1) and played like the demo.
 * assets/demo.bin: cols (u16 BE), samples per column (u8), depth range in metres (u8), then per
 * column: water temperature (0.1 C), battery level (1..10), one echo byte (0..255) per depth step
 * from the surface down. Bottom: first echo >= 200 below the top 1/16; fish: runs of 100..199 above it.
 */
@Implements(NDK.class)
public class ShadowNDK {
    private static final int TIMEOUT = 1000, TRIES = 5, BOTTOM = 200, FISH = 100, LIVE = 1024, LANGUAGE = 18, CHINESE = 1;
    private static final int[] RANGES = {3, 5, 10, 15, 20, 25, 30, 35, 40, 60, 80};
    private static final int[][] PALETTE = {{0xFFFFFF, 0}, {0xC8E6FF, 0x00205A}, {0xD0D0D0, 0}, {0x4A78B4, 0x000020}};
    private static final Map<Integer, Integer> opts = new ConcurrentHashMap<>();
    private static final ArrayList<int[]> marks = new ArrayList<>(); // column, sample, size
    private static final int[] pending = {-1, -1, -1};
    private static byte[] demo;
    private static volatile byte[] live; // the device's last LIVE columns, in demo.bin's layout
    private static String password = "12345678";
    private static volatile int mode = -1, received;
    private static int gain, lock, zoom, freq = 1, viewW, viewH, played, drawn, pkgIndex, lineLen, led;
    private static boolean home, shallow, lowPower;
    private static long lastTime;

    @Resetter
    public static void reset() {
        opts.clear();
        marks.clear();
        Arrays.fill(pending, -1);
        demo = live = null;
        received = 0;
        password = "12345678";
        mode = -1;
        gain = lock = zoom = viewW = viewH = played = drawn = pkgIndex = lineLen = led = 0;
        freq = 1;
        home = shallow = lowPower = false;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static int opt(int id) {
        Integer v = opts.get(id);
        return v != null ? v : id == LANGUAGE ? CHINESE : 0; // the language starts as the app and restoring defaults set it
    }

    private static float unit() {
        return opt(7) < 2 ? 1f : 3.28084f;
    }

    /** The column store played: demo.bin in demo mode, the device's columns in device mode. */
    private static byte[] store() {
        return mode == 0 ? demo : mode == 1 ? live : null;
    }

    private static boolean playing() {
        return store() != null;
    }

    private static int cols() {
        return (store()[0] & 255) << 8 | store()[1] & 255;
    }

    private static int samples() {
        return store()[2] & 255;
    }

    private static int range() {
        return store()[3] & 255;
    }

    private static int at(int col, int i) {
        return store()[4 + col % cols() * (samples() + 2) + i] & 255;
    }

    private static int echo(int col, int i) {
        return at(col, i + 2);
    }

    private static float depth(int i) {
        return i * range() * unit() / samples();
    }

    private static int bottom(int col) {
        for (int i = samples() / 16; i < samples(); i++) {
            if (echo(col, i) >= BOTTOM) return i;
        }
        return -1;
    }

    /** Fish echoes of a column as {start, length}. */
    private static ArrayList<int[]> fish(int col) {
        ArrayList<int[]> runs = new ArrayList<>();
        int end = bottom(col) < 0 ? samples() : bottom(col);
        for (int i = samples() / 16, start = -1; i <= end; i++) {
            boolean f = i < end && echo(col, i) >= FISH;
            if (f && start < 0) start = i;
            if (!f && start >= 0) {
                runs.add(new int[]{start, i - start});
                start = -1;
            }
        }
        return runs;
    }

    /** Shown depth window {top, bottom} in display units. */
    private static int[] span() {
        int up = opt(2), low = opt(3);
        if (opt(20) != 1 && low > up) return new int[]{up, low};
        int range = playing() ? range() : RANGES[Math.min(Math.max(opt(1), 0), 10)];
        return new int[]{0, Math.round(range * unit())};
    }

    private static void postRuler() {
        int[] s = span();
        RulerInfo r = new RulerInfo();
        r.ruler_type = 1;
        r.ruler_x = Math.max(0, viewW - 1);
        r.upper = s[0];
        r.lower = s[1];
        r.decimal_count = s[1] - s[0] < 10 ? 1 : 0;
        post(() -> NDK.onRulerInfoCall(r));
    }

    @Implementation
    protected static void setDemoData(byte[] buffer) {
        demo = buffer;
    }

    @Implementation
    protected static int load(int nType, int nWidth, int nHeight, int nDensityDpi, int nDegree) {
        mode = nType;
        played = drawn = received = 0;
        live = null;
        marks.clear();
        shallow = lowPower = false;
        lastTime = SystemClock.uptimeMillis();
        return 0;
    }

    @Implementation
    protected static void start() {
        postRuler();
    }

    @Implementation
    protected static synchronized int unload(int nType) {
        mode = -1;
        Arrays.fill(pending, -1);
        return 0;
    }

    @Implementation
    protected static int stopNetworkTask() {
        return 0;
    }

    @Implementation
    protected static int menuOption(int nType, int nValue, int nExtra) {
        if (nType == 2) return opt(nValue);
        if (nType != 4) return 0;
        opts.put(nValue, nExtra);
        if (nValue == 1) {
            opts.put(2, 0);
            opts.put(3, RANGES[Math.min(Math.max(nExtra, 0), 10)] * (opt(7) < 2 ? 1 : 3));
        }
        if ((nValue >= 1 && nValue <= 3) || nValue == 7 || nValue == 20) postRuler();
        return 0;
    }

    @Implementation
    protected static void restoreDefault() {
        opts.clear();
        gain = 0;
    }

    @Implementation
    protected static int setSonarGain(int nGain) {
        gain = Math.min(Math.max(nGain, 0), 99);
        return 0;
    }

    @Implementation
    protected static int getSonarGain() {
        return gain;
    }

    @Implementation
    protected static int onKey(int yXKey) {
        if (yXKey == Define.BTN_PLAY) {
            lock ^= 1;
        } else if (yXKey == Define.BTN_ZOOM) {
            zoom ^= 1;
        } else if (yXKey == Define.BTN_ESC) {
            freq = 3 - freq;
        }
        return 0;
    }

    @Implementation
    protected static int getLockState() {
        return lock;
    }

    @Implementation
    protected static int getZoomState() {
        return zoom;
    }

    @Implementation
    protected static int getFrequencyWorkMode() {
        return freq;
    }

    @Implementation
    protected static void setHomeMarker(int nType, int nLat, int nLon) {
        home = true;
    }

    @Implementation
    protected static int getHomeMarker() {
        return home ? 0 : -1;
    }

    @Implementation
    protected static int setViewMode(int nViewMode, int nWidth, int nHeight) {
        viewW = nWidth;
        viewH = nHeight;
        postRuler();
        return 0;
    }

    @Implementation
    protected static int getScreenUpdateSeconds() {
        return 40;
    }

    /** Takes the next device column as it arrives, or the next demo column once the chart speed (id 9) interval has passed. */
    @Implementation
    protected static int updatePacket() {
        long now = SystemClock.uptimeMillis();
        if (!playing() || lock != 0) return 0;
        if (mode == 1) {
            if (played >= received) return 0;
            played = Math.max(played, received - LIVE);
        } else if (now - lastTime < 40 * (10 - Math.min(Math.max(opt(9), 0), 9))) {
            return 0;
        }
        lastTime = now;
        int c = played++;
        int b = bottom(c);
        boolean fishAlarm = false;
        ArrayList<int[]> before = c > 0 ? fish(c - 1) : new ArrayList<>();
        for (int[] run : fish(c)) {
            boolean seen = false;
            for (int[] p : before) {
                seen |= Math.abs(p[0] + p[1] / 2 - run[0] - run[1] / 2) <= 2;
            }
            int size = Math.min(run[1], 3) - 1;
            if (!seen) marks.add(new int[]{c, run[0], size});
            fishAlarm |= !seen && opt(10) > 0 && size >= 3 - opt(10);
        }
        marks.removeIf(m -> c - m[0] >= viewW);
        int limit = opt(11);
        boolean nowShallow = b >= 0 && limit > 0 && depth(b) < (unit() == 1f ? limit : limit + 2);
        boolean nowLow = opt(12) != 0 && at(c, 1) <= 2;
        if (fishAlarm) post(() -> NDK.onAlarmCall(Define.PWMID_FISH));
        if (nowShallow && !shallow) post(() -> NDK.onAlarmCall(Define.PWMID_WATER));
        if (nowLow && !lowPower) post(() -> NDK.onAlarmCall(Define.PWMID_POWER));
        shallow = nowShallow;
        lowPower = nowLow;
        if (opt(4) != 0) postFish(c);
        return 1;
    }

    private static void postFish(int c) {
        int[] s = span();
        FishInfo fi = new FishInfo();
        int n = marks.size(), k = 0;
        fi.x = new short[n];
        fi.y = new short[n];
        fi.type = new short[n];
        fi.fish_depth = new short[n];
        for (int[] m : marks) {
            float d = depth(m[1]);
            int y = (int) ((d - s[0]) * viewH / (s[1] - s[0]));
            if (y < 0 || y >= viewH) continue;
            fi.x[k] = (short) (viewW - 1 - (c - m[0]));
            fi.y[k] = (short) y;
            fi.type[k] = (short) m[2];
            fi.fish_depth[k++] = (short) Math.round(d * 10);
        }
        fi.channel = 1;
        fi.fish_icon_cnt = (short) k;
        post(() -> NDK.onFishInfoCall(fi));
    }

    /** Scrolls the picture left by the columns taken since the last call and draws them as shades. */
    @Implementation
    protected static int renderView(Bitmap bmp, long nTick) {
        int w = bmp.getWidth(), h = bmp.getHeight(), n = Math.min(played - drawn, w);
        drawn = played;
        if (!playing() || n <= 0) return 0;
        int[] px = new int[w * h], s = span();
        int[] pal = PALETTE[Math.min(Math.max(opt(15), 0), 3)];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            System.arraycopy(px, y * w + n, px, y * w, w - n);
            int i = (int) ((s[0] + (y + 0.5f) * (s[1] - s[0]) / h) / unit() * samples() / range());
            for (int k = 0; k < n; k++) {
                int v = i < samples() ? Math.min(255, echo(played - n + k, i) * (gain + 100) / 150) : 0;
                int rgb = 0xFF000000;
                for (int sh = 0; sh < 24; sh += 8) {
                    int bg = pal[0] >> sh & 255;
                    rgb |= (bg + ((pal[1] >> sh & 255) - bg) * v / 255) << sh;
                }
                px[y * w + w - n + k] = rgb;
            }
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
        return 1;
    }

    @Implementation
    protected static int getSonarInfo(SonarInfo info) {
        if (!playing() || played == 0) return -1;
        int c = played - 1, b = bottom(c), u = opt(7);
        float t = at(c, 0) / 10f;
        info.IsMetricUnit = u < 2 ? 1 : 0;
        info.IsCelsiusUnit = u % 2 == 0 ? 1 : 0;
        info.depth_reading_state = b < 0 ? 1 : 0;
        info.water_depth = info.water_depth_origional_reading = b < 0 ? 0 : depth(b);
        info.temperature = u % 2 == 0 ? t : t * 9 / 5 + 32;
        return 0;
    }

    /** Battery level 1..10: the last played column's, else full. */
    @Implementation
    protected static int getDevicePowerState() {
        return playing() && played > 0 ? at(played - 1, 1) : 10;
    }

    @Implementation
    protected static int setMasterDevice(byte[] buffer, byte[] bufferPwd) {
        boolean ok = new String(buffer).equals(password);
        if (ok) password = new String(bufferPwd);
        post(() -> NDK.onMasterDevicesCall(ok ? 0 : 1));
        return 0;
    }

    private static int request(int cmd) {
        int index = ++pkgIndex;
        byte[] buf = {(byte) 0xA5, (byte) cmd};
        pending[cmd] = index;
        post(() -> NDK.libToModuleCall(buf, buf.length, index, TIMEOUT, TRIES));
        return 0;
    }

    @Implementation
    protected static synchronized int loadDeviceInfo(int nType) {
        return request(1);
    }

    @Implementation
    protected static synchronized int heartPkg() {
        return request(2);
    }

    /** Keeps a device column; a new sample count or range starts a new store (and ruler). */
    private static void column(byte[] b) {
        int n = b[2] & 255;
        if (live == null || live[2] != b[2] || live[3] != b[3]) {
            live = new byte[4 + LIVE * (n + 2)];
            live[0] = (byte) (LIVE >> 8);
            live[1] = (byte) LIVE;
            live[2] = b[2];
            live[3] = b[3];
            postRuler();
        }
        System.arraycopy(b, 4, live, 4 + received % LIVE * (n + 2), n + 2);
        received++;
    }

    @Implementation
    protected static synchronized int moduleToLib(byte[] b, int nLength, int nFlags) {
        if (mode == 1 && nLength >= 6 && b[0] == 0x5A && b[1] == 3 && nLength >= 6 + (b[2] & 255)) {
            column(b);
            return 0;
        }
        int cmd = nLength >= 13 && b[0] == 0x5A && (b[1] == 1 || b[1] == 2) ? b[1] : 0;
        if (cmd == 0 || pending[cmd] < 0 || (cmd == 2 && nLength < 17)) return -1;
        int index = pending[cmd];
        pending[cmd] = -1;
        post(() -> NDK.removePkgCall(index));
        if (cmd == 1) {
            int type = b[2], master = b[3], config = b[4];
            byte[] sn = Arrays.copyOfRange(b, 5, 13);
            post(() -> NDK.onDeviceInfoCall(type, master, config, sn));
        } else {
            ShipInfo s = new ShipInfo();
            s.nMode = b[2] & 255;
            s.nStatus = b[3] & 255;
            s.nGpsComInitState = s.nStatus & 3; // 3: GPS and compass ready
            s.nSpeed = b[4] & 255;
            s.nDirection = b[5] & 255;
            s.nCompass = (b[6] & 255) << 8 | b[7] & 255;
            s.nLat = ByteBuffer.wrap(b, 8, 4).getInt() / 100000.0;
            s.nLon = ByteBuffer.wrap(b, 12, 4).getInt() / 100000.0;
            s.nSatellitesVisible = b[16] & 255;
            s.nLedState = led;
            post(() -> NDK.shipCall(s));
        }
        return 0;
    }

    /** State 2: BtMg gave up on a queued packet; an unanswered device-info request ends the connect. */
    @Implementation
    protected static synchronized void setNetState(int nIsConn, int nLAN) {
        if (nIsConn == 2 && nLAN == pending[1]) {
            pending[1] = -1;
            post(() -> NDK.onDeviceInfoCall(-1, 0, 0, null));
        }
    }

    @Implementation
    protected static void getAccelerator() {
        post(() -> NDK.acceleratorCall(ConfigInfo.nAccelerator));
    }

    /** 0 asks for the offsets, 1 calibrates (reported done), 2 confirms. */
    @Implementation
    protected static void compassCalibration(int nValue) {
        if (nValue != 2) post(() -> NDK.compassCalibrationCall(0, 0, 0, nValue == 1 ? 161 : 0, 160));
    }

    /** 0 reports the line, 1 pays out 10 more, 2 winds in, 3 cuts, 4 arms the bite alarm, 11 stops. */
    @Implementation
    protected static int line(int nType, int nPos) {
        if (nType == 4) {
            post(() -> NDK.onFishAlarm(nPos));
            return 0;
        }
        if (nType == 1) {
            lineLen += 10;
        } else if (nType == 2 || nType == 3) {
            lineLen = 0;
        }
        int type = nType == 11 ? 0 : nType, len = lineLen;
        post(() -> NDK.onLineStatus(type, type == 0 ? 0 : 2, len));
        return 0;
    }

    @Implementation
    protected static int warehouse(int nPos) {
        post(() -> NDK.onWarehouseStatus(nPos));
        return 0;
    }

    @Implementation
    protected static int lights(int nLight) {
        post(() -> NDK.onLightsStatus(nLight));
        return 0;
    }

    @Implementation
    protected static void ledState(int nLed) {
        led = nLed;
    }
}
