/*
 * Checks the WeChat share from the map: the current position shared to moments or to friends, and
 * a failed share of a stored spot. Shares go through the add-marker dialog or the marker menu to
 * the share dialog's target button. The request sent is read back with WXAPIFactory.getLastReq.
 * The expected link is built from FishService's ship info after sonarMap has started the screen.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import static com.welvivel.fishfinder.Steps.idle;
import static com.welvivel.fishfinder.tsbk.view.map.MapLayoutTest.sonarMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.info.ShipInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.db.DB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WXShareDialogTest {
    /**
     * The map screen, created in each test after the location or marker it needs is in place.
     */
    private Activity main;

    @Before
    public void setUp() {
        AppReset.fresh();
    }

    /** The map's add-marker dialog, its share button, then moments or friends: the request sent. */
    private SendMessageToWX.Req shareFromAddDialog(int target) {
        main.findViewById(R.id.add_marker_btn).performClick();
        // cancel_btn on the add dialog leads to the share choice, whose target button is then
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        // Lets the share work finish before the last request is read.
        idle(100);
        return (SendMessageToWX.Req) WXAPIFactory.getLastReq();
    }

    @Test
    public void sharesCurrentPositionToMomentsOrFriends() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.94);
        Context app = RuntimeEnvironment.getApplication();
        // The last known GPS fix is set before the screen starts, so the ship position comes from
        // it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        main = sonarMap();
        ShipInfo at = FishService.getOb().mShipInfo;
        // The check is only near 22.54, since the stored position can differ from the raw fix; the
        // link is built from the stored value.
        assertEquals(22.54, at.nLat, 0.01);
        // Coordinates are scaled by 1e6 and rounded; for example, a latitude of 22.54 gives
        // 22540000.
        String link = "https://map.baidu.com/?uid=" + Math.round(at.nLat * 1e6) + "_" + Math.round(at.nLon * 1e6);

        SendMessageToWX.Req req = shareFromAddDialog(R.id.moments_btn);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The title carries depth and temperature, each with one decimal; the title itself is the
        // failure message if the match fails.
        assertTrue(req.message.title, req.message.title.matches("TSBK探鱼器-FR9000机型钓鱼资源分享-水深\\d+\\.\\dM_水温\\d+\\.\\d℃"));
        req = shareFromAddDialog(R.id.friends_btn);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void shareOfMarkerWhereNoPlaceIsShowsFailure() {
        main = sonarMap();
        // A stored spot that, as the test name says, has no place to share.
        PLatLon atSea = new PLatLon(20.5, 115.5);
        atSea.sName = "sea";
        atSea.sNote = "";
        DB.getInstance().addMarker(atSea);
        // The request before the share; if no new one is sent, it stays the last one.
        BaseReq before = WXAPIFactory.getLastReq();

        main.findViewById(R.id.map_menu_btn).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.marker_tag).performClick();
        idle(100);
        ListView list = menu.findViewById(R.id.marker_list);
        // Opening the row shows its share button.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(100);
        list.getChildAt(0).findViewById(R.id.share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.friends_btn).performClick();
        idle(100);
        // The same object as before means no request was sent.
        assertSame(before, WXAPIFactory.getLastReq());
        Dialog fail = ShadowDialog.getLatestDialog();
        // A confirm dialog with the failure text shows instead.
        assertTrue(fail instanceof ConfirmDialog && fail.isShowing());
        assertEquals(main.getString(R.string.map_share_fail), ((TextView) fail.findViewById(R.id.dialog_text)).getText().toString());
    }
}
