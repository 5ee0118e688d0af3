/*
 * Puts the app's static state back to how a new process starts, for tests that share one JVM.
 * fresh() works in three parts. First, for each STATE class it loads a separate copy whose static
 * initialiser computes the starting values, and copies each static non-final field from that copy
 * into the real class; collections are emptied in place instead. Second, it nulls the singleton
 * holders. Third, it clears the offline map's static map and resets ShadowNDK.
 */
package com.welvivel.fishfinder;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.AlarmService;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.standin.ShadowNDK;
import com.welvivel.fishfinder.tsbk.db.DB;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.map.baidu.BaiduMapManager;
import com.welvivel.fishfinder.tsbk.net.HandConnMg;
import com.welvivel.fishfinder.tsbk.net.NetMg;
import com.welvivel.fishfinder.tsbk.net.bt.BtMg;
import com.welvivel.fishfinder.tsbk.net.wifi.WifiMg;
import com.welvivel.fishfinder.tsbk.tools.GpsManager;
import com.welvivel.fishfinder.tsbk.tools.HandlerMg;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.NumImgMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.tools.UINotice;
import com.welvivel.fishfinder.tsbk.tools.WXShareTools;
import com.welvivel.fishfinder.tsbk.view.ship.BDShipTrackView;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/** Tests share one JVM: this puts what the app keeps in statics back as a new process has it. */
public final class AppReset {
    /**
     * Each class here keeps its singleton in a static field named instance.
     */
    private static final Class<?>[] SINGLETONS = {FishService.class, AlarmService.class, NetMg.class, BtMg.class,
            WifiMg.class, HandConnMg.class, MapManager.class, LanguageMg.class, SharePreference.class,
            WXShareTools.class, HandlerMg.class, GpsManager.class, UINotice.class, NumImgMg.class,
            BluetoothIBridgeAdapter.class};
    /**
     * Classes whose static non-final fields are put back to the values their static initialiser
     * gives.
     */
    private static final Class<?>[] STATE = {ConfigInfo.class, BtMg.class, NDK.class, FishService.class, BaiduMapManager.class,
            BDShipTrackView.class};

    public static void fresh() {
        for (Class<?> c : STATE) {
            // A new loader for each class, because one loader can define a given class name only
            // once.
            Class<?> copy = new Fresh().copy(c);
            for (Field f : c.getDeclaredFields()) {
                // Final statics are left as they are, and instance fields are never touched.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    // Reading the field runs the copy's static initialiser, so v is that field's
                    // starting value; the copy resolves every other class through the parent
                    // loader, so it refers to the real classes.
                    Object v = ReflectionHelpers.getStaticField(copy, f.getName());
                    // Collections are emptied in place, so any code holding the real object sees
                    // it empty; they are not refilled with what the initialiser puts in.
                    if (v instanceof Collection) {
                        ((Collection<?>) ReflectionHelpers.getStaticField(f)).clear();
                    } else {
                        ReflectionHelpers.setStaticField(f, v);
                    }
                }
            }
        }
        for (Class<?> c : SINGLETONS) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // DB keeps its singleton under sInstance, not instance.
        ReflectionHelpers.setStaticField(DB.class, "sInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(MKOfflineMap.class, "local")).clear();
        ShadowNDK.reset();
    }

    /** Loads a second copy of one class, whose static initialiser gives the values a new process starts with. */
    private static final class Fresh extends ClassLoader {
        Fresh() {
            super(AppReset.class.getClassLoader());
        }

        Class<?> copy(Class<?> c) {
            // Reads the class file from the parent loader's resources, for example
            // com/welvivel/fishfinder/info/ConfigInfo.class for ConfigInfo.
            try (InputStream in = getParent().getResourceAsStream(c.getName().replace('.', '/') + ".class")) {
                byte[] b = in.readAllBytes();
                // Defining the class in this loader gives a distinct Class with its own statics,
                // apart from the one the tests use.
                return defineClass(c.getName(), b, 0, b.length);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
