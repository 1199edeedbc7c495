package com.privavo.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chatuidemo.ChatManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the tests of a patient's record screens: doctor 13800000001 (patients 1–20) is logged in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PatientScreenTest {

    @Before
    public void logIn() {
        StubServer.reset();
        assertEquals(200, StubServer.login("13800000001", "123456"));
    }

    @After
    public void logOut() {
        ChatManager.getInstance().logout();
    }

    /** Starts a screen as the chat screen does: with the String extra patient_id. */
    protected static <T extends Activity> T start(Class<T> screen, String patientId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("patient_id", patientId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The day n days ago in an android DateFormat pattern. */
    protected static String daysAgo(int n, String format) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -n);
        return DateFormat.format(format, day).toString();
    }

    /** The texts of the shown TextViews under view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** A finger put down at (x0, y0), moved in steps to (x1, y1) and lifted. */
    protected static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
                    y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Like StubServer.waitFor, and lets the clock run so that animations (a pull's scroll) end. */
    protected static void waitWithClock(String what, BooleanSupplier condition) {
        StubServer.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}
