package com.privavo.doctor.patient;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privavo.doctor.StubServer;
import com.privavo.doctor.ui.MainActivity;
import com.valvidor.doctor.R;

import org.robolectric.Robolectric;

/** Test support for the patient screens: open the Patients tab, read and tap list rows. */
final class Screens {

    private Screens() {
    }

    /** The main screen as the login starts it, its Patients tab loaded. */
    static MainActivity main() {
        // The shown callers log in first, since the tab loads with the session.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.patient_list);
        StubServer.waitFor("the patient list", () -> rows(list) > 0);
        return main;
    }

    /** Number of data rows (the footer left out). */
    static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // A null adapter counts as 0. For example, 16 items with one footer give 15 rows.
        return a == null ? 0 : a.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** Row i as the list shows it. */
    static View row(ListView list, int i) {
        // A null convertView gives a fresh view bound to position i, built whether or not the row
        // is laid out.
        return list.getAdapter().getView(i, null, list);
    }

    static void tapRow(ListView list, int i) {
        // The position doubles as the row id.
        list.performItemClick(row(list, i), i, i);
    }

    /** The list's "load more" footer button. */
    static View more(ListView list) {
        // The footer is taken to be the adapter's last item.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.bt_more);
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
