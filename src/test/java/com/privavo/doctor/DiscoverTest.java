/*
 * Exercises the Discover tab of the main screen and the category screen it opens, with the stub
 * server logged in. Setup logs in directly against the stub, opens the tab and waits for the
 * knowledge list to exist with more than one adapter entry. Paging goes through the list's
 * load-more button, ten items a page up to 25, with a no-more label at the end. The filter screen
 * hands back its choice as an activity result, which the test delivers to the main screen itself,
 * because Robolectric records started activities rather than running them.
 */
package com.privavo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.ChatManager;
import com.privavo.doctor.ui.MainActivity;
import com.privavo.doctor.ui.discover.CatesActivity;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Discover tab: the knowledge list a page at a time, and its category filter. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        StubServer.reset();
        // The stub login must answer 200 before the main screen is built.
        assertEquals(200, StubServer.login("13800000001", "123456"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_discover).performClick();
        // The list is looked up inside the condition because the tab's view may not exist yet; a
        // count above 1 rules out a list holding a single footer entry.
        StubServer.waitFor("the first page", () -> (list = (ListView) main.findViewById(R.id.wiki_list)) != null
                && list.getAdapter().getCount() > 1);
    }

    @After
    public void tearDown() {
        ChatManager.getInstance().logout();
    }

    @Test
    public void listShowsTitleAuthorDateAndBadgeAndLoadsMoreToTheEnd() {
        // Pages are ten items: 10 rows now, 20 after one load-more, 25 once the short last page of
        // five arrives.
        assertEquals(10, rows());
        View first = row(0);
        assertEquals("糖尿病患者如何选择主食", text(first, R.id.k_name));
        assertEquals("来自：王建国", text(first, R.id.k_author)); // the doctor's own wiki, no author given
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), text(first, R.id.k_time));
        assertEquals("来自：晴川医学周刊", text(row(1), R.id.k_author));
        // Rows 2 and 3 show both badge states: visible for one, invisible, still taking its space,
        // for the other.
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.k_new).getVisibility());
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.k_new).getVisibility());

        loadMore(20);
        assertEquals("抗阻训练入门", text(row(9), R.id.k_name));
        assertEquals("胰岛素注射部位轮换", text(row(10), R.id.k_name));
        assertEquals(View.INVISIBLE, row(10).findViewById(R.id.k_new).getVisibility());
        loadMore(25);
        assertEquals("心血管风险管理", text(row(24), R.id.k_name));
        // After the last page the no-more label shows and the load-more button becomes invisible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_more).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.bt_more).getVisibility());
    }

    @Test
    public void filterByTwoCategoriesAndOnlyMine() {
        CatesActivity cates = openCates();
        ListView types = (ListView) cates.findViewById(R.id.type_list);
        assertEquals(5, types.getAdapter().getCount());
        // Item positions 0 and 4 are the two picks whose ids come back as 1 and 5 in the result.
        types.performItemClick(types.getChildAt(0), 0, 0); // 饮食
        types.performItemClick(types.getChildAt(4), 4, 4); // 并发症
        View mine = cates.findViewById(R.id.select_me);
        long now = SystemClock.uptimeMillis(); // a touch that the scrolling screen takes over toggles nothing
        mine.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        mine.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // A full down-and-up press toggles the only-mine switch once.
        tap(mine);
        cates.findViewById(R.id.type_submit).performClick();
        assertTrue(cates.isFinishing());
        // The screen closes with result code 100 and the chosen ids joined by a bar.
        assertEquals(100, shadowOf(cates).getResultCode());
        assertEquals("1|5", shadowOf(cates).getResultIntent().getStringExtra("cate"));

        // The category screen's own result intent is delivered as the answer to the recorded
        // request, as the framework would do on return.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, 100, shadowOf(cates).getResultIntent());
        // The filtered list fits in one page of four, so the no-more label shows at once.
        StubServer.waitFor("the filtered list", () -> rows() == 4);
        assertEquals(Arrays.asList("糖尿病患者如何选择主食", "低GI食物清单", "糖尿病足的早期信号", "心血管风险管理"), titles());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_more).getVisibility());
    }

    @Test
    public void submittingWithNoCategoryIsRefused() {
        CatesActivity cates = openCates();
        // With nothing chosen, submit raises an alert and the screen stays open.
        cates.findViewById(R.id.type_submit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请至少选择一个分类", shadowOf(dialog).getMessage().toString());
        assertFalse(cates.isFinishing());
    }

    @Test
    public void failedLoadMoreOffersTheSamePageAgain() {
        Object token = Session.getSession().get("bearer_token");
        Session.getSession().put("bearer_token", "expired");
        Button more = (Button) list.findViewById(R.id.bt_more);
        more.performClick();
        // The button's return to enabled marks the failed request as handled; its label goes back
        // to the load-more text and no rows are added.
        StubServer.waitFor("the error", () -> more.isEnabled());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("加载更多", more.getText().toString());
        assertEquals(10, rows());
        Session.getSession().put("bearer_token", token);
        // The retry must ask for page 2 again, so rows 9 and 10 match those after the first
        // load-more in the paging test.
        loadMore(20);
        assertEquals("抗阻训练入门", text(row(9), R.id.k_name)); // page 2, not 3
        assertEquals("胰岛素注射部位轮换", text(row(10), R.id.k_name));
    }

    private CatesActivity openCates() {
        // The filter text sits in a header next to the list and is found through the list's parent
        // view.
        TextView filter = (TextView) ((View) list.getParent()).findViewById(R.id.right_text);
        assertEquals("筛选", filter.getText().toString());
        filter.performClick();
        // Peeking leaves the started intent recorded, so getNextStartedActivityForResult can still
        // pick it up later.
        StubServer.waitFor("the categories", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(CatesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CatesActivity.class, intent).setup().get();
    }

    private void loadMore(int expected) {
        list.findViewById(R.id.bt_more).performClick();
        // Waiting on the exact count checks both that the page arrived and that it had the
        // expected size.
        StubServer.waitFor("the next page", () -> rows() == expected);
    }

    private int rows() {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private View row(int position) {
        // Each row is built fresh from the adapter with no recycled view, so any position can be
        // read whether or not it is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows(); i++) {
            titles.add(text(row(i), R.id.k_name));
        }
        return titles;
    }

    /** A short press, as a finger toggles the switch. */
    private static void tap(View view) {
        // Down and up at the same point and time make a press with no movement.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
