/*
 * Stand-in for androidx.appcompat's ActionBar, which is not on Maven Central: the members this
 * app calls, handed on to the platform action bar.
 */
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Sets the up indicator. */
    public void b(int resId) {
        actionBar.setHomeAsUpIndicator(resId);
    }

    /** Sets the icon. */
    public void c(int resId) {
        actionBar.setIcon(resId);
    }

    /** Shows home as up. */
    public void d(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Shows the home icon. */
    public void e(boolean showHome) {
        actionBar.setDisplayShowHomeEnabled(showHome);
    }
}
