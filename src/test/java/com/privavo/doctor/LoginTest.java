/*
 * Covers login through the form, which signs into both the app's server and the chat client, and
 * two ways back to the login form: a logout from the Mine tab and a login of the same chat account
 * on another device. Each test starts from a reset stub server and logs the chat client out
 * afterwards. logIn is package-visible and returns the main screen built from the intent the login
 * screen starts. One test steps the main looper by hand to cancel the chat login's progress dialog
 * mid-flight, and the last one throws on a worker thread and reads the crash report the stub
 * received.
 */
package com.privavo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.ChatManager;
import com.privavo.doctor.ui.MainActivity;
import com.privavo.doctor.ui.PatientFragment;
import com.privavo.doctor.ui.models.User;
import com.privavo.doctor.ui.user.LoginActivity;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.util.SharedPreferencesTool;
import com.valvidor.doctor.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in with mobile and password, log out from the Mine tab, a login on another device, crash reports. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        StubServer.reset();
    }

    @After
    public void tearDown() {
        ChatManager.getInstance().logout();
    }

    private static LoginActivity submit(String mobile, String password) {
        // A fresh login screen each call, so each submit starts from an empty form.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.input_pwd)).setText(password);
        login.findViewById(R.id.submit).performClick();
        return login;
    }

    /** Logs in through the login form, which also logs the IM client in; returns the main screen. */
    static MainActivity logIn() {
        final LoginActivity login = submit("13800000001", "123456");
        // Waiting on a peek leaves the intent in place for getNextStartedActivity.
        StubServer.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The login screen finishes itself, so going back does not return to it.
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void loginOpensThePatientsTab() {
        MainActivity main = logIn();
        User user = Session.getSession().getUser();
        // The chat user name is the mobile with a doctor prefix, and the chat client is signed in
        // under that same name.
        assertEquals("doctor13800000001", user.getHx_username());
        assertNotNull(Session.getSession().get("bearer_token"));
        assertEquals("doctor13800000001", EMChatManager.getInstance().getCurrentUser());
        assertTrue(new SharedPreferencesTool(main).getBoolean("IS_LOGIN", false));
        assertTrue(main.findViewById(R.id.menu_patient).isSelected());
        // The patients tab is the first one, tagged tab0.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0") instanceof PatientFragment);
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        final LoginActivity login = submit("13800000001", "wrong1");
        // The button is re-enabled once the server's answer is handled, which is what the wait
        // relies on.
        StubServer.waitFor("the server's answer", () -> login.findViewById(R.id.submit).isEnabled());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // An empty password and a seven-digit mobile are refused before any request, so their
        // toasts are there without waiting.
        submit("13800000001", "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        submit("1380000", "123456");
        assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheChatLoginLetsTheUserLogInAgain() throws Exception {
        LoginActivity login = submit("13800000001", "123456");
        // one task at a time, so that the dialog is cancelled before the chat server's answer is handled
        long end = System.currentTimeMillis() + 15000;
        // Runs one main-looper task per pass and sleeps briefly when idle so background work can
        // post more, until the chat login's progress dialog shows; after 15 seconds the test
        // fails.
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
            assertTrue("timed out waiting for the chat login", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Cancelling the dialog before its answer is processed must abandon the login.
        ShadowDialog.getLatestDialog().cancel();
        // The chat server's answer still arrives and signs the chat client in; idling then runs
        // the app's handling of it.
        StubServer.waitFor("the chat server's answer", () -> EMChatManager.getInstance().getCurrentUser() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // No main screen starts, and the form can be submitted again.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void logoutReturnsToTheFilledLoginForm() {
        final MainActivity main = logIn();
        main.findViewById(R.id.menu_mine).performClick();
        // The Mine tab's view is created once the tab opens, so the logout button is looked up
        // until it exists.
        StubServer.waitFor("the Mine tab", () -> main.findViewById(R.id.logout) != null);
        main.findViewById(R.id.logout).performClick();
        StubServer.waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The default is true, so false here means the flag was actually stored as false.
        assertFalse(new SharedPreferencesTool(main).getBoolean("IS_LOGIN", true));
        assertNull(EMChatManager.getInstance().getCurrentUser());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The form comes back with the last mobile and password filled in.
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.input_phone)).getText().toString());
        assertEquals("123456", ((EditText) login.findViewById(R.id.input_pwd)).getText().toString());
    }

    @Test
    public void loginOnAnotherDeviceReturnsToTheFilledLoginForm() {
        MainActivity main = logIn();
        // the same chat account logs in on a second device
        StubServer.post("/im/login", "username", "doctor13800000001", "password", "80000000");
        // The app then leaves the main screen for the login form and signs the chat client out.
        StubServer.waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertFalse(new SharedPreferencesTool(main).getBoolean("IS_LOGIN", true));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.input_phone)).getText().toString());
        assertTrue(login.findViewById(R.id.submit).isEnabled()); // not logging in by itself
    }

    @Test
    public void uncaughtExceptionIsReportedWithTheDeviceExtras() throws Exception {
        // The stored last login name is what the report carries as UserPhone.
        new SharedPreferencesTool(RuntimeEnvironment.getApplication()).putString("LAST_LOGIN_USERNAME", "13800000001");
        // The exception is thrown on a plain thread with no handler of its own, so it reaches the
        // default uncaught-exception handler, which must post the report to the stub.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in a worker");
        });
        worker.start();
        // The uncaught-exception handler runs on the dying thread, so once join returns the report
        // has been posted.
        worker.join();
        JSONArray reports = StubServer.get("/crash/reports").getJSONObject("data").getJSONArray("reports");
        // The newest report is the last entry in the list.
        JSONObject report = reports.getJSONObject(reports.length() - 1);
        assertTrue(report.toString().contains("boom in a worker"));
        JSONObject extra = report.getJSONObject("extra");
        assertEquals("1.1.1", extra.getString("VersionName"));
        assertEquals("13800000001", extra.getString("UserPhone"));
        // Only presence is checked for these three keys, since their values depend on the
        // environment the test runs in.
        assertTrue(extra.has("DevieID") && extra.has("MODEL") && extra.has("SCREEN_PIX"));
    }
}
