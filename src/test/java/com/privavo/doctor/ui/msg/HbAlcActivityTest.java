/*
 * Checks the HbA1c list for patient "1": five values with their dates at first, two more after a
 * pull at the end, and then the "no more data" toast. Patient "3" only gets a toast. pullAtTheEnd
 * selects the last row and then drags upward on the pull-to-refresh view.
 */
package com.privavo.doctor.ui.msg;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privavo.doctor.PatientScreenTest;
import com.privavo.doctor.StubServer;
import com.valvidor.doctor.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** HbA1c: values with their dates, the next page when pulled at the end, the messages when there is no more. */
public class HbAlcActivityTest extends PatientScreenTest {

    private static String day(int daysAgo) {
        return daysAgo(daysAgo, "yyyy-MM-dd");
    }

    private static void pullAtTheEnd(HbAlcActivity screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Selecting the last row first puts the list at its end, so the upward drag that follows
        // is a pull at the end.
        list.setSelection(list.getCount() - 1);
        drag(screen.findViewById(R.id.pull_refresh_list), 100, 400, 100, 0);
    }

    @Test
    public void valuesWithDatesAndTheNextPageAtTheEnd() {
        HbAlcActivity screen = start(HbAlcActivity.class, "1");
        StubServer.waitFor("the values", () -> screen.datas.size() == 5);
        assertTrue(texts(screen.listView).containsAll(List.of("6.8%", day(3), "7.0%", day(18), "7.6%", day(66))));

        pullAtTheEnd(screen);
        // The second page adds two values, taking the list from 5 to 7.
        waitWithClock("page 2", () -> screen.datas.size() == 7);
        assertTrue(texts(screen.listView).containsAll(List.of("7.9%", day(80), "8.2%", day(96))));
        pullAtTheEnd(screen);
        // A third pull finds no more pages, so the list stays at 7 and only the toast shows.
        waitWithClock("the end", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPatientWithoutValuesGetsTheMessage() {
        start(HbAlcActivity.class, "3");
        StubServer.waitFor("the message", () -> "该患者没有糖化数据".equals(ShadowToast.getTextOfLatestToast()));
    }
}
