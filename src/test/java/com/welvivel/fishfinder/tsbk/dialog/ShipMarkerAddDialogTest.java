/*
 * Drives the sonar map screen through Robolectric to check that marker spots can be added, listed,
 * searched and deleted. Each test starts from AppReset.fresh, a position fix and the map screen
 * from sonarMap. The helpers then click the real buttons, read the dialog ShadowDialog showed
 * last, and check the rows held by the list adapter and the DB singleton. Spots are saved in one
 * add dialog and read back in the map menu's marker page, so each step relies on the one before
 * it.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import static com.welvivel.fishfinder.Steps.idle;
import static com.welvivel.fishfinder.tsbk.view.map.MapLayoutTest.bd;
import static com.welvivel.fishfinder.tsbk.view.map.MapLayoutTest.fix;
import static com.welvivel.fishfinder.tsbk.view.map.MapLayoutTest.sonarMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.db.DB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShipMarkerAddDialogTest {
    /**
     * The map screen every helper clicks on; it is set anew before each test.
     */
    private Activity main;

    @Before
    public void setUp() {
        // Clears state left by earlier tests, so the marker tables start empty and the first saved
        // name is free.
        AppReset.fresh();
        // The position set here is the one the first saved spot must carry, as the end of the
        // first test checks.
        fix(22.5431, 114.0579);
        main = sonarMap();
    }

    @Test
    public void addListSearchAndDeleteFromTheMap() {
        Dialog add = open(R.id.add_marker_btn);
        assertEquals("已保存", save(add, "reef"));
        add.findViewById(R.id.close_btn).performClick();

        // a spot picked on the map, 60 px east and 40 px south of the centre
        View map = main.findViewById(R.id.map_view);
        open(R.id.add_marker_btn).findViewById(R.id.add_marker_from_map_btn).performClick();
        // The tap helper sends a down and an up 50 ms apart at the same point. The add dialog then
        // reopens through add_marker_ok_btn, not add_marker_btn.
        tap(map, map.getWidth() / 2 + 60, map.getHeight() / 2 + 40);
        add = open(R.id.add_marker_ok_btn);
        assertEquals("已保存", save(add, "bay"));
        add.findViewById(R.id.close_btn).performClick();

        Dialog menu = markers();
        // The list keeps save order, reef then bay.
        assertEquals(List.of("reef", "bay"), names(menu));
        ((EditText) menu.findViewById(R.id.marker_search_edt)).setText("ba");
        // The filter "ba" matches only bay, so search narrows the list by part of the name.
        assertEquals(List.of("bay"), names(menu));
        menu.findViewById(R.id.close_btn).performClick();

        // the screen draws its frame, the marker overlay with the saved spots
        View screen = main.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // The tap uses the same offset as the pick above, so it lands on the bay marker the
        // overlay drew and opens its edit dialog instead of the add dialog.
        tap(map, map.getWidth() / 2 + 60, map.getHeight() / 2 + 40);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof MarkerEditDialog);
        edit.findViewById(R.id.delete_btn).performClick();
        // Reads straight from the database, so this check doesn't depend on the menu list.
        List<PLatLon> left = DB.getInstance().selectMarker(0, 10, "");
        assertEquals(List.of("reef"), names(left));
        LatLng here = bd(22.5431, 114.0579);
        // Reef was saved without a map pick, so it must hold the coordinates bd returns for the
        // setUp position, to within 1e-9.
        assertEquals(here.latitude, left.get(0).nLat, 1e-9);
        assertEquals(here.longitude, left.get(0).nLon, 1e-9);
    }

    @Test
    public void takenNameIsRefusedAndDeleteTakesBothRows() {
        Dialog add = open(R.id.add_marker_btn);
        assertEquals("已保存", save(add, "reef"));
        // A second save under a taken name gets a different hint and adds no row, as the counts in
        // this test show.
        assertEquals("名称为空或已存在", save(add, "reef"));
        assertEquals("已保存", save(add, "bay"));
        add.findViewById(R.id.close_btn).performClick();

        Dialog menu = markers();
        ListView list = menu.findViewById(R.id.marker_list);
        // Clicking the row opens it to show its buttons. The idle lets that layout finish before
        // delete_btn is looked up in the same child.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(100);
        list.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        assertEquals(List.of("bay"), names(menu));
        // One row left in each table shows that delete removed the marker row and its latlon row
        // together.
        assertEquals(1, count("marker"));
        assertEquals(1, count("latlon"));
        menu.findViewById(R.id.close_btn).performClick();

        // a spot added after a delete gets a key of its own
        assertEquals("已保存", save(open(R.id.add_marker_btn), "cove"));
        // Both names must come back, so the new row sits beside bay rather than replacing it.
        assertEquals(List.of("bay", "cove"), names(DB.getInstance().selectMarker(0, 10, "")));
    }

    /** Opens the add dialog by the map's button. */
    private Dialog open(int button) {
        main.findViewById(button).performClick();
        // Returns whatever dialog the click showed last; callers pass the button they expect to
        // open the add dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** Saves the name; gives the dialog's hint. */
    private static String save(Dialog add, String name) {
        ((EditText) add.findViewById(R.id.ship_marker_name_text)).setText(name);
        add.findViewById(R.id.save_btn).performClick();
        // The hint is read right after the click, so it reflects this save only.
        return ((TextView) add.findViewById(R.id.add_hint_text)).getText().toString();
    }

    /** The map menu's marker page. */
    private Dialog markers() {
        main.findViewById(R.id.map_menu_btn).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.marker_tag).performClick();
        // Gives the marker page time to load its rows before the caller reads the list.
        idle(100);
        return menu;
    }

    private static List<String> names(Dialog menu) {
        ListView list = menu.findViewById(R.id.marker_list);
        List<PLatLon> rows = new ArrayList<>();
        // Reads the adapter's items rather than child views, so rows that are not laid out on
        // screen still count.
        for (int i = 0; i < list.getCount(); i++) {
            rows.add((PLatLon) list.getItemAtPosition(i));
        }
        return names(rows);
    }

    private static List<String> names(List<PLatLon> rows) {
        List<String> n = new ArrayList<>();
        for (PLatLon p : rows) {
            n.add(p.sName);
        }
        return n;
    }

    private static int count(String table) {
        // Counts every row in the named table of the app's database.
        return (int) DatabaseUtils.queryNumEntries(DB.getInstance().getDB(), table);
    }

    private static void tap(View v, float x, float y) {
        // A down at time 0 and an up at 50 ms at the same point, which the view takes as one tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
