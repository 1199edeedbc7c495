/*
 * Drives the evaluation list screen under Robolectric against the stub server. Each test starts
 * from a reset stub, opens the screen through the Mine tab after a login, and lets the main looper
 * run past the delayed first refresh. Rows are counted without the list's footers, and cell text
 * is read only after the row is scrolled into view. The tests cover paging to the end, a pull-down
 * reload, and how an expired bearer token in the session turns a reload or a load-more into an
 * error toast; the token is put back before the test goes on.
 */
package com.privavo.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.ChatManager;
import com.privavo.doctor.ui.comment.CommentActivity;
import com.privavo.doctor.ui.widget.pullrefresh.PullToRefreshListView;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Patients' evaluations: masked names and dates, 15 a page; the end loads more up to the last page. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    private CommentActivity comments;
    private ListView list;

    @Before
    public void setUp() {
        // Resetting first gives each test the same stub data, whatever earlier tests stored.
        StubServer.reset();
        // The intent comes from tapping the Mine tab's evaluation entry after a login, so the
        // screen starts with what that tap passes.
        comments = Robolectric.buildActivity(CommentActivity.class,
                MineTab.tap(MineTab.open("13800000001", "123456"), R.id.view_comment)).setup().get();
        // The pull-to-refresh widget wraps the real ListView; scrolling and counting are done on
        // that inner view.
        list = ((PullToRefreshListView) comments.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the screen starts its refresh after 200 ms
    }

    @After
    public void tearDown() {
        // Logging the chat client out keeps a signed-in user from carrying into the next test.
        ChatManager.getInstance().logout();
    }

    private int rows() {
        // The adapter count includes footer views such as the load-more hint, so they are
        // subtracted: a first page of 15 items gives 15 however many footers are attached.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private String text(int position, int id) {
        // ListView has child views only for visible positions, so the row is scrolled to and the
        // lookup waits for a layout that includes it.
        list.setSelection(position);
        StubServer.waitFor("row " + position,
                () -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        // getChildAt takes an index among the visible children, hence the offset: position 17 with
        // first visible position 10 is child 7.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void pullDown() { // a finger drags the list down from its top
        View view = comments.findViewById(R.id.pull_refresh_list);
        // All events share one down time, and each move's event time grows with its y, so the
        // gesture reads as a steady drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Nine moves, from y 60 to y 460 in steps of 50, pull 450 pixels below the down point at y
        // 10.
        for (int y = 60; y <= 460; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 460, 0));
    }

    @Test
    public void masksNamesLoadsToTheLastPageAndReloadsOnPullDown() {
        // The first page holds 15 rows and the second adds 3, so at 18 rows the last page is
        // reached and the footer hint shows that no more data exists.
        StubServer.waitFor("the first page", () -> rows() == 15);
        assertEquals("张*", text(0, R.id.tv_name));
        assertEquals("医生很耐心，讲解很详细。", text(0, R.id.tv_content));
        // The expected date is formatted at run time, so the first row must carry today's date in
        // this pattern.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(0, R.id.tv_time));

        // Scrolling to the page's last row is what asks for the next page.
        list.setSelection(14); // the end of the page
        StubServer.waitFor("the second page", () -> rows() == 18);
        assertEquals("孙*", text(17, R.id.tv_name));
        TextView hint = (TextView) list.findViewById(R.id.pull_to_load_footer_hint_textview);
        StubServer.waitFor("the hint", () -> hint.isShown() && "没有更多数据了".equals(hint.getText().toString()));

        list.setSelection(0);
        // The drag starts only after position 0 is on screen, so the pull begins at the list's
        // top.
        StubServer.waitFor("the top", () -> list.getFirstVisiblePosition() == 0);
        pullDown();
        // A reload replaces the 18 rows with a fresh first page of 15.
        StubServer.waitFor("the reload", () -> rows() == 15);
    }

    @Test
    public void aFailedReloadShowsTheMessageAndStopsLoadingMore() {
        StubServer.waitFor("the first page", () -> rows() == 15);
        Object token = Session.getSession().get("bearer_token");
        Session.getSession().put("bearer_token", "expired");
        pullDown();
        StubServer.waitFor("the answer", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The token is put back so that any later load-more could succeed if one were made.
        Session.getSession().put("bearer_token", token);
        list.setSelection(14);
        // Nothing should happen here, so the test waits one second of wall time instead of a
        // condition, then checks that no rows were added.
        long end = System.currentTimeMillis() + 1000;
        StubServer.waitFor("a second", () -> System.currentTimeMillis() > end);
        assertEquals(15, rows());
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() {
        StubServer.waitFor("the first page", () -> rows() == 15);
        Object token = Session.getSession().get("bearer_token");
        Session.getSession().put("bearer_token", "expired");
        list.setSelection(14);
        StubServer.waitFor("the answer", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        Session.getSession().put("bearer_token", token);
        // Scrolling away and back to the end asks for more again; 18 rows shows the failed second
        // page was requested once more, not skipped.
        list.setSelection(0);
        StubServer.waitFor("the top", () -> list.getFirstVisiblePosition() == 0);
        list.setSelection(14);
        StubServer.waitFor("the second page", () -> rows() == 18);
    }
}
