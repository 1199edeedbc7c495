/*
 * Covers the app's launch path. SplashActivity shows a SplashView and, once two seconds of
 * main-looper time have passed, starts LoginActivity. The login form fills in the last mobile and
 * password saved through SharedPreferencesTool, and when IS_LOGIN is also true it logs in against
 * the stub server by itself and starts MainActivity. Both tests write the preferences before the
 * splash is built and share startFromSplash to reach the login form.
 */
package com.privavo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.privavo.doctor.ui.MainActivity;
import com.privavo.doctor.ui.SplashActivity;
import com.privavo.doctor.ui.user.LoginActivity;
import com.privavo.doctor.ui.util.SharedPreferencesTool;
import com.privavo.doctor.ui.widget.SplashView;
import com.valvidor.doctor.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start: the launcher's splash goes on to the login form, which logs in by itself when the flag is saved. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // The automatic login in savedLoginFlagLogsInByItself depends on the server's seeded
        // account, so the data is reloaded before each test.
        StubServer.reset();
    }

    private LoginActivity startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.splash));
        assertEquals(SplashView.class, splash.findViewById(R.id.splash).getClass());
        // idleFor runs the tasks posted with delays of up to 2 seconds, which is when the splash
        // starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login form is built from the splash's intent, as it would be started on a device.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    @Test
    public void splashOpensLoginWithLastMobileAndPassword() {
        // Written before the splash is built, so the login form finds them when it is created.
        SharedPreferencesTool spt = new SharedPreferencesTool(RuntimeEnvironment.getApplication());
        spt.putString("LAST_LOGIN_USERNAME", "13800000001");
        spt.putString("LAST_LOGIN_PASSWORD", "123456");
        LoginActivity login = startFromSplash();
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.input_phone)).getText().toString());
        assertEquals("123456", ((EditText) login.findViewById(R.id.input_pwd)).getText().toString());
    }

    @Test
    public void savedLoginFlagLogsInByItself() {
        SharedPreferencesTool spt = new SharedPreferencesTool(RuntimeEnvironment.getApplication());
        spt.putString("LAST_LOGIN_USERNAME", "13800000001");
        spt.putString("LAST_LOGIN_PASSWORD", "123456");
        spt.putBoolean("IS_LOGIN", true);
        final LoginActivity login = startFromSplash();
        // peek leaves the intent in place, so the next line can still take it and check its
        // target.
        StubServer.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
