/*
 * Checks the e-record screen of patient "1" tab by tab, then opens one of its report images. tab()
 * clicks a tab, idles the main looper and returns the pager's texts. The report grid's item click
 * starts DisplayBigImageNewActivity. That activity is built by hand from the intent the screen
 * sent, and a tap on its image finishes it. Patient "7" has no record, so the fields read "未设置"
 * and the relative tab raises a toast.
 */
package com.privavo.doctor.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.PatientScreenTest;
import com.privavo.doctor.StubServer;
import com.privavo.doctor.food.DisplayBigImageNewActivity;
import com.valvidor.doctor.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** E-record: the four tabs show the server's record; a report image opens full screen. */
public class ErecordActivityTest extends PatientScreenTest {

    /**
     * Idling the main looper after the click lets the page switch finish before the texts are
     * read.
     */
    private static List<String> tab(Activity screen, int tab) {
        screen.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return texts(screen.findViewById(R.id.viewPager));
    }

    @Test
    public void fourTabsShowTheRecordAndAReportOpensFullScreen() throws Exception {
        ErecordActivity screen = start(ErecordActivity.class, "1");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        StubServer.waitFor("the record", () -> pager.getAdapter() != null);
        assertTrue(tab(screen, R.id.tv_baseinfo).containsAll(List.of("172CM", "76KG", "92CM", "98CM", "82KG")));
        assertTrue(tab(screen, R.id.tv_lifehabit).containsAll(List.of("快走", "5/周", "已戒烟", "偶尔")));
        assertTrue(tab(screen, R.id.tv_relative).containsAll(
                List.of("父亲2型糖尿病", "口干、乏力", "无", "高血压5年", "口服降糖药", "二甲双胍 0.5g 每日三次")));
        assertTrue(tab(screen, R.id.tv_checkreport).contains(daysAgo(5, "yyyy-MM-dd")));
        // The fourth tab maps to index 3, which shows that the tab clicks really move the pager.
        assertEquals(3, pager.getCurrentItem());

        GridView grid = (GridView) pager.findViewById(R.id.gv_check_report);
        assertEquals(2, grid.getCount());
        // The click goes to position 1, the second of the two reports, so the image URL below ends
        // in report_1b.png.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        // Robolectric does not launch a started activity by itself. The intent the screen sent is
        // fetched through StubServer.next and built with setup().
        Activity big = Robolectric.buildActivity(DisplayBigImageNewActivity.class,
                StubServer.next(screen, DisplayBigImageNewActivity.class)).setup().get();
        assertEquals(DoctorApplication.url_domain + "/media/report_1b.png", big.getIntent().getStringExtra("imageUrl"));
        big.findViewById(R.id.big_img).performClick();
        assertTrue(big.isFinishing());
    }

    @Test
    public void aPatientWithoutRecordShowsNotSet() {
        ErecordActivity screen = start(ErecordActivity.class, "7");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        StubServer.waitFor("the record", () -> pager.getAdapter() != null);
        assertEquals("未设置", ((TextView) pager.findViewById(R.id.tv_height)).getText().toString());
        assertEquals("未设置", ((TextView) pager.findViewById(R.id.tv_sport_tool)).getText().toString());
        // Patient "7" has no relative data, so opening that tab leaves "无数据" as the latest toast.
        tab(screen, R.id.tv_relative);
        assertEquals("无数据", ShadowToast.getTextOfLatestToast());
    }
}
