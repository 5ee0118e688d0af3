/*
 * Drives the offline map download dialog opened from the map screen that sonarMap() gives. The
 * first row, Beijing, is selected with tapRow() and moved through its states with tapManage(),
 * where the time idled decides how far the download gets. row() checks the row's state and joins
 * its name, state text and visible button text into one string for comparison. The second test
 * picks another row during a download and checks that the progress stays with the row being
 * downloaded.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import static com.welvivel.fishfinder.Steps.idle;
import static com.welvivel.fishfinder.tsbk.view.map.MapLayoutTest.sonarMap;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.info.MapDownInfo;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EMapDownLoad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapDownLoadDialogTest {
    /**
     * Set by each test before tapRow, tapManage or row use it.
     */
    private ListView list;

    @Before
    public void setUp() {
        AppReset.fresh();
    }

    @Test
    public void cityDownloadStartsPausesResumesAndIsRemoved() {
        sonarMap().findViewById(R.id.map_down_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        list = dialog.findViewById(R.id.list_view);
        idle(100);
        // Five cities are listed, with Singapore in the fifth position.
        assertEquals(5, list.getCount());
        assertEquals("新加坡(Singapore)", ((MapDownInfo) list.getItemAtPosition(4)).sName);

        tapRow();
        assertEquals("北京市(47.0M)  下载", row(EMapDownLoad.undefined));
        tapManage(650);
        // After 650 ms of idling the download is expected at 30%, which the state text shows and
        // the button offers to pause.
        assertEquals("北京市(47.0M) 北京市:30% 暂停", row(EMapDownLoad.downloading));
        tapManage(1000);
        assertEquals("北京市(47.0M) 暂停 下载", row(EMapDownLoad.pause));
        // Pausing keeps the progress at 30 instead of resetting it.
        assertEquals(30, ((MapDownInfo) list.getItemAtPosition(0)).nProgress);
        tapManage(3700);
        // Resumed from 30%, another 3700 ms is enough to finish; a finished row hides its button.
        assertEquals("北京市(47.0M) 已下载 ", row(EMapDownLoad.downloaded));

        tapRow();
        // Selecting the downloaded row and pressing the button removes it, so the row goes back to
        // undefined with an empty state and a hidden button.
        tapManage(600);
        assertEquals("北京市(47.0M)  ", row(EMapDownLoad.undefined));
    }

    @Test
    public void progressStaysWithTheDownloadWhenAnotherRowIsPicked() {
        sonarMap().findViewById(R.id.map_down_btn).performClick();
        list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        idle(100);
        tapRow();
        tapManage(650);
        // the user picks Shanghai while Beijing downloads
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle(3700);
        assertEquals("北京市(47.0M) 已下载 ", row(EMapDownLoad.downloaded));
        // The row picked during the download keeps its own state and progress at zero.
        assertEquals(EMapDownLoad.undefined, ((MapDownInfo) list.getItemAtPosition(1)).eDownLoadState);
        assertEquals(0, ((MapDownInfo) list.getItemAtPosition(1)).nProgress);
    }

    private void tapRow() {
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(50);
    }

    private void tapManage(long ms) {
        list.getChildAt(0).findViewById(R.id.manage_txt).performClick();
        // The time idled decides how far a download gets before the next check; for example, 650
        // ms gives 30%.
        idle(ms);
    }

    /** The first row's name, state and (shown) button, after checking its state. */
    private String row(EMapDownLoad state) {
        assertEquals(state, ((MapDownInfo) list.getItemAtPosition(0)).eDownLoadState);
        View r = list.getChildAt(0);
        TextView manage = r.findViewById(R.id.manage_txt);
        // An empty state or a hidden button leaves the separators in place, as in "北京市(47.0M)
        // 下载".
        return ((TextView) r.findViewById(R.id.name_txt)).getText() + " " + ((TextView) r.findViewById(R.id.state_txt)).getText()
                + " " + (manage.getVisibility() == View.VISIBLE ? manage.getText() : "");
    }
}
