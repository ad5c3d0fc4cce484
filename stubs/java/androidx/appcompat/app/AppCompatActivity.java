/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which is not on Maven Central: a platform
 * Activity with the members this app calls, k() for the action bar and m() for up navigation.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    /** The action bar, or null when the theme has none. */
    public ActionBar k() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    /** Up navigation; the platform calls onNavigateUp for the action bar's home item. */
    public boolean m() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return m();
    }
}
