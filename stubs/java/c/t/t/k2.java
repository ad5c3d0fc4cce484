/*
 * Stand-in for a library's HTML helper (k2), not on Maven Central: HTML to styled text by
 * Html.fromHtml.
 */
package c.t.t;

import android.text.Html;
import android.text.Spanned;

public class k2 {
    public static Spanned a(String source, int flags) {
        return Html.fromHtml(source, flags);
    }
}
