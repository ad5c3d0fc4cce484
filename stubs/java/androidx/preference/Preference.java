/*
 * Stand-in for androidx.preference's Preference, which is not on Maven Central: the platform
 * Preference, which has the members this app calls under the same names.
 */
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class Preference extends android.preference.Preference {

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
