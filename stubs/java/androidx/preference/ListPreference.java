/*
 * Stand-in for androidx.preference's ListPreference, which is not on Maven Central: the platform
 * ListPreference, whose value is stored and read through c(String) and b(String) so that a
 * subclass can store it in another form.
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

    /** Stores the value. */
    protected boolean c(String value) {
        return super.persistString(value);
    }

    /** Reads the stored value. */
    protected String b(String defaultReturnValue) {
        return super.getPersistedString(defaultReturnValue);
    }

    /** Stores a long. */
    protected boolean b(long value) {
        return persistLong(value);
    }

    /** Reads a stored long. */
    protected long a(long defaultReturnValue) {
        return getPersistedLong(defaultReturnValue);
    }

    /** The entry of the current value. */
    public CharSequence P() {
        return getEntry();
    }

    /** Sets the summary. */
    public void a(CharSequence summary) {
        setSummary(summary);
    }

    /** Sets the value. */
    public void e(String value) {
        setValue(value);
    }

    @Override
    protected boolean persistString(String value) {
        return c(value);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        return b(defaultReturnValue);
    }
}
