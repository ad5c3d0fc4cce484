/*
 * Stand-in for androidx.fragment's Fragment, which is not on Maven Central: the platform Fragment,
 * which has the members this app calls under the same names.
 */
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
