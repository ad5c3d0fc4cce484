/*
 * Stand-in for androidx.core's ContextCompat, which is not on Maven Central: the permission check,
 * by Context.checkSelfPermission.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
