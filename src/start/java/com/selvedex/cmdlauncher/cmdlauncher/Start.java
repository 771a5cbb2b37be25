/*
 * Installs fake apps through Robolectric's package manager shadow, launches the home activity, and
 * then drives it through its text field as a user would. install must run before launch so that
 * the home screen's first app list includes those apps. type, enter and tap each idle the main
 * looper after acting, so later reads of the adapter, the text area or started intents see the
 * results. The start loop keeps the all-apps activity it last built, which lets a following '#N'
 * line tap one of its rows.
 */
package com.selvedex.cmdlauncher.cmdlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start. Robolectric is its host here, and this class does the host's part: it installs
 * a few apps, launches MainActivity as the launcher's home, then reads lines from standard input.
 * Each line is typed into the field, its suggestions are listed, and Enter is pressed; a line that
 * ends in #N taps suggestion N instead, and on the all-apps screen #N taps row N. What the screen
 * then shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Installs an app with one activity that answers ACTION_MAIN, as a phone has it. */
    public static ComponentName install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // System apps get FLAG_SYSTEM, which the tests use to split the .sapps output from the
        // .uapps output.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        // The activity's class name is the package name plus .MainActivity, for example
        // org.example.notes.MainActivity, which the all-apps row shows and search can match.
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        packages.addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN));
        return main;
    }

    /** Launches the home screen and lets its background task run to the end. */
    public static MainActivity launch() {
        // An executor that calls run directly makes AsyncTask background work run on the calling
        // thread, so the app list is loaded during setup rather than on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever setup and the task posted to the main looper before the activity is handed
        // back.
        ShadowLooper.idleMainLooper();
        return home;
    }

    public static AppListAdapter type(Activity home, String text) {
        AutoCompleteTextView field = home.findViewById(R.id.ACTv);
        field.setText(text);
        // Idling lets the work posted by the text change run, so the returned adapter's apps are
        // the matches for text.
        ShadowLooper.idleMainLooper();
        return (AppListAdapter) field.getAdapter();
    }

    public static void enter(Activity home) {
        View field = home.findViewById(R.id.ACTv);
        // Both halves of a key press are sent, so a key listener that acts on either down or up
        // sees Enter.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
    }

    public static void tap(Activity home, int position) {
        AutoCompleteTextView field = home.findViewById(R.id.ACTv);
        // The listener is called directly with a null parent and a null view, so it may use only
        // the position, which is also passed as the id; position is zero-based.
        field.getOnItemClickListener().onItemClick(null, null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The rows of the all-apps screen's list. */
    public static ViewGroup rows(Activity allApps) {
        // rvall's one child is the layout that holds the rows, so that layout's children are the
        // rows in adapter order.
        return (ViewGroup) ((ViewGroup) allApps.findViewById(R.id.rvall)).getChildAt(0);
    }

    /**
     * Runs until standard input ends; with no input it only installs the apps, launches, and
     * prints the prompt.
     */
    @Test
    public void start() throws Exception {
        install("com.android.settings", "Settings", true);
        install("org.example.notes", "Notes", false);
        install("org.example.camera", "Camera", false);
        MainActivity home = launch();
        // Set when a command starts the all-apps screen, and kept until a line that does not start
        // with '#'.
        Activity allApps = null;
        TextView textarea = home.findViewById(R.id.textarea);
        // The last toast already printed; toasts are compared by reference, so each new one is
        // printed once.
        Toast toast = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("Type a command or part of an app's name; end a line with #N to tap suggestion N.");
        for (String line; (line = in.readLine()) != null; ) {
            int hash = line.lastIndexOf('#');
            // For "no#1", hash is 2 and number is 1; without '#', number stays 0. Text after '#'
            // that is not an integer throws NumberFormatException and ends the run.
            int number = hash < 0 ? 0 : Integer.parseInt(line.substring(hash + 1).trim());
            // Only a line that starts with '#' taps an all-apps row, so "#2" clicks the second
            // row; getChildAt gives null for a row that does not exist, and performClick on that
            // null throws.
            if (allApps != null && hash == 0) {
                rows(allApps).getChildAt(number - 1).performClick();
                System.out.println("started: " + shadowOf(allApps).getNextStartedActivity());
                continue;
            }
            // Any other line goes back to the home screen's field.
            allApps = null;
            AppListAdapter adapter = type(home, hash < 0 ? line : line.substring(0, hash));
            for (int i = 0; i < adapter.getCount(); i++) {
                // Suggestions are numbered from 1, to match the N of #N.
                System.out.println("suggestion " + (i + 1) + ": " + adapter.getApps().get(i).getLabel());
            }
            if (hash < 0) {
                enter(home);
            } else {
                // tap takes a zero-based position, so #1 taps the first suggestion.
                tap(home, number - 1);
            }
            // Output is printed only while the text area is visible.
            if (textarea.getVisibility() == View.VISIBLE) {
                System.out.println(textarea.getText());
            }
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Drains every intent the home screen started during this line and prints each one.
            for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
                System.out.println("started: " + started);
                // Robolectric records a started activity without creating it, so the all-apps
                // screen is built here from the recorded intent itself.
                if (new ComponentName(home, AllappsActivity.class).equals(started.getComponent())) {
                    allApps = Robolectric.buildActivity(AllappsActivity.class, started).setup().get();
                    ShadowLooper.idleMainLooper();
                    for (int i = 0; i < rows(allApps).getChildCount(); i++) {
                        ViewGroup row = (ViewGroup) rows(allApps).getChildAt(i);
                        System.out.println("row " + (i + 1) + ": " + ((TextView) row.getChildAt(1)).getText()
                                + " " + ((TextView) row.getChildAt(2)).getText());
                    }
                }
            }
            // Advancing the main looper by two seconds lets delayed work, such as hiding the
            // .version output, run before the next line is read.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
    }
}
