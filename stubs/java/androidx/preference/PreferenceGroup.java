/*
 * Stand-in for androidx.preference's PreferenceGroup, which is not on Maven Central: the members
 * this app calls, on a platform preference group.
 */
package androidx.preference;

public class PreferenceGroup {
    private final android.preference.PreferenceGroup group;

    PreferenceGroup(android.preference.PreferenceGroup group) {
        this.group = group;
    }

    @SuppressWarnings("unchecked")
    public <T extends android.preference.Preference> T findPreference(CharSequence key) {
        return (T) group.findPreference(key);
    }

    /** Removes the preference with this key; false when there is none. */
    public boolean removePreferenceRecursively(CharSequence key) {
        android.preference.Preference preference = group.findPreference(key);
        return preference != null && preference.getParent().removePreference(preference);
    }
}
