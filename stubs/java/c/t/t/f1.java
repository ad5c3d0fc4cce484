/*
 * Stand-in for a library's permission check (f1), not on Maven Central: Context.checkSelfPermission.
 */
package c.t.t;

import android.content.Context;

public class f1 {
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
