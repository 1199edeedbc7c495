/*
 * Exercises the food history screen against stub data, started with "1" and, in the empty case,
 * with "3". The list interleaves time-of-day headers, date labels and meal rows. The first test
 * reads the first ten texts in screen order, loads the next page once with the footer button and
 * checks the tail. The second opens the first meal in AddFoodActivity and then its image in the
 * full-screen viewer. Screens are started through start() from PatientScreenTest, and each later
 * screen is built from the intent the previous one started.
 */
package com.privavo.doctor.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.PatientScreenTest;
import com.privavo.doctor.StubServer;
import com.valvidor.doctor.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Food history: meals by date and time of day; load more; a meal opens read-only, its photo full screen. */
public class FoodsHistoryActivityTest extends PatientScreenTest {

    @Test
    public void mealsByDateAndTimeOfDayAndLoadMore() {
        FoodsHistoryActivity screen = start(FoodsHistoryActivity.class, "1");
        ListView list = (ListView) screen.findViewById(R.id.food_listview);
        StubServer.waitFor("the meals", () -> list.getAdapter().getCount() > 1);
        // Scrolling and then idling the main looper lets the list lay out the child views that
        // texts() reads.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = texts(list);
        // The date labels come from daysAgo, so the expectation matches whatever day the test
        // runs. Only today's label has the 今天 suffix.
        assertEquals(List.of("晚餐", daysAgo(0, "M月d日 今天"), "荞麦面 115克", "午餐", "米饭 89克", "早餐",
                "小米粥 63克", "午餐", daysAgo(1, "M月d日"), "清炒西兰花 126克"),
                shown.subList(0, 10));

        // the second page of days is the last: the button goes, the end row comes
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // After scrolling to the end, the last child is the footer that holds the load-more
        // button.
        View more = list.getChildAt(list.getChildCount() - 1);
        assertEquals(List.of("加载更多"), texts(more));
        more.performClick();
        // The footer view captured before the click is the one polled, so the wait ends when that
        // same view is hidden.
        StubServer.waitFor("the older meals", () -> more.getVisibility() == View.GONE);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shown = texts(list);
        // The last three texts are the final meal, a time slot with no record, and the end-of-list
        // row.
        assertEquals(List.of("全麦面包 181克", "未记录", "无更多记录"), shown.subList(shown.size() - 3, shown.size()));
    }

    @Test
    public void aMealOpensReadOnlyAndItsPhotoFullScreen() throws Exception {
        FoodsHistoryActivity screen = start(FoodsHistoryActivity.class, "1");
        ListView list = (ListView) screen.findViewById(R.id.food_listview);
        StubServer.waitFor("the meals", () -> list.getAdapter().getCount() > 1);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // fl_content of the first child opens the first meal in the list, the 荞麦面 115克 row that
        // the other test reads.
        list.getChildAt(0).findViewById(R.id.fl_content).performClick();
        Activity meal = Robolectric.buildActivity(AddFoodActivity.class,
                StubServer.next(screen, AddFoodActivity.class)).setup().get();
        EditText memo = (EditText) meal.findViewById(R.id.food_memo);
        assertEquals("荞麦面", memo.getText().toString());
        // The meal opens read-only: the memo is disabled and add_btn is gone. The checkboxes and
        // the radio button still show the saved meal's values.
        assertFalse(memo.isEnabled());
        assertEquals("115", ((EditText) meal.findViewById(R.id.food_dosage)).getText().toString());
        assertTrue(((CheckBox) meal.findViewById(R.id.food_class_cb_2)).isChecked());
        assertFalse(((CheckBox) meal.findViewById(R.id.food_class_cb_3)).isChecked());
        assertTrue(((RadioButton) meal.findViewById(R.id.food_class_et_5)).isChecked());
        assertEquals(View.GONE, meal.findViewById(R.id.add_btn).getVisibility());

        meal.findViewById(R.id.food_image).performClick();
        Activity big = Robolectric.buildActivity(DisplayBigImageNewActivity.class,
                StubServer.next(meal, DisplayBigImageNewActivity.class)).setup().get();
        // The viewer receives the photo as an absolute URL built from url_domain.
        assertEquals(DoctorApplication.url_domain + "/media/meal_03.png", big.getIntent().getStringExtra("imageUrl"));
    }

    @Test
    public void aPatientWithoutMealsSeesTheEmptyView() {
        FoodsHistoryActivity screen = start(FoodsHistoryActivity.class, "3");
        // With no meals, fl_nodata is shown and the list is hidden, rather than left empty.
        StubServer.waitFor("the answer", () -> screen.findViewById(R.id.fl_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.food_listview).getVisibility());
    }
}
