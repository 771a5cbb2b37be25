/*
 * Each test installs Settings as a system app plus Notes and Camera, launches the home screen, and
 * then works it through Start's helpers, either by typing a command or name and pressing Enter, or
 * by tapping a suggestion. Results are read from the text area, from the intents Robolectric
 * recorded, from toasts, or from the shadows of the system services a command touches. run returns
 * the text area's text only while it is visible, so null means the command showed nothing.
 * Commands that go through su are checked by polling the log file that SU_LOG names.
 */
package com.selvedex.cmdlauncher.cmdlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs, each started as a user starts it: text typed into the field, Enter. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ComponentName notes;
    private ComponentName camera;
    private MainActivity home;

    /**
     * Apps are installed before launch so that the home screen's first app list includes them.
     */
    @Before
    public void launch() {
        Start.install("com.android.settings", "Settings", true);
        notes = Start.install("org.example.notes", "Notes", false);
        camera = Start.install("org.example.camera", "Camera", false);
        home = Start.launch();
    }

    /**
     * Copies each suggestion's label to a string, keeping adapter order; a null label throws.
     */
    private static List<String> labels(AppListAdapter adapter) {
        List<String> labels = new ArrayList<>();
        for (AppInfo app : adapter.getApps()) {
            labels.add(app.getLabel().toString());
        }
        return labels;
    }

    private String run(String command) {
        Start.type(home, command);
        Start.enter(home);
        TextView textarea = home.findViewById(R.id.textarea);
        return textarea.getVisibility() == View.VISIBLE ? textarea.getText().toString() : null;
    }

    /**
     * Returns the next recorded started intent, or null once all of them have been read.
     */
    private Intent started() {
        return shadowOf(home).getNextStartedActivity();
    }

    /** su is not waited for, so its log is read again until it ends with the line, for up to ten seconds. */
    private boolean suLogEndsWith(String line) throws Exception {
        // If SU_LOG is not set, Paths.get receives null and throws NullPointerException.
        Path log = Paths.get(System.getenv("SU_LOG"));
        for (int i = 0; i < 100 && !(Files.exists(log) && Files.readString(log).endsWith(line)); i++) {
            Thread.sleep(100);
        }
        // If the log never appeared, this read throws NoSuchFileException instead of returning
        // false.
        return Files.readString(log).endsWith(line);
    }

    @Test
    public void opensAsHomeWithAppsAdAndKeyboardHiddenOnTouch() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Resolving a HOME intent shows that MainActivity is declared as a home screen.
        assertEquals(MainActivity.class.getName(),
                context.getPackageManager().resolveActivity(homeIntent, 0).activityInfo.name);
        // Empty text is expected to list all three installed apps.
        List<String> labels = labels(Start.type(home, ""));
        assertTrue(labels.contains("Settings") && labels.contains("Notes") && labels.contains("Camera"));
        assertTrue(((ViewGroup) home.findViewById(R.id.adcontainer)).getChildAt(0) instanceof AdView);

        View field = home.findViewById(R.id.ACTv);
        // The field is given focus so that the soft keyboard is shown for it.
        shadowOf(home).setCurrentFocus(field);
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(field, 0);
        View lay = home.findViewById(R.id.lay);
        // A touch at x 1, one pixel above the bottom edge of lay, must hide the keyboard.
        lay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, lay.getHeight() - 1, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void searchMatchesLabelOrActivityNameInAnyCaseAndNothingForDot() {
        // CAM matches the label Camera regardless of case. Example.NOTES matches within
        // org.example.notes.MainActivity. .no gives nothing, though without the dot it would match
        // Notes.
        assertEquals(List.of("Camera"), labels(Start.type(home, "CAM")));
        assertEquals(List.of("Notes"), labels(Start.type(home, "Example.NOTES")));
        assertEquals(List.of(), labels(Start.type(home, ".no")));
    }

    @Test
    public void tappingSuggestionStartsItsActivityInOwnTaskOrToastsWhenItCannot() {
        Start.type(home, "no");
        Start.tap(home, 0);
        Intent intent = started();
        assertEquals(notes, intent.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, intent.getFlags());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves. Camera is removed after launch, so its suggestion remains but cannot
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(context.getPackageManager()).removePackage(camera.getPackageName());
        Start.type(home, "cam");
        Start.tap(home, 0);
        assertEquals("Can't start this activity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enterStartsFirstSuggestionOrFailsWithNone() {
        // A partial name followed by Enter starts the first suggestion and shows no text.
        assertNull(run("camer"));
        assertEquals(camera, started().getComponent());
        // No match shows the failure text and starts nothing.
        assertEquals("Command Failed!", run("nothing like it"));
        assertNull(started());
    }

    @Test
    public void refreshListsEachAppOnceWithNewOne() {
        Start.install("org.example.clock", "Clock", false);
        run(".refresh");
        List<String> labels = labels(Start.type(home, ""));
        // Comparing the size with the distinct count shows that .refresh added no duplicates.
        assertEquals(labels.size(), labels.stream().distinct().count());
        assertTrue(labels.contains("Clock"));
    }

    @Test
    public void allOpensAllAppsScreen() {
        run(".all");
        assertEquals(new ComponentName(home, AllappsActivity.class), started().getComponent());
    }

    @Test
    public void versionShowsForTwoSeconds() {
        assertEquals("1.0.3", run(".version"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, home.findViewById(R.id.textarea).getVisibility());
    }

    @Test
    public void killallKillsUserAppsButNotSystemOnesNorItself() {
        Start.install("org.example.zsystem", "System", true);
        assertEquals("Background Processes Killed", run(".killall"));
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Robolectric's ActivityManager shadow keeps only the last package given to
        // killBackgroundProcesses, so this checks the last one killed, not the whole set.
        assertEquals(camera.getPackageName(), shadowOf(manager).getBackgroundPackage());
    }

    @Test
    public void wifiOnAndOff() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        run(".wifioff");
        assertFalse(wifi.isWifiEnabled());
        run(".wifion");
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void airplaneSetsAirplaneMode() {
        run(".airplane");
        // Airplane mode on is stored as the string 1 in global settings.
        assertEquals("1", Settings.Global.getString(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON));
    }

    @Test
    public void wallpaperOnAndOff() {
        View lay = home.findViewById(R.id.lay);
        run(".wpon");
        assertEquals(WallpaperManager.getInstance(context).getDrawable(), lay.getBackground());
        run(".wpoff");
        // The cast throws if .wpoff left a background that is not a ColorDrawable.
        assertEquals(Color.BLACK, ((ColorDrawable) lay.getBackground()).getColor());
    }

    @Test
    public void cleardefClearsPreferredActivities() {
        PackageManager packages = context.getPackageManager();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        ComponentName launcher = new ComponentName(home, MainActivity.class);
        // A preferred home activity is registered first, so the empty result shows that .cleardef
        // removed it.
        packages.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, new ComponentName[] {launcher}, launcher);
        run(".cleardef");
        List<ComponentName> preferred = new ArrayList<>();
        packages.getPreferredActivities(new ArrayList<>(), preferred, home.getPackageName());
        assertEquals(List.of(), preferred);
    }

    @Test
    public void rebootAndMobileDataAskSu() throws Exception {
        // Each pair is a command and the su argument it must produce; for example, .dataoff should
        // log -c svc data disable.
        for (String[] command : new String[][] {{".reboot", "reboot"}, {".dataoff", "svc data disable"}, {".dataon", "svc data enable"}}) {
            run(command[0]);
            assertTrue(suLogEndsWith("-c " + command[1] + "\n"));
        }
    }

    @Test
    public void helpUptimeAppListsAndCall() {
        assertTrue(run(".help").contains(".uptime"));
        // 3723 seconds is 1 hour, 2 minutes and 3 seconds, so the .uptime output must end in
        // 1:02:03.
        ShadowLooper.idleMainLooper(3723, TimeUnit.SECONDS);
        assertTrue(run(".uptime").endsWith("1:02:03"));
        String system = run(".sapps");
        // Settings carries FLAG_SYSTEM and Notes does not, so Settings belongs in .sapps and Notes
        // in .uapps.
        assertTrue(system.contains("Settings") && !system.contains("Notes"));
        String user = run(".uapps");
        assertTrue(user.contains("Notes") && !user.contains("Settings"));
        run(".call");
        assertEquals(Intent.ACTION_DIAL, started().getAction());
    }

    @Test
    public void backKeepsHomeOpen() {
        home.onBackPressed();
        // Pressing back on the home screen must not finish it.
        assertFalse(home.isFinishing());
    }
}
