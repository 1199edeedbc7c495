/*
 * Runs the doctor's patient workflows against the stub server after logging in as one doctor. They
 * cover paging and searching the Patients tab, opening a profile and starting a chat, stepping the
 * measured-glucose overview by day and switching it to the untested list, and opening the
 * downloaded web record. Screens are reached through the helpers in Screens. Each new activity is
 * built from the intent the previous one started, fetched with next(). Asynchronous answers are
 * awaited on a visible condition, such as a row count or a non-empty text.
 */
package com.privavo.doctor.patient;

import static com.privavo.doctor.StubServer.next;
import static com.privavo.doctor.StubServer.withText;
import static com.privavo.doctor.patient.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chatuidemo.ChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.StubServer;
import com.privavo.doctor.ui.MainActivity;
import com.privavo.doctor.ui.patient.OverviewGlucoseActivity;
import com.privavo.doctor.ui.patient.PatientInfoActivity;
import com.privavo.doctor.ui.user.DisplayInfoActivity;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.util.SharedPreferencesTool;
import com.privavo.doctor.ui.widget.GlucoseValueView;
import com.privavo.doctor.webzip.WebPackageManager;
import com.valvidor.doctor.R;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

import net.simonvt.numberpicker.NumberPicker;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The Patients tab, a patient's profile and web record, and who measured on a date, each run as the doctor would. */
@RunWith(RobolectricTestRunner.class)
public class PatientJobsTest {

    @Before
    public void setUp() {
        StubServer.reset();
        // Every test starts logged in, and a login that does not answer 200 fails the test before
        // any screen is built.
        assertEquals(200, StubServer.login("13800000001", "123456"));
    }

    @After
    public void tearDown() {
        ChatManager.getInstance().logout();
    }

    @Test
    public void browseLoadMoreSearchAndClear() {
        MainActivity main = main();
        ListView list = (ListView) main.findViewById(R.id.patient_list);
        // The first page holds 15 patients, and rows() leaves the load-more footer out of the
        // count.
        assertEquals(15, rows(list));
        View first = row(list, 0);
        assertEquals("张伟", text(first, R.id.patient_name));
        assertEquals("37", text(first, R.id.patient_age));
        assertEquals("男", text(first, R.id.patient_sex));
        assertEquals("2型", text(first, R.id.patient_diabetes_type));

        assertEquals(View.VISIBLE, more(list).getVisibility());
        more(list).performClick();
        // Page 2 adds 5 rows, for 20 in all. With no further page, the footer button becomes
        // INVISIBLE rather than GONE.
        StubServer.waitFor("page 2", () -> rows(list) == 20);
        assertEquals(View.INVISIBLE, more(list).getVisibility());
        // Row 17 is on the second page.
        assertEquals("匿名", text(row(list, 17), R.id.patient_name));
        assertEquals("66", text(row(list, 17), R.id.patient_age));

        ((EditText) main.findViewById(R.id.input_key)).setText("张");
        // Searching for 张 narrows the list to the one matching patient.
        main.findViewById(R.id.search_submit).performClick();
        StubServer.waitFor("the search", () -> rows(list) == 1);
        assertEquals("张伟", text(row(list, 0), R.id.patient_name));

        View clear = main.findViewById(R.id.search_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        // Clearing empties the input and loads the first page of 15 again, not the 20 rows that
        // were loaded before the search.
        StubServer.waitFor("the whole list", () -> rows(list) == 15);
        assertEquals("", text(main, R.id.input_key));
    }

    @Test
    public void profileShowsServerInfoAndMessageOpensChat() {
        MainActivity main = main();
        tapRow((ListView) main.findViewById(R.id.patient_list), 0);
        PatientInfoActivity info = Robolectric.buildActivity(PatientInfoActivity.class,
                next(main, PatientInfoActivity.class)).setup().get();
        // pi_desc is filled from the server's answer, so once it is non-empty the profile request
        // has been answered.
        StubServer.waitFor("the patient info", () -> !text(info, R.id.pi_desc).isEmpty());
        assertEquals("张伟", text(info, R.id.pi_name));
        assertEquals("37岁", text(info, R.id.pi_age));
        assertEquals("男", text(info, R.id.pi_sex));
        // Two spaces separate the days of service from the years of illness.
        assertEquals("服务41天  患病史2年", text(info, R.id.pi_desc));

        withText(info.getWindow().getDecorView(), "发消息").performClick();
        // The chat is opened with a userId that starts with "patient".
        assertEquals("patient13900000001", next(info, ChatActivity.class).getStringExtra("userId"));
    }

    @Test
    public void overviewStepsPicksDatesAndSwitchesToUntested() throws Exception {
        MainActivity main = main();
        // The navigation bar's right text opens the overview for this doctor. PatientRulesTest
        // shows it blank and inactive for another account.
        main.findViewById(R.id.view_navigation_bar).findViewById(R.id.right_text).performClick();
        OverviewGlucoseActivity overview = Robolectric.buildActivity(OverviewGlucoseActivity.class,
                next(main, OverviewGlucoseActivity.class)).setup().get();
        StickyListHeadersListView list = (StickyListHeadersListView) overview.findViewById(R.id.patient_list);
        // The count is of adapter items, not of patients: 7 for today, 5 for yesterday and 4 for
        // the picked day.
        StubServer.waitFor("today's readings", () -> list.getAdapter().getCount() == 7);
        StickyListHeadersAdapter a = list.getAdapter();
        assertEquals("张伟", text(a.getHeaderView(0, null, list), R.id.patient_name));
        // Position 1 is a reading under the header at position 0. It is built with the wrapped
        // ListView as its parent, which is the list that holds the rows.
        View reading = a.getView(1, null, list.getWrappedList());
        assertEquals("早餐后", text(reading, R.id.test_point));
        assertEquals("09:20", text(reading, R.id.test_time));
        assertEquals("备注：早餐后散步", text(reading, R.id.memo_content));
        // The reading's value is read from GlucoseValueView's private value field by reflection
        // and compared with a tolerance of 0.001.
        Field value = GlucoseValueView.class.getDeclaredField("value");
        value.setAccessible(true);
        assertEquals(7.0f, value.getFloat(reading.findViewById(R.id.glu_value)), 0.001);

        View back = overview.findViewById(R.id.btn_reduction);
        View forward = overview.findViewById(R.id.btn_add);
        // On today the forward button is GONE, because there is no later day to step to.
        assertEquals(View.GONE, forward.getVisibility());
        back.performClick();
        // The label moves to yesterday in yyyy年MM月dd日 form as soon as back is tapped, before the
        // readings arrive.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(DateTime.now().minusDays(1).toDate()),
                text(overview, R.id.tv_datetime));
        StubServer.waitFor("yesterday's readings", () -> list.getAdapter().getCount() == 5);
        assertEquals("王芳", text(a.getHeaderView(3, null, list), R.id.patient_name));
        forward.performClick();
        // Stepping forward to today hides the forward button again.
        assertEquals(View.GONE, forward.getVisibility());
        StubServer.waitFor("today's readings again", () -> list.getAdapter().getCount() == 7);

        overview.findViewById(R.id.view_center).performClick();
        // Two days ago is set through the dialog's year, month and day pickers. The month is
        // Joda's 1-based month of the year, and btn_yes applies the date.
        DateTime picked = DateTime.now().minusDays(2);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.select_year)).setValue(picked.getYear());
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.select_month)).setValue(picked.getMonthOfYear());
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.select_day)).setValue(picked.getDayOfMonth());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(picked.toDate()),
                text(overview, R.id.tv_datetime));
        // A picked day in the past leaves the forward button visible.
        assertEquals(View.VISIBLE, forward.getVisibility());
        StubServer.waitFor("the picked day's readings", () -> list.getAdapter().getCount() == 4);
        assertEquals("陈静", text(a.getHeaderView(3, null, list), R.id.patient_name));

        // right_text switches the overview to the untested list. patient_list_no may not exist
        // before the switch, so the wait checks it for null first.
        overview.findViewById(R.id.right_text).performClick();
        assertEquals("未测列表", text(overview, R.id.top_title));
        StubServer.waitFor("today's untested", () -> overview.findViewById(R.id.patient_list_no) != null
                && rows((ListView) overview.findViewById(R.id.patient_list_no)) == 10);
        ListView untested = (ListView) overview.findViewById(R.id.patient_list_no);
        assertEquals("王芳", text(row(untested, 0), R.id.patient_name));
        assertEquals("1", text(row(untested, 0), R.id.date_value));
        assertEquals("赵敏", text(row(untested, 2), R.id.patient_name));
        assertEquals("107", text(row(untested, 2), R.id.date_value));
    }

    @Test
    public void webRecordOpensTheDownloadedPage() {
        MainActivity main = main();
        SharedPreferencesTool spt = new SharedPreferencesTool(RuntimeEnvironment.getApplication());
        // The test waits until the WEBZIPMD5_PATIENT_INFO preference has a value, and then expects
        // d_baseinfo/index.html on disk.
        StubServer.waitFor("the web record package", () -> !spt.getString("WEBZIPMD5_PATIENT_INFO", "").isEmpty());
        File page = new File(WebPackageManager.getInstance().getWebHtmlDirPath() + "/d_baseinfo/index.html");
        assertTrue(page.isFile());

        tapRow((ListView) main.findViewById(R.id.patient_list), 0);
        PatientInfoActivity info = Robolectric.buildActivity(PatientInfoActivity.class,
                next(main, PatientInfoActivity.class)).setup().get();
        info.findViewById(R.id.patient_info1).performClick();
        DisplayInfoActivity display = Robolectric.buildActivity(DisplayInfoActivity.class,
                next(info, DisplayInfoActivity.class)).setup().get();
        WebView web = (WebView) display.findViewById(R.id.web);
        // The record is loaded from the local file, with the bearer token, patient_id 1 and the
        // server's base URL as query parameters.
        assertEquals("file://" + page.getAbsolutePath() + "?bearer_token=" + Session.getSession().get("bearer_token")
                + "&patient_id=1&get_url=" + DoctorApplication.url_domain + "/", shadowOf(web).getLastLoadedUrl());
        // a link of the package opens in place; a link to another site opens in the browser
        String glucose = "file://" + page.getParent() + "/g.html";
        // The WebView client is called directly. getLastLoadedUrl stays on the glucose page after
        // the outside link, and the outside link shows up as a started activity instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, glucose);
        assertEquals(glucose, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/");
        assertEquals(glucose, shadowOf(web).getLastLoadedUrl());
        assertEquals("https://example.org/", shadowOf(display).getNextStartedActivity().getDataString());
    }
}
