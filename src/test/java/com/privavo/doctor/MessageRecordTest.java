/*
 * Exercises the chat-history screen under Robolectric against the stub server. Each test resets
 * the server data and logs in, then opens the history screen, either through the chat screen's
 * menu or directly by intent, and waits for the list to fill in the background. The helpers read
 * rows by rendering adapter positions afresh and tell a message's side from the row's horizontal
 * gravity. pullDown plays a finger drag on the pull-to-refresh wrapper to load older pages.
 * tearDown logs the chat manager out so that no login carries into the next test.
 */
package com.privavo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.ChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.privavo.doctor.ui.user.MessageRecordActivity;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.widget.pullrefresh.PullToRefreshListView;
import com.valvidor.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Chat history: the stored messages a page at a time, older pages on pull-down until none remain. */
@RunWith(RobolectricTestRunner.class)
public class MessageRecordTest {

    /**
     * Set by open(ChatActivity), or directly in the group test, and read by every row helper.
     */
    private MessageRecordActivity record;
    private PullToRefreshListView pull;
    private ListView list;

    @Before
    public void setUp() {
        // The page counts asserted below (6, 10, 16) rest on the server's seeded conversation, so
        // it is reloaded before each test.
        StubServer.reset();
    }

    @After
    public void tearDown() {
        ChatManager.getInstance().logout();
    }

    /**
     * Right after setup the adapter is still empty, because the first page arrives in the
     * background; this waits until it holds exactly the expected number of rows.
     */
    private void open(int expected) {
        open(ChatTest.chatFromProfile(LoginTest.logIn()));
        StubServer.waitFor("the first page", () -> list.getAdapter().getCount() == expected);
    }

    private void open(ChatActivity chat) {
        // The menu must be opened before its chat_record entry can be tapped; StubServer.next then
        // waits for the started intent, checks that it targets MessageRecordActivity and builds
        // the screen with it, so its extras come from the chat screen.
        chat.findViewById(R.id.right_text).performClick();
        chat.findViewById(R.id.chat_record).performClick();
        record = Robolectric.buildActivity(MessageRecordActivity.class,
                StubServer.next(chat, MessageRecordActivity.class)).setup().get();
        pull = (PullToRefreshListView) record.findViewById(R.id.pull_refresh_list);
        list = pull.getRefreshableView();
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row on each call, so a row read twice
        // reflects the adapter's current data rather than an earlier view.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private int side(int position) {
        // The mask drops the vertical bits, so a row with LEFT|CENTER_VERTICAL (3|16 = 19) reads
        // as LEFT (3) and compares exactly.
        return ((LinearLayout) row(position)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    @Test
    public void showsTextAndImageOnEachSide() {
        open(6);
        assertEquals("消息记录", ((TextView) record.findViewById(R.id.top_title)).getText().toString());
        assertEquals("王医生您好，我最近早餐后血糖偏高。", text(0, R.id.tv_chatcontent));
        assertEquals(Gravity.LEFT, side(0));
        // Sender names are filled in after the texts, so this waits rather than asserting at once.
        StubServer.waitFor("the names", () -> "张伟".equals(text(0, R.id.tv_userid)));
        assertEquals("您好，请把最近一周的血糖数据发给我看看。", text(1, R.id.tv_chatcontent));
        assertEquals(Gravity.RIGHT, side(1));
        assertEquals("王建国", text(1, R.id.tv_userid));
        assertEquals(Gravity.LEFT, side(3));
        ImageView image = (ImageView) row(3).findViewById(R.id.iv_sendPicture);
        // The image view is taken once from a single rendered row; its drawable is set later, when
        // the picture has loaded.
        StubServer.waitFor("the picture", () -> image.getDrawable() != null);
        assertEquals("好的，谢谢医生！", text(5, R.id.tv_chatcontent));
    }

    @Test
    public void pullDownLoadsOlderPagesUntilNoneRemain() {
        // Ten newer patient messages fill the first page, which pushes the six seeded messages
        // onto an older page.
        for (int i = 1; i <= 10; i++) {
            StubServer.post("/im/send", "from", ChatTest.PATIENT, "to", ChatTest.DOCTOR, "type", "txt", "body",
                    "新消息" + i, "attrs", "{}");
        }
        open(10);
        assertEquals("新消息1", text(0, R.id.tv_chatcontent));
        pullDown();
        // The older page goes on top: 10 + 6 = 16 rows, the first seeded message moves to position
        // 0, and 新消息1 moves from 0 to 6.
        StubServer.waitFor("the older page", () -> list.getAdapter().getCount() == 16);
        assertEquals("王医生您好，我最近早餐后血糖偏高。", text(0, R.id.tv_chatcontent));
        assertEquals("新消息1", text(6, R.id.tv_chatcontent));
        // the doctor first shows up on the older page: his name is looked up, the patient's stays
        StubServer.waitFor("the doctor's name", () -> "王建国".equals(text(1, R.id.tv_userid)));
        assertEquals("张伟", text(6, R.id.tv_userid));
        // The refresh closes once the older page has loaded.
        assertFalse(pull.isPullRefreshing());
        // A second pull finds nothing older: the count stays at 16 and the pull is not left
        // refreshing.
        pullDown();
        assertFalse(pull.isPullRefreshing());
        assertEquals(16, list.getAdapter().getCount());
    }

    @Test
    public void groupHistoryShowsTheOthersOnTheLeftAndTheDoctorOnTheRight() {
        LoginTest.logIn();
        for (String from : new String[] {ChatTest.PATIENT, ChatTest.DOCTOR}) {
            StubServer.post("/im/send", "from", from, "to", "group1", "chat_type", "2", "type", "txt", "body",
                    "群消息", "attrs", "{}");
        }
        // Opened by intent instead of through the chat screen; chatType 2 with userId group1
        // selects the group's history.
        record = Robolectric.buildActivity(MessageRecordActivity.class, new Intent().putExtra("chatType", 2)
                .putExtra("userId", "group1")).setup().get();
        list = ((PullToRefreshListView) record.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        StubServer.waitFor("the group's messages", () -> list.getAdapter().getCount() == 2);
        // The patient's message is on the left and the logged-in doctor's on the right.
        assertEquals(Gravity.LEFT, side(0));
        assertEquals(Gravity.RIGHT, side(1));
    }

    @Test
    public void refusedLoadShowsNothingAndLeavesThePullWorking() {
        ChatActivity chat = ChatTest.chatFromProfile(LoginTest.logIn());
        // Replacing the token after login makes the server refuse the history request.
        Session.getSession().put("bearer_token", "expired");
        open(chat);
        // a pull while the first request is out closes at once; once it has been refused, a pull loads again
        StubServer.waitFor("a pull that loads", () -> {
            pullDown();
            return pull.isPullRefreshing();
        });
        // When the refusal arrives the refresh ends and the list stays empty.
        StubServer.waitFor("the refusal", () -> !pull.isPullRefreshing());
        assertEquals(0, list.getAdapter().getCount());
    }

    /** A finger drags the list down from its top and lets go. */
    private void pullDown() {
        // All events share t as both down time and event time.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // From y = 10 the finger moves down in 60-pixel steps to 600, so the list sees one
        // continuous drag starting at its top.
        for (int y = 60; y <= 600; y += 60) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // Runs the work that the release posts to the main looper, such as starting the refresh.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
