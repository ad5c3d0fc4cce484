/*
 * Stand-in for androidx.preference's Preference, which is not on Maven Central: the platform
 * Preference with the members this app calls.
 */
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class Preference extends android.preference.Preference {

    /** Click listener. */
    public interface e {
        boolean a(Preference preference);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the summary. */
    public void a(CharSequence summary) {
        setSummary(summary);
    }

    /** Sets the click listener. */
    public void a(e listener) {
        setOnPreferenceClickListener(preference -> listener.a(this));
    }
}
