/*
 * Robolectric tests of AlbumActivity against StubServer, which reset() renews before each test.
 * Each test logs in through MineTab, opens the album from the mine tab and waits for the latest
 * dialog to close. It then uploads through SelectPicNewActivity, deletes by long press and the
 * action chooser, or opens a photo full screen. Results are checked both on screen (count text,
 * toasts, grid cells) and on the server through a direct doctor_get_album query. tearDown logs the
 * ChatManager instance out after every test.
 */
package com.privavo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.easemob.chatuidemo.ChatManager;
import com.privavo.doctor.food.DisplayBigImageNewActivity;
import com.privavo.doctor.ui.album.AlbumActivity;
import com.privavo.doctor.ui.models.Photo;
import com.privavo.doctor.ui.takepicture.SelectPicNewActivity;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My album: photos and their count; upload (compressed first), delete by long press, full screen on tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {

    private AlbumActivity album;
    private GridView grid;

    /**
     * The album intent comes from tapping mine_album on the tab reached by logging in. Waiting for
     * the latest dialog to stop showing lets later checks see the server's answer.
     */
    private void open(String mobile, String pwd) {
        Intent intent = MineTab.tap(MineTab.open(mobile, pwd), R.id.mine_album);
        album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        grid = (GridView) album.findViewById(R.id.img_contener);
        StubServer.waitFor("the server's album", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Before
    public void setUp() {
        StubServer.reset();
    }

    @After
    public void tearDown() {
        ChatManager.getInstance().logout();
    }

    /**
     * Queries the server directly with the session's bearer token, so the count does not rely on
     * what the screen shows.
     */
    private int serverCount() throws Exception {
        return StubServer.post("/is_api/doctor/doctor_get_album/", "bearer_token",
                (String) Session.getSession().get("bearer_token")).getJSONObject("data").getJSONArray("user_photos").length();
    }

    /** 上传, then 从相册选择 in the picture chooser and the file in the gallery. */
    private void upload(File picked) {
        // Upload starts the chooser for a result. The test builds that activity itself, picks the
        // file, then hands its result code and intent back to the album as the system would.
        album.findViewById(R.id.right_text).performClick();
        Intent choose = shadowOf(album).getNextStartedActivityForResult().intent;
        SelectPicNewActivity chooser = Robolectric.buildActivity(SelectPicNewActivity.class, choose).setup().get();
        chooser.findViewById(R.id.btn_pick_photo).performClick();
        MineTab.pick(chooser, picked);
        shadowOf(album).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    private void delete(int position) { // long press, 确定
        // A long press opens the action dialog, and chooseAction(0) takes its first entry.
        grid.getChildAt(position).performLongClick();
        MineTab.chooseAction(0);
    }

    @Test
    public void showsUploadsDeletesAndOpensPhotos() throws Exception {
        open("13800000001", "123456");
        // The first account starts with three photos on the stub server, which the count text
        // repeats.
        StubServer.waitFor("the album", () -> grid.getChildCount() == 3);
        assertEquals("共3张图片", MineTab.text(album, R.id.images_num));

        // A 1200x800 JPEG in the album's cache directory.
        upload(MineTab.jpeg(album.getCacheDir(), 1200, 800));
        StubServer.waitFor("the upload", () -> "添加照片成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("共4张图片", MineTab.text(album, R.id.images_num));
        Photo added = (Photo) grid.getAdapter().getItem(3);
        // Both sides shrink by the same factor, 4: 1200/4 = 300 and 800/4 = 200, so the 3:2 shape
        // is kept.
        assertEquals("300x200", MineTab.size(added.getUrl())); // scaled down to fit the 320 px wide screen
        assertEquals(4, serverCount());

        // The grid draws its new cell after the adapter changes, so the test waits for the fourth
        // child before long pressing.
        StubServer.waitFor("the new cell", () -> grid.getChildCount() == 4);
        delete(0);
        StubServer.waitFor("the delete", () -> "删除照片成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("共3张图片", MineTab.text(album, R.id.images_num));
        assertEquals(3, serverCount());

        StubServer.waitFor("the cells", () -> grid.getChildCount() == 3);
        // Deleting cell 0 moved the uploaded photo from index 3 to index 2.
        grid.performItemClick(grid.getChildAt(2), 2, 2); // the uploaded one
        Intent big = shadowOf(album).getNextStartedActivity();
        // The full-screen intent carries the server domain joined with the photo's relative URL.
        assertEquals(DoctorApplication.url_domain + added.getUrl(), big.getStringExtra("imageUrl"));
        assertFalse(Robolectric.buildActivity(DisplayBigImageNewActivity.class, big).setup().get().isFinishing());
    }

    @Test
    public void anEmptyAlbumSaysSo() {
        // The second account has no photos on the stub server.
        open("13800000002", "654321");
        StubServer.waitFor("the answer", () -> "您的相册还是空的呦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("共0张图片", MineTab.text(album, R.id.images_num));
    }

    @Test
    public void aFileThatIsNoPictureIsNotUploaded() throws Exception {
        open("13800000001", "123456");
        // A text file cannot be compressed as a picture, so no upload reaches the server and the
        // count stays 3.
        File text = File.createTempFile("notes", ".txt", album.getCacheDir());
        Files.write(text.toPath(), "not a picture".getBytes("UTF-8"));
        upload(text);
        StubServer.waitFor("the answer", () -> "压缩照片失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, serverCount());
    }

    @Test
    public void aPhotoAlreadyGoneFromTheServerIsKept() throws Exception {
        open("13800000001", "123456");
        StubServer.waitFor("the album", () -> grid.getChildCount() == 3);
        // Removes image 1 on the server behind the app's back. The test relies on cell 0 being
        // that photo, so the next delete fails.
        StubServer.post("/is_api/doctor/doctor_delete_images/", "bearer_token",
                (String) Session.getSession().get("bearer_token"), "image_id", "1"); // deleted on another device
        delete(0);
        StubServer.waitFor("the answer", () -> "删除照片失败".equals(ShadowToast.getTextOfLatestToast()));
        // The screen keeps three photos even though the server now holds two.
        assertEquals("共3张图片", MineTab.text(album, R.id.images_num));
    }
}
