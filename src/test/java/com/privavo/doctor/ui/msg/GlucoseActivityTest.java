/*
 * Tests the week view of GlucoseActivity for patient "1". Screen is a Canvas that GlucoseDataView
 * draws into, so the tests check what was drawn rather than pixels. It records every drawn text
 * and the colour of the first circle in each of the seven day columns. reload runs an action and
 * waits until the view's ugd object has been replaced; it is used for the swipe and for the today
 * button. The tests also read the view's startTime and selectedDate and the screen's endTime
 * directly, and compare them as yyyy-MM-dd strings.
 */
package com.privavo.doctor.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.privavo.doctor.PatientScreenTest;
import com.privavo.doctor.StubServer;
import com.privavo.doctor.ui.models.UserGlucoseDate;
import com.privavo.doctor.ui.widget.GlucoseDataView;
import com.valvidor.doctor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Glucose week: days coloured by level, the chosen day's readings by time period; tap, swipe, today. */
public class GlucoseActivityTest extends PatientScreenTest {

    /**
     * These are the circle colours that the assertions expect for a day's readings.
     */
    private static final int GREEN = 0xFF61AC00, ORANGE = 0xFFFFB60A;

    /** What the view draws: its texts, and the colour of the first circle of each day column. */
    static class Screen extends Canvas {
        final List<String> texts = new ArrayList<>();
        /**
         * The key is the day column, 0 to 6, and the value is the colour of the first circle drawn
         * in it.
         */
        final Map<Integer, Integer> days = new HashMap<>();
        final float width;

        Screen(View view) {
            // The view must already be laid out. Bitmap.createBitmap throws on a zero width or
            // height.
            super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            width = view.getWidth();
            view.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // The column is cx * 7 / width, truncated. With a width of 700 and cx = 350 that gives
            // 3, which is Wednesday. putIfAbsent keeps only the first circle drawn in each column.
            days.putIfAbsent((int) (cx * 7 / width), paint.getColor());
        }
    }

    private static String day(Calendar c, int plus) {
        // The calendar is cloned, so adding days does not change the caller's Calendar, such as
        // view.startTime.
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DATE, plus);
        return new SimpleDateFormat("yyyy-MM-dd").format(d.getTime());
    }

    private static void reload(GlucoseDataView view, Runnable action) {
        // The check compares references, so any new UserGlucoseDate counts as a reload, even one
        // equal to the old one.
        UserGlucoseDate before = view.ugd;
        action.run();
        StubServer.waitFor("the week's readings", () -> view.ugd != before);
    }

    private static void swipeToPreviousWeek(GlucoseDataView view) {
        new Screen(view); // drawn before the finger comes
        // The drag runs 200 px to the right at the height of the circle row, from x 20 to x 220.
        // The test expects it to load the previous week.
        reload(view, () -> drag(view, 20, view.getWidth() / 8f, 220, view.getWidth() / 8f + 1));
    }

    @Test
    public void weekColoursDaysAndShowsTheChosenDaysReadings() {
        GlucoseActivity screen = start(GlucoseActivity.class, "1");
        GlucoseDataView view = (GlucoseDataView) screen.findViewById(R.id.glucose_data);
        StubServer.waitFor("the week's readings", () -> view.ugd != null);
        // the first week asked for runs from Sunday to Saturday
        assertEquals(day(view.startTime, 6), day(screen.endTime, 0));
        assertEquals(Calendar.SATURDAY, screen.endTime.get(Calendar.DAY_OF_WEEK));
        // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives the column of a week that starts
        // on Sunday. Wednesday, which is 4, becomes column 3.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        Screen shown = new Screen(view);
        assertEquals(GREEN, (int) shown.days.get(today));
        assertTrue(shown.texts.containsAll(Arrays.asList("空　腹", "5.8", "早餐后", "7.0", "睡　前", "7.6")));

        swipeToPreviousWeek(view);
        assertEquals(7, view.ugd.ugs.size());
        shown = new Screen(view);
        assertEquals(7, shown.days.size());
        assertEquals(ORANGE, (int) shown.days.get(today)); // 8.3 and 9.8 a week ago
        assertTrue(shown.texts.containsAll(Arrays.asList("8.3", "9.8")));

        // a tap on the left half of Wednesday's circle chooses Wednesday
        float x = view.getWidth() * 3 / 7f + 2, y = view.getWidth() / 8f;
        drag(view, x, y, x, y);
        assertEquals(day(view.startTime, 3), day(view.selectedDate, 0));
        String wednesday = new SimpleDateFormat("yyyy年M月dd日 E").format(view.selectedDate.getTime());
        assertTrue(new Screen(view).texts.contains(wednesday));

        // The second child of the view's parent is the control that the test expects to bring back
        // today's week and select today.
        reload(view, () -> ((ViewGroup) view.getParent()).getChildAt(1).performClick());
        assertEquals(day(Calendar.getInstance(), 0), day(view.selectedDate, 0));
        assertEquals(day(view.startTime, 6), day(screen.endTime, 0));
        assertTrue(new Screen(view).texts.containsAll(Arrays.asList("5.8", "7.0", "7.6")));
    }

    @Test
    public void weeksSwipedIntoLastYearEndSixDaysAfterTheirSunday() {
        GlucoseActivity screen = start(GlucoseActivity.class, "1");
        GlucoseDataView view = (GlucoseDataView) screen.findViewById(R.id.glucose_data);
        StubServer.waitFor("the week's readings", () -> view.ugd != null);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // How many swipes this takes depends on today's date. Each week is checked until endTime
        // falls in the previous year, which covers the week that crosses New Year.
        do {
            swipeToPreviousWeek(view);
            assertEquals(day(view.startTime, 6), day(screen.endTime, 0));
        } while (screen.endTime.get(Calendar.YEAR) == year);
        reload(view, () -> ((ViewGroup) view.getParent()).getChildAt(1).performClick());
        assertEquals(day(view.startTime, 6), day(screen.endTime, 0));
    }
}
