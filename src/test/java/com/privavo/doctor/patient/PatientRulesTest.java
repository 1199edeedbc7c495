/*
 * Covers the edge and error paths of the patient screens: a search with no match, a doctor account
 * without the overview, an expired login on the profile and on the measured list, dates outside
 * the allowed range, and paging of the untested list. Each test logs in on its own, because one of
 * them uses a second account. The overview helper logs in and opens the measured overview, and
 * pick drives its date dialog. tearDown restores the real clock, which one test freezes through
 * Joda-Time, and logs the chat session out.
 */
package com.privavo.doctor.patient;

import static com.privavo.doctor.StubServer.next;
import static com.privavo.doctor.patient.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chatuidemo.ChatManager;
import com.privavo.doctor.StubServer;
import com.privavo.doctor.ui.MainActivity;
import com.privavo.doctor.ui.patient.OverviewGlucoseActivity;
import com.privavo.doctor.ui.patient.PatientInfoActivity;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import net.simonvt.numberpicker.NumberPicker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The rules and error paths under the patient list, the profile and the measured / untested overview. */
@RunWith(RobolectricTestRunner.class)
public class PatientRulesTest {

    @Before
    public void setUp() {
        StubServer.reset();
    }

    @After
    public void tearDown() {
        // Without this, the clock frozen in futureDateIsRefusedAndTodayEndsStepping would stay
        // fixed for the tests that run after it.
        DateTimeUtils.setCurrentMillisSystem();
        ChatManager.getInstance().logout();
    }

    @Test
    public void searchWithoutMatchShowsTheEmptyList() {
        assertEquals(200, StubServer.login("13800000001", "123456"));
        MainActivity main = main();
        ListView list = (ListView) main.findViewById(R.id.patient_list);
        ((EditText) main.findViewById(R.id.input_key)).setText("不存在");
        main.findViewById(R.id.search_submit).performClick();
        StubServer.waitFor("the search", () -> rows(list) == 0);
        // A search with no match leaves zero data rows and shows tv_empty.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void doctorInATeamHasNoOverview() {
        // A second account: its right_text is blank, and a tap on it starts nothing.
        assertEquals(200, StubServer.login("13800000002", "654321"));
        MainActivity main = main();
        View right = main.findViewById(R.id.view_navigation_bar).findViewById(R.id.right_text);
        // findViewById also matches the view on which it is called, so text() can read right's own
        // text.
        assertEquals("", text(right, R.id.right_text));
        right.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void profileWithExpiredLoginShowsTheError() {
        assertEquals(200, StubServer.login("13800000001", "123456"));
        MainActivity main = main();
        tapRow((ListView) main.findViewById(R.id.patient_list), 0);
        // The stub server is reset after the tap but before the profile is built, so the profile's
        // request fails. The name still shows, but the sex, which needs that answer, stays empty.
        StubServer.reset();
        PatientInfoActivity info = Robolectric.buildActivity(PatientInfoActivity.class,
                next(main, PatientInfoActivity.class)).setup().get();
        StubServer.waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取患者信息失败:登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("张伟", text(info, R.id.pi_name));
        assertEquals("", text(info, R.id.pi_sex));
    }

    /**
     * Logs in as the first doctor, opens the main screen, taps the navigation bar's right text and
     * builds the overview from the intent it started.
     */
    private OverviewGlucoseActivity overview() {
        assertEquals(200, StubServer.login("13800000001", "123456"));
        MainActivity main = main();
        main.findViewById(R.id.view_navigation_bar).findViewById(R.id.right_text).performClick();
        return Robolectric.buildActivity(OverviewGlucoseActivity.class, next(main, OverviewGlucoseActivity.class))
                .setup().get();
    }

    /**
     * Sets year, month and day on the dialog's pickers and confirms. The month must be Joda's
     * 1-based month of the year.
     */
    private static void pick(OverviewGlucoseActivity overview, DateTime day) {
        overview.findViewById(R.id.view_center).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.select_year)).setValue(day.getYear());
        ((NumberPicker) dialog.findViewById(R.id.select_month)).setValue(day.getMonthOfYear());
        ((NumberPicker) dialog.findViewById(R.id.select_day)).setValue(day.getDayOfMonth());
        dialog.findViewById(R.id.btn_yes).performClick();
    }

    @Test
    public void futureDateIsRefusedAndTodayEndsStepping() {
        // mid-June of this year: the day after is in the dialog's range whatever the real date
        DateTime today = new DateTime(DateTime.now().getYear(), 6, 15, 12, 0);
        // Joda's clock is frozen at noon on 15 June of the real year, and the asserted labels take
        // their year from DateTime.now(), which now returns that instant.
        DateTimeUtils.setCurrentMillisFixed(today.getMillis());
        OverviewGlucoseActivity overview = overview();
        View forward = overview.findViewById(R.id.btn_add);
        // the dialog opens on June, whose days end at 30
        overview.findViewById(R.id.view_center).performClick();
        assertEquals(30, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.select_day)).getMaxValue());
        ShadowDialog.getLatestDialog().dismiss();

        // 16 June is after the frozen today, so a toast refuses it. The label stays on 15 June and
        // forward stays hidden.
        pick(overview, today.plusDays(1));
        assertEquals("时间不在范围内", ShadowToast.getTextOfLatestToast());
        assertEquals(DateTime.now().getYear() + "年06月15日", text(overview, R.id.tv_datetime));
        assertEquals(View.GONE, forward.getVisibility());

        // Stepping back to 14 June shows forward. Picking 15 June again counts as today and hides
        // it.
        overview.findViewById(R.id.btn_reduction).performClick();
        assertEquals(View.VISIBLE, forward.getVisibility());
        pick(overview, today);
        assertEquals(DateTime.now().getYear() + "年06月15日", text(overview, R.id.tv_datetime));
        assertEquals(View.GONE, forward.getVisibility());
    }

    @Test
    public void measuredListWithExpiredLoginShowsTheServerMessageAndLoadsTheDayAgain() {
        OverviewGlucoseActivity overview = overview();
        StickyListHeadersListView list = (StickyListHeadersListView) overview.findViewById(R.id.patient_list);
        StubServer.waitFor("today's readings", () -> list.getAdapter().getCount() == 7);
        Object token = Session.getSession().get("bearer_token");
        // The token is broken only for the back step and restored before the retry, so that the
        // reload through bt_more can succeed.
        Session.getSession().put("bearer_token", "expired");
        overview.findViewById(R.id.btn_reduction).performClick();
        StubServer.waitFor("the error", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        Session.getSession().put("bearer_token", token);
        View more = list.findViewById(R.id.bt_more);
        // After the failed load, the list offers bt_more shown and enabled. A count of 5 after
        // tapping it means yesterday was loaded again on its own.
        assertTrue(more.isShown() && more.isEnabled());
        more.performClick();
        StubServer.waitFor("yesterday's readings alone", () -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void untestedPagesEndAndADateChangeStartsAgain() {
        OverviewGlucoseActivity overview = overview();
        overview.findViewById(R.id.right_text).performClick();
        StubServer.waitFor("today's untested", () -> overview.findViewById(R.id.patient_list_no) != null
                && rows((ListView) overview.findViewById(R.id.patient_list_no)) == 10);
        ListView list = (ListView) overview.findViewById(R.id.patient_list_no);
        more(list).performClick();
        // Page 2 brings the untested list to 16 rows, and with no further page the footer turns
        // INVISIBLE.
        StubServer.waitFor("page 2", () -> rows(list) == 16);
        assertEquals("匿名", text(row(list, 13), R.id.patient_name));
        assertEquals(View.INVISIBLE, more(list).getVisibility());

        // Stepping back a day drops the loaded pages: yesterday starts again at 10 rows, with the
        // footer visible.
        overview.findViewById(R.id.btn_reduction).performClick();
        StubServer.waitFor("yesterday's first page", () -> rows(list) == 10);
        assertEquals(View.VISIBLE, more(list).getVisibility());
    }
}
