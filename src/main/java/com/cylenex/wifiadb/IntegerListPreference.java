/*
 * A list preference that stores its selected entry value as a long instead of a string, converting
 * on each write and read.
 */
package com.cylenex.wifiadb;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class IntegerListPreference extends ListPreference {
    public IntegerListPreference(Context context) {
        super(context);
    }

    public IntegerListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String newValue) {
        // A non-numeric entry value makes Long.valueOf throw NumberFormatException.
        return persistLong(Long.valueOf(newValue).longValue());
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // With nothing stored, this yields "-1" whatever default is passed in.
        return String.valueOf(getPersistedLong(-1L));
    }
}
