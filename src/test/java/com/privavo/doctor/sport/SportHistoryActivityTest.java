package com.privavo.doctor.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.privavo.doctor.PatientScreenTest;
import com.privavo.doctor.StubServer;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Sport history: days newest first with their calories, sport and pedometer rows; load more goes further back. */
public class SportHistoryActivityTest extends PatientScreenTest {

    @Test
    public void daysNewestFirstAndLoadMoreGoesBack() {
        SportHistoryActivity screen = start(SportHistoryActivity.class, "1");
        StickyListHeadersListView list = (StickyListHeadersListView) screen.findViewById(R.id.list_view);
        // Records load in the background, so the count is read only once the first rows have
        // arrived.
        StubServer.waitFor("the records", () -> list.getAdapter().getCount() > 0);
        // 8 days: 5 sports and 6 pedometer days
        assertEquals(11, list.getAdapter().getCount());
        // from the top, as the screen opens on a device (the host may keep a focused row scrolled into view)
        list.setSelection(0);
        // Runs the queued layout so the texts are read from the rows at the top, not from where
        // the list was.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = texts(list);
        // a row, then its day's header when it is the day's first
        assertEquals(List.of("计步器", "6000", "步", "200", "千卡", daysAgo(0, "yyyy.MM.dd"), "消耗 ", "380", " 千卡",
                "快走", "18:30", "40", "分钟", "180", "千卡", "删除", "计步器", "6317"), shown.subList(0, 18));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_empty).getVisibility());

        // a failed load offers the same window again
        Object token = Session.getSession().get("bearer_token");
        Session.getSession().put("bearer_token", "expired");
        scrollToTheEnd(list);
        View more = screen.findViewById(R.id.bt_more);
        more.performClick();
        // The button stays disabled while a load is under way, so its return marks the refused
        // load as done.
        StubServer.waitFor("the refusal", () -> more.isEnabled());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // Put back before the loop, since the later loads need a valid token.
        Session.getSession().put("bearer_token", token);

        // each load goes back to the 8 days before the newest older record, until none is left
        for (int count : new int[] {17, 21, 22}) {
            scrollToTheEnd(list);
            screen.findViewById(R.id.bt_more).performClick();
            // From 11 rows the list grows to 17, 21 and 22, that is six, four and one more row per
            // load.
            StubServer.waitFor("older records", () -> list.getAdapter().getCount() == count);
        }
        scrollToTheEnd(list);
        shown = texts(list);
        assertTrue(Collections.indexOfSubList(shown, List.of("计步器", "8608", "步", "272", "千卡",
                daysAgo(24, "yyyy.MM.dd"), "消耗 ", "272", " 千卡", "没有更多了")) >= 0);
    }

    private static void scrollToTheEnd(StickyListHeadersListView list) {
        // Selecting the last row and running the looper lays out the end of the list before it is
        // read or clicked.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
