/*
 * Tests the profile screen and the avatar upload, with native graphics so that bitmaps are really
 * decoded, cut and encoded. setUp logs in, opens the 我 tab, starts the profile screen with the
 * intent its header fires, taps the portrait row and chooses the local-image action. That leaves a
 * gallery request pending, which each test answers through MineTab.pick. One test follows a
 * successful upload on screen, on the server and through a new login; the other checks that a
 * refused upload shows the server's message and leaves the avatar unchanged.
 */
package com.privavo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.easemob.chatuidemo.ChatManager;
import com.privavo.doctor.ui.MainActivity;
import com.privavo.doctor.ui.user.MyInfoActivity;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** My profile: the 我 tab's header opens it; a chosen image, cut square, becomes the avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInfoTest {

    private MainActivity main;
    private MyInfoActivity info;

    @Before
    public void setUp() {
        StubServer.reset();
        main = MineTab.open("13800000001", "123456");
        // MineTab.tap returns the intent the header started, and the profile screen is built from
        // it.
        info = Robolectric.buildActivity(MyInfoActivity.class, MineTab.tap(main, R.id.mine_top)).setup().get();
        info.findViewById(R.id.layout_portrait).performClick();
        MineTab.chooseAction(1); // 本地图片
    }

    @After
    public void tearDown() {
        ChatManager.getInstance().logout();
    }

    @Test
    public void showsTheServersDataAndAChosenImageBecomesTheAvatar() throws Exception {
        assertEquals("王建国", MineTab.text(main, R.id.my_name));
        assertEquals("主任医师", MineTab.text(main, R.id.my_title));
        assertEquals("王建国", MineTab.text(info, R.id.info_nickname));
        assertEquals("D0001", MineTab.text(info, R.id.info_no));
        assertEquals("内分泌科", MineTab.text(info, R.id.info_office));

        // A 300x200 image comes out 200x200 both on screen and on the server, so the square keeps
        // the shorter side.
        MineTab.pick(info, MineTab.jpeg(info.getCacheDir(), 300, 200));
        StubServer.waitFor("the upload", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.info_portrait)).getDrawable()).getBitmap();
        assertEquals("200x200", shown.getWidth() + "x" + shown.getHeight());
        String avatar = Session.getSession().getUser().getAvatar();
        // The session's avatar path has moved away from the seeded one.
        assertNotEquals("/media/sample.png", avatar);
        assertEquals("200x200", MineTab.size(avatar));
        // Logging in again reloads USER from the server, showing that the new path was stored
        // there.
        assertEquals(200, StubServer.login("13800000001", "123456")); // the next login gets it
        assertEquals(avatar, Session.getSession().getUser().getAvatar());
    }

    @Test
    public void aFailedUploadShowsTheServersMessageAndCode() throws Exception {
        // With the token replaced, the server refuses the upload; the toast joins the server's
        // message and the code 403.
        Session.getSession().put("bearer_token", "expired");
        MineTab.pick(info, MineTab.jpeg(info.getCacheDir(), 40, 40));
        StubServer.waitFor("the answer", () -> "登录已失效，请重新登录403".equals(ShadowToast.getTextOfLatestToast()));
        // The session still holds the seeded avatar path.
        assertEquals("/media/sample.png", Session.getSession().getUser().getAvatar());
    }
}
