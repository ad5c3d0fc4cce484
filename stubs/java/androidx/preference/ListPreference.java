/*
 * Stand-in for androidx.preference's ListPreference, which is not on Maven Central: the platform
 * ListPreference, which has the members this app calls under the same names.
 */
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreference extends android.preference.ListPreference {

    public ListPreference(Context context) {
        super(context);
    }

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
