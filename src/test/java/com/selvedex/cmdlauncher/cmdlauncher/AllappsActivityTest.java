/*
 * Opens the all-apps screen the way a user does, by running .all on the home screen. It then
 * checks the screen's layout, the Notes row, and the intent that tapping that row starts. Start's
 * helpers do the installing, the typing and the row lookup.
 */
package com.selvedex.cmdlauncher.cmdlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The all-apps screen, opened by .all on the home screen: its rows, and a tapped row's start. */
@RunWith(RobolectricTestRunner.class)
public class AllappsActivityTest {

    @Test
    public void listsEveryAppActivityAndStartsTheTappedOne() {
        ComponentName notes = Start.install("org.example.notes", "Notes", false);
        MainActivity home = Start.launch();
        Start.type(home, ".all");
        Start.enter(home);
        // Robolectric only records the start caused by .all, so the screen is built from that
        // recorded intent.
        Intent all = shadowOf(home).getNextStartedActivity();
        AllappsActivity allApps = Robolectric.buildActivity(AllappsActivity.class, all).setup().get();
        ShadowLooper.idleMainLooper();

        assertFalse(allApps.getActionBar().isShowing());
        assertTrue(((ViewGroup) allApps.findViewById(R.id.ad2container)).getChildAt(0) instanceof AdView);
        ViewGroup rows = Start.rows(allApps);
        assertEquals(2, rows.getChildCount());
        // Rows are searched by label because their order is not asserted; if no row is Notes, row
        // stays null and the lookups below throw.
        ViewGroup row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.txtlabel)).getText().toString().equals("Notes")) {
                row = (ViewGroup) rows.getChildAt(i);
            }
        }
        // txtnama holds the activity's class name, here org.example.notes.MainActivity.
        assertEquals(notes.getClassName(), ((TextView) row.findViewById(R.id.txtnama)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());

        row.performClick();
        Intent started = shadowOf(allApps).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals(notes, started.getComponent());
        // The flags must equal exactly these two, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
    }
}
