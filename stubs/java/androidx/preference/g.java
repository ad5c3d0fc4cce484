/*
 * Stand-in for androidx.preference's PreferenceFragmentCompat (g), which is not on Maven Central:
 * the platform preference fragment, with a(Bundle, String) called to create the preferences.
 */
package androidx.preference;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class g extends Fragment {

    /** Creates the preferences. */
    public abstract void a(Bundle savedInstanceState, String rootKey);

    /** Adds the preferences of an XML resource. */
    public void e(int preferencesResId) {
        addPreferencesFromResource(preferencesResId);
    }

    /** The preference screen. */
    public PreferenceGroup n0() {
        return new PreferenceGroup(getPreferenceScreen());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState, null);
    }
}
