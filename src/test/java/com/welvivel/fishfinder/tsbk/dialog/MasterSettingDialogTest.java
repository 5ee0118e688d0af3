/*
 * Tests the master/slave choice and password changes in MasterSettingDialog. connect() starts the
 * product screen with consent already recorded and location granted, switches on a sonar that is
 * not yet master, taps devices and waits for the dialog. enter() fills the password and, if given,
 * the confirm field, then presses master_btn, which also serves as the confirm button. Choosing
 * master needs the sonar's password, while choosing slave needs none. main() builds the main
 * screen from the intent the product screen started. On the Advanced page, a master can change the
 * password and a slave gets a refusal toast. Wrong, short or mismatched input leaves the dialog
 * open and shows an error hint.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import static com.welvivel.fishfinder.Steps.idle;
import static com.welvivel.fishfinder.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.standin.SonarDevice;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.ui.MainActivity;
import com.welvivel.fishfinder.tsbk.ui.ProductActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MasterSettingDialogTest {
    /**
     * Set by connect(), and read by main() and by the refused-password test.
     */
    private ProductActivity product;

    @Before
    public void setUp() {
        AppReset.fresh();
    }

    @Test
    public void masterTakesPasswordAndAdvancedPageChangesIt() {
        Dialog d = connect();
        d.findViewById(R.id.master_btn).performClick();
        // With the sonar's password the dialog closes and the phone becomes master.
        enter(d, "12345678", null);
        assertFalse(d.isShowing());
        assertEquals(1, ConfigInfo.isMasterDevice);
        MainActivity main = main();

        // The dialog closes only when the new password and the confirmation match.
        assertFalse(changePwd(main, "87654321", "87654321").isShowing());
        assertEquals(text(R.string.set_up_the_success), ShadowToast.getTextOfLatestToast());
        // The changed password is the current one for the next change.
        assertFalse(changePwd(main, "11223344", "11223344").isShowing());
    }

    @Test
    public void slaveGoesOnWithoutPassword() {
        Dialog d = connect();
        d.findViewById(R.id.master_btn).performClick();
        // From the password step, slave_btn goes back to the choice, where master_btn shows its
        // own label again.
        d.findViewById(R.id.slave_btn).performClick(); // back to the choice
        assertEquals(text(R.string.master), ((Button) d.findViewById(R.id.master_btn)).getText().toString());
        d.findViewById(R.id.slave_btn).performClick();
        assertFalse(d.isShowing());
        assertEquals(0, ConfigInfo.isMasterDevice);
        MainActivity main = main();
        // A slave may not change the password.
        main.findViewById(R.id.setting_btn).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.advanced_tag).performClick();
        menu.findViewById(R.id.update_pwd_txt).performClick();
        assertEquals(text(R.string.not_the_master), ShadowToast.getTextOfLatestToast());
        // No new dialog opened: the settings menu is still the latest one.
        assertSame(menu, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordIsRefused() {
        Dialog d = connect();
        d.findViewById(R.id.master_btn).performClick();
        enter(d, "11111111", null); // not the sonar's
        assertTrue(d.isShowing());
        EditText pwd = d.findViewById(R.id.pwd_edit);
        // After a refusal the field is cleared and the error moves into its hint.
        assertEquals("", pwd.getText().toString());
        assertEquals(text(R.string.pwd_error), pwd.getHint().toString());
        assertEquals(0, ConfigInfo.isMasterDevice);
        // After a refusal no screen is started.
        assertNull(shadowOf(product).getNextStartedActivity());
        enter(d, "12345678", null);
        MainActivity main = main();

        // Seven characters instead of the eight used in the accepted passwords, so the length
        // error is shown.
        Dialog c = changePwd(main, "8765432", "8765432");
        assertEquals(text(R.string.pwd_error_len), ((EditText) c.findViewById(R.id.pwd_edit)).getHint().toString());
        enter(c, "87654321", "87654320");
        // A confirmation that differs from the password is marked on the confirm field.
        assertEquals(text(R.string.pwd_error), ((EditText) c.findViewById(R.id.old_pwd_edit)).getHint().toString());
        // The kept password is no longer the sonar's: the engine refuses it.
        SharePreference.getOb().setStringConfig("password_key", "00000000");
        enter(c, "87654321", "87654321");
        assertTrue(c.isShowing());
        // The refusal shows on the password field, and the dialog stays open.
        assertEquals(text(R.string.pwd_error), ((EditText) c.findViewById(R.id.pwd_edit)).getHint().toString());
    }

    /** Taps "fish finding" with a sonar in reach that is not yet master, consent given. */
    private Dialog connect() {
        // With both consent flags set, no consent dialog gets in the way of the taps.
        SharePreference.getOb().setIntConfig("auth_user", 1);
        SharePreference.getOb().setIntConfig("auth_user_show", 1);
        product = Robolectric.buildActivity(ProductActivity.class).setup().get();
        shadowOf(product.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SonarDevice sonar = new SonarDevice();
        sonar.master = 0;
        sonar.on();
        product.findViewById(R.id.devices_btn).performClick();
        // The dialog is opened from app threads after the sonar is found, so the test polls for
        // it.
        until(() -> ShadowDialog.getLatestDialog() instanceof MasterSettingDialog);
        return ShadowDialog.getLatestDialog();
    }

    private MainActivity main() {
        Intent next = shadowOf(product).getNextStartedActivity();
        // Checks that the started screen is MainActivity before building it from the intent.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The Advanced page's "change password", filled in and confirmed. */
    private Dialog changePwd(MainActivity main, String pwd, String confirm) {
        main.findViewById(R.id.setting_btn).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.advanced_tag).performClick();
        menu.findViewById(R.id.update_pwd_txt).performClick();
        Dialog c = ShadowDialog.getLatestDialog();
        // The change dialog takes the menu's place: it is showing and the menu is not.
        assertTrue(c instanceof MasterSettingDialog && c.isShowing() && !menu.isShowing());
        enter(c, pwd, confirm);
        return c;
    }

    private static void enter(Dialog d, String pwd, String confirm) {
        ((EditText) d.findViewById(R.id.pwd_edit)).setText(pwd);
        // A null confirmation leaves the second field alone, as in the first master password
        // entry, which has no confirmation.
        if (confirm != null) {
            ((EditText) d.findViewById(R.id.old_pwd_edit)).setText(confirm);
        }
        d.findViewById(R.id.master_btn).performClick();
        // 300 ms lets the password check finish before the caller looks at the dialog.
        idle(300);
    }

    private static String text(int id) {
        // Expected texts come from LanguageMg, the same source the dialogs use for their text.
        return LanguageMg.getOb().getString(id);
    }
}
