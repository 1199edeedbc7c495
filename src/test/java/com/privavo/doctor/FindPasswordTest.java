/*
 * Walks the two-step password reset reached from the login screen's forgot-password link. The
 * first screen takes the mobile number; the second takes the texted code and the new password
 * twice. Each screen is built from the intent its predecessor started, fetched with
 * StubServer.next, and the texted code is read through RegisterTest.smsCode. The tests check that
 * a correct code replaces the password for later logins, a wrong code leaves the old one working,
 * and an unregistered number stops on the first screen with a message.
 */
package com.privavo.doctor;

import static com.privavo.doctor.StubServer.next;
import static com.privavo.doctor.RegisterTest.smsCode;
import static com.privavo.doctor.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import com.easemob.chatuidemo.ChatManager;
import com.privavo.doctor.ui.MainActivity;
import com.privavo.doctor.ui.user.FindPassword2Activity;
import com.privavo.doctor.ui.user.FindPasswordActivity;
import com.privavo.doctor.ui.user.LoginActivity;
import com.valvidor.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Find password: from the login screen's link, a code texted to the mobile sets a new password. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    @Before
    public void setUp() {
        StubServer.reset();
    }

    @After
    public void tearDown() {
        ChatManager.getInstance().logout();
    }

    /**
     * The second screen exists only after the first screen's submit starts it, so callers get a
     * screen for which a code has already been sent to the mobile.
     */
    private FindPassword2Activity codeSentTo(LoginActivity login, String mobile) {
        login.findViewById(R.id.pwd_forget).performClick();
        FindPasswordActivity first = Robolectric.buildActivity(FindPasswordActivity.class,
                next(login, FindPasswordActivity.class)).setup().get();
        type(first, R.id.input_phone, mobile);
        first.findViewById(R.id.submit).performClick();
        return Robolectric.buildActivity(FindPassword2Activity.class,
                next(first, FindPassword2Activity.class)).setup().get();
    }

    /**
     * The same password goes in both fields so the match passes and only the code decides the
     * outcome.
     */
    private static void submit(FindPassword2Activity a, String code, String pwd) {
        type(a, R.id.re_code, code);
        type(a, R.id.re_pwd, pwd);
        type(a, R.id.re_pwd_re, pwd);
        a.findViewById(R.id.submit).performClick();
    }

    @Test
    public void newPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final FindPassword2Activity second = codeSentTo(login, "13800000001");
        submit(second, smsCode("13800000001"), "newpwd1");
        // The screen finishes once the reset succeeds.
        StubServer.waitFor("the new password", second::isFinishing);
        assertEquals("密码已重置，请用新密码登录", ShadowToast.getTextOfLatestToast());

        // The login screen from before the reset is reused: the old password must now be refused,
        // re-enabling the button, before the new one is tried.
        type(login, R.id.input_phone, "13800000001");
        type(login, R.id.input_pwd, "123456");
        final Button submit = (Button) login.findViewById(R.id.submit);
        submit.performClick();
        StubServer.waitFor("the refusal", submit::isEnabled);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        type(login, R.id.input_pwd, "newpwd1");
        submit.performClick();
        // Fetching a main screen intent from the login screen is the proof that the new password
        // logs in.
        next(login, MainActivity.class);
    }

    @Test
    public void wrongCodeKeepsTheOldPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final FindPassword2Activity second = codeSentTo(login, "13800000001");
        // Picks a code sure to differ from the texted one: 000000, or 111111 if the texted code
        // happens to be 000000.
        submit(second, smsCode("13800000001").equals("000000") ? "111111" : "000000", "newpwd1");
        final Button submit = (Button) second.findViewById(R.id.submit);
        // The button label returning to its normal text marks the refusal as handled.
        StubServer.waitFor("the refusal", () -> "提交".equals(submit.getText().toString()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        // A login made straight against the stub with the old password still answers 200.
        assertEquals(200, StubServer.post("/is_api/u/doctor_login_by_mobile/", "mobile", "13800000001",
                "password", "123456").getInt("code"));
    }

    @Test
    public void unregisteredMobileIsToldSo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.pwd_forget).performClick();
        FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class,
                next(login, FindPasswordActivity.class)).setup().get();
        type(a, R.id.input_phone, "13900000009");
        a.findViewById(R.id.submit).performClick();
        final TextView message = (TextView) a.findViewById(R.id.message);
        // The answer shows in the screen's own message view, not as a toast.
        StubServer.waitFor("the answer", () -> message.getText().toString().equals("该手机号尚未注册"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
