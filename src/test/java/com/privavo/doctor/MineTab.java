package com.privavo.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.privavo.doctor.ui.MainActivity;
import com.valvidor.doctor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Random;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Test support for the 我 tab: logs in, shows the tab, taps its rows, plays the gallery. */
final class MineTab {

    static MainActivity open(String mobile, String pwd) {
        assertEquals(200, StubServer.login(mobile, pwd));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_mine).performClick();
        StubServer.waitFor("the 我 tab", () -> main.findViewById(R.id.mine_top) != null);
        return main;
    }

    /** Taps a row of the tab and returns the intent of the screen it starts. */
    static Intent tap(MainActivity main, int rowId) {
        main.findViewById(rowId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps an action of the SelectTextDialog showing. */
    static void chooseAction(int position) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, position, position);
    }

    /** Answers the gallery the activity opened with the file the user picks. */
    static void pick(Activity activity, File file) {
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The size of the picture the server serves at the path. */
    static String size(String path) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new URL(DoctorApplication.url_domain + path).openStream(), null, options);
        return options.outWidth + "x" + options.outHeight;
    }

    /** A JPEG of noise. */
    static File jpeg(File dir, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        File file = File.createTempFile("picked", ".jpg", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
