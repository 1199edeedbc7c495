/*
 * Tests the feedback screen, opened from the Mine tab after a login, against the stub server.
 * Blank text must be refused with nothing stored; a real text must reach the stub's feedback list
 * and close the screen with thanks; an expired token must keep the screen open for a retry. Input
 * filtering is checked too: quotes and angle brackets vanish as typed and the cursor stays after
 * an inserted character. What the server received is read back from the stub after each send.
 */
package com.privavo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.easemob.chatuidemo.ChatManager;
import com.privavo.doctor.ui.user.FeedbackActivity;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback: an empty text is refused; a text is stored by the server and the screen closes with thanks. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private FeedbackActivity screen;
    private EditText text;

    @Before
    public void setUp() {
        StubServer.reset();
        screen = Robolectric.buildActivity(FeedbackActivity.class,
                MineTab.tap(MineTab.open("13800000001", "123456"), R.id.feedbacks)).setup().get();
        text = (EditText) screen.findViewById(R.id.feedback_text);
    }

    @After
    public void tearDown() {
        ChatManager.getInstance().logout();
    }

    private JSONArray stored() throws Exception {
        // Reads the stub's data.feedbacks array, so checks count what the server actually
        // received.
        return StubServer.get("/stub/feedbacks").getJSONObject("data").getJSONArray("feedbacks");
    }

    @Test
    public void refusesEmptySendsTextAndCloses() throws Exception {
        // Spaces alone count as empty text.
        text.setText("   ");
        screen.findViewById(R.id.upload).performClick();
        assertEquals("意见内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().length());

        text.setText("希望增加血糖趋势图");
        screen.findViewById(R.id.upload).performClick();
        // The screen finishing marks the server's success answer; the toast is checked after it.
        StubServer.waitFor("the answer", () -> screen.isFinishing());
        assertEquals("提交成功，感谢您的支持！", ShadowToast.getTextOfLatestToast());
        assertEquals("希望增加血糖趋势图", stored().getJSONObject(0).getString("content"));
    }

    @Test
    public void quotesAndAnglesAreDroppedAsTypedAndTheCursorStays() {
        text.setText("<b>\"好\"</b>");
        // Both quote marks and all four angle brackets are dropped, leaving five characters.
        assertEquals("b好/b", text.getText().toString());
        assertEquals("396", MineTab.text(screen, R.id.max_chars));
        // typing in the middle leaves the cursor after the typed character
        text.setSelection(1);
        text.getText().insert(1, "很");
        assertEquals("b很好/b", text.getText().toString());
        assertEquals(2, text.getSelectionStart());
    }

    @Test
    public void aFailedSendKeepsTheScreenAndLetsTheUserRetry() throws Exception {
        Session.getSession().put("bearer_token", "expired");
        text.setText("页面加载慢");
        screen.findViewById(R.id.upload).performClick();
        StubServer.waitFor("the answer", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The submit button's label is back to its normal text, so the user can send again.
        assertEquals("提交", MineTab.text(screen, R.id.upload));
        assertEquals(0, stored().length());
    }
}
