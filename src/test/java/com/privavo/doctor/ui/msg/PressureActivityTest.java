/*
 * Checks the blood pressure list for patient "1". Readings are grouped by date: ten dates at
 * first, and three more after a pull from the top. A further pull ends in the "no more" toast.
 * Patients "3" and "21" only get a toast, with a different text for each. pull() scrolls to group
 * 0 and then drags downward on the pull-to-refresh view.
 */
package com.privavo.doctor.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.privavo.doctor.PatientScreenTest;
import com.privavo.doctor.StubServer;
import com.valvidor.doctor.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Blood pressure: readings grouped by date, pulling loads the next page, the messages when there are none. */
public class PressureActivityTest extends PatientScreenTest {

    private static ExpandableListView list(PressureActivity screen) {
        return ((PullToRefreshExpandableListView) screen.findViewById(R.id.pressure_list)).getRefreshableView();
    }

    /** Scrolls to the top and pulls down. */
    private static void pull(PressureActivity screen) {
        // Group 0 is selected and the looper idled before the drag, so the list is at the top when
        // the downward drag from y 60 to y 460 starts.
        list(screen).setSelectedGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(screen.findViewById(R.id.pressure_list), 100, 60, 100, 460);
    }

    @Test
    public void readingsByDateAndPullingLoadsTheNextPage() {
        PressureActivity screen = start(PressureActivity.class, "1");
        ExpandableListView list = list(screen);
        StubServer.waitFor("the readings", () -> list.getExpandableListAdapter().getGroupCount() > 0);
        // the 10 newest dates, with both readings of today and of the tenth reading's date
        assertEquals(10, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(8));
        list.setSelectedGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = texts(list);
        // The first text is group 0's date header. The next seven are its first reading row: the
        // time, then the label and value pairs.
        assertEquals(daysAgo(0, "yyyy-MM-dd"), shown.get(0));
        assertEquals(List.of(daysAgo(0, "yyyy年MM月dd日  20:30"), "收缩压：", "125", "舒张压：", "77", "心率：", "69"),
                shown.subList(1, 8));

        pull(screen);
        // Page 2 adds three dates, taking the count from 10 to 13. The last of them, group 12, is
        // 18 days ago.
        waitWithClock("page 2", () -> list.getExpandableListAdapter().getGroupCount() == 13);
        assertEquals(daysAgo(18, "yyyy-MM-dd"), list.getExpandableListAdapter().getGroup(12));
        pull(screen);
        waitWithClock("the end", () -> "没有更多血压数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPatientWithoutReadingsGetsTheMessage() {
        start(PressureActivity.class, "3");
        // Patient "3" has no readings, so the list stays empty and only the toast is shown.
        StubServer.waitFor("the message", () -> "没有血压数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theServersRefusalIsShown() {
        start(PressureActivity.class, "21"); // another doctor's patient
        StubServer.waitFor("the message", () -> "患者不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
