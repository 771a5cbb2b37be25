/* Stand-in for the support library's AppCompatActivity (no registry here serves it): a plain
 * Activity whose support action bar is the platform's action bar. */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * No Theme.AppCompat check; the support class throws IllegalStateException for other themes.
 */
public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
