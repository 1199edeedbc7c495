/*
 * Checks the version row of the main screen against what the stub server holds. While nothing
 * newer is posted, a tap ends in an up-to-date toast and no dialog. After version 1.2.0 is posted,
 * a dialog offers the update. The check helper posts that version with a chosen force_update flag,
 * taps the row and returns the dialog. The tests then inspect its title, message, buttons, what
 * the positive button starts, and whether it can be cancelled.
 */
package com.privavo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.easemob.chatuidemo.ChatManager;
import com.privavo.doctor.ui.MainActivity;
import com.valvidor.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Version check from the 我 tab's 版本号 row against the version the server holds. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * The main screen that setUp opens through MineTab.open; the helper and both tests share it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        StubServer.reset();
        main = MineTab.open("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // Logs the chat session out so that the next test's login starts from a logged-out
        // session.
        ChatManager.getInstance().logout();
    }

    /**
     * force is given as the string "true" or "false" because every posted field is a string.
     * update_url is a bare path, which the app prefixes with url_domain, as the first test
     * asserts.
     */
    private AlertDialog check(String force) {
        StubServer.post("/stub/version", "version", "1.2.0", "title", "发现新版本 1.2.0", "info", "修复已知问题",
                "update_url", "/media/doctor-1.2.0.apk", "force_update", force);
        main.findViewById(R.id.version_number).performClick();
        // getLatestAlertDialog stays null until the app shows a dialog, so the wait ends when one
        // appears.
        StubServer.waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerVersionOffersTheDownloadAndNoneSaysSo() {
        // 1.1.1 is the installed version shown before any check. With no newer version posted, the
        // first tap shows a checking toast, then the up-to-date toast.
        assertEquals("1.1.1", MineTab.text(main, R.id.version_number_tv));
        main.findViewById(R.id.version_number).performClick();
        assertEquals("正在检测新版本！", ShadowToast.getTextOfLatestToast());
        StubServer.waitFor("the answer", () -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        AlertDialog dialog = check("false");
        assertEquals("发现新版本 1.2.0", shadowOf(dialog).getTitle().toString());
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        assertEquals("立即升级", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("稍后升级", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive click may post work. Idling the main looper runs it before the started
        // activity is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download is an ACTION_VIEW of the full URL, which is url_domain followed by the
        // posted update_url.
        assertEquals(DoctorApplication.url_domain + "/media/doctor-1.2.0.apk", download.getDataString());
    }

    @Test
    public void aForcedUpdateCannotBePutOff() {
        AlertDialog dialog = check("true");
        assertEquals("立即升级", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // With force_update true, the negative button is not shown and the dialog cannot be
        // cancelled, so only the update is offered.
        assertNotEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
