/*
 * Checks the advice screen against the stub server for two patients. Patient "1" gets all five
 * pages filled, and patient "3" keeps the placeholder texts. Both tests call loaded() first, which
 * waits until the pager has an adapter and checks that it has five pages. page() then switches to
 * one page through its tab and returns the texts read from the pager.
 */
package com.privavo.doctor.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.privavo.doctor.PatientScreenTest;
import com.privavo.doctor.StubServer;
import com.valvidor.doctor.R;

import java.util.List;

import org.junit.Test;

/** Advice: glucose and pressure targets, diet, sport and other advice on five pages. */
public class AdviseActivityTest extends PatientScreenTest {

    /**
     * Clicks the tab and idles the main looper so that the click and the page switch are done. It
     * then checks the clicked tab's text colour and returns the texts of the whole pager view.
     */
    private static List<String> page(Activity screen, int tab) {
        screen.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xff159af3, ((TextView) screen.findViewById(tab)).getCurrentTextColor());
        return texts(screen.findViewById(R.id.viewPager));
    }

    private static ViewPager loaded(Activity screen) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        // The condition is polled until the answer has reached the screen and the pager has been
        // given an adapter. The page count is only checked after that, so a slow answer cannot
        // fail it.
        StubServer.waitFor("the advice", () -> pager.getAdapter() != null);
        assertEquals(5, pager.getAdapter().getCount());
        return pager;
    }

    @Test
    public void fivePagesOfTargetsAndAdvice() {
        AdviseActivity screen = start(AdviseActivity.class, "1");
        loaded(screen);
        // containsAll ignores order, so each target value only has to appear somewhere in the
        // pager's texts.
        assertTrue(page(screen, R.id.tv_ad_glu).containsAll(List.of("6.0 mmol/L", "8.0 mmol/L", "4.4 mmol/L",
                "7.0 mmol/L", "10.0 mmol/L")));
        assertTrue(page(screen, R.id.tv_ad_pre).containsAll(List.of("90-130", "60-80", "60-100")));
        assertTrue(page(screen, R.id.tv_ad_diet).contains("控制总热量，主食定量，每餐七分饱；少吃油炸食品，多吃蔬菜。"));
        assertTrue(page(screen, R.id.tv_ad_sport).contains("每天餐后一小时快走30分钟，每周至少5天。"));
        assertTrue(page(screen, R.id.tv_ad_other).contains("按时服药，每周测两次空腹和早餐后血糖。"));
    }

    @Test
    public void aPatientWithoutAdviceKeepsTheBlanks() {
        // For patient "3" the stub server has no advice, so the target views must still show "--"
        // once the pager is set up.
        AdviseActivity screen = start(AdviseActivity.class, "3");
        ViewPager pager = loaded(screen);
        assertEquals("--", ((TextView) pager.findViewById(R.id.target_value_bsl)).getText().toString());
        assertEquals("--", ((TextView) pager.findViewById(R.id.tv_systolic)).getText().toString());
    }
}
