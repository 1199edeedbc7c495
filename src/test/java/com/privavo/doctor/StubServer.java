package com.privavo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavo.doctor.ui.net.UserRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: talks to the stub server at the app's URL_DOMAIN as the patient's side or a test would, waits
 * for the app's requests and the screens they start, and finds a view by its text.
 */
public final class StubServer {

    private StubServer() {
    }

    /**
     * Reloads the server's start data, and gives the app the connectivity broadcast that a device delivers at once
     * (it is sticky) to the receiver DoctorApplication registers.
     */
    public static void reset() {
        post("/stub/reset");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own request, which puts bearer_token and USER in the Session; returns the code. */
    public static int login(String mobile, String password) {
        int[] code = {0};
        UserRequest.login(mobile, password, (c, msg, data) -> code[0] = c);
        waitFor("the login", () -> code[0] != 0);
        return code[0];
    }

    /** Posts form fields (name, value, name, value...) and returns the parsed answer. */
    public static JSONObject post(String path, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(DoctorApplication.url_domain + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            return new JSONObject(read(c.getInputStream()));
        } catch (Exception e) {
            throw new AssertionError("stub server " + path, e);
        }
    }

    public static JSONObject get(String path) {
        try {
            return new JSONObject(read(new URL(DoctorApplication.url_domain + path).openStream()));
        } catch (Exception e) {
            throw new AssertionError("stub server " + path, e);
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }

    /** Runs the main looper until the condition holds (background requests answer meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the screen that from starts, checks that it is expected, and returns the intent it got. */
    public static Intent next(Activity from, Class<?> expected) {
        waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The first view below v that shows exactly this text. */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
