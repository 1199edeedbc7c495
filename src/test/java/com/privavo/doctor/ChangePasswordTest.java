/*
 * Logs in, opens ChangePasswordActivity from the mine tab, fills the current, new and confirm
 * fields and taps submit. An empty old password, a new one under six characters or a mismatch is
 * refused by toast at once, with no waiting. The old password is checked only by the server, so
 * those cases wait for the toast or for the screen to finish. StubServer.login's status then shows
 * which password the server takes: 200 accepted, 401 refused.
 */
package com.privavo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.easemob.chatuidemo.ChatManager;
import com.privavo.doctor.ui.user.ChangePasswordActivity;
import com.valvidor.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change password: the new one is checked here, the old one by the server; the next login needs the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private ChangePasswordActivity screen;

    @Before
    public void setUp() {
        StubServer.reset();
        // The activity is built from the intent given by tapping change_password on the logged-in
        // mine tab.
        screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                MineTab.tap(MineTab.open("13800000001", "123456"), R.id.change_password)).setup().get();
    }

    @After
    public void tearDown() {
        ChatManager.getInstance().logout();
    }

    private void submit(String old, String pwd, String again) {
        ((EditText) screen.findViewById(R.id.imput_cur_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.imput_new_pwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.imput_conf_pwd)).setText(again);
        screen.findViewById(R.id.submit).performClick();
    }

    @Test
    public void refusesShortAndUnconfirmedThenChangesIt() {
        // "12345" has five characters, one under the minimum, so nothing is sent.
        submit("123456", "12345", "12345");
        assertEquals("新密码不能少于6位", ShadowToast.getTextOfLatestToast());
        // Both new fields meet the length rule but differ in their last character.
        submit("123456", "newpass1", "newpass2");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        submit("123456", "newpass1", "newpass1");
        // Success finishes the screen; the toast is checked only after that.
        StubServer.waitFor("the change", () -> screen.isFinishing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The old password no longer logs in once the change is stored.
        assertEquals(401, StubServer.login("13800000001", "123456"));
        assertEquals(200, StubServer.login("13800000001", "newpass1"));
    }

    @Test
    public void aMissingOrWrongOldPasswordIsRefusedAndTheFormStaysUsable() {
        // An empty current password is refused before any request.
        submit("", "newpass1", "newpass1");
        assertEquals("原密码不能为空", ShadowToast.getTextOfLatestToast());
        // A wrong current password passes the local checks and is refused by the server.
        submit("654321", "newpass1", "newpass1");
        StubServer.waitFor("the answer", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // After the refusal the submit button still reads 保存, and the screen stays open for
        // another try.
        assertEquals("保存", MineTab.text(screen, R.id.submit));
        // A refused change leaves the server's password as it was.
        assertEquals(200, StubServer.login("13800000001", "123456"));
    }
}
