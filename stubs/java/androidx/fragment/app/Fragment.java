/*
 * Stand-in for androidx.fragment's Fragment, which is not on Maven Central. Its only subclass here
 * is the preference fragment, so it is the platform PreferenceFragment, with the members this app
 * calls and its lifecycle calls handed on under their obfuscated names.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;

public class Fragment extends PreferenceFragment {

    /** The context: the activity this fragment is in. */
    public Context m() {
        return getActivity();
    }

    /** The activity this fragment is in. */
    public Activity f() {
        return getActivity();
    }

    /** A string resource. */
    public String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** Whether to show the rationale for a permission. */
    public boolean b(String permission) {
        return shouldShowRequestPermissionRationale(permission);
    }

    /** Requests permissions. */
    public void a(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    /** On resume. */
    public void T() {
    }

    /** On start. */
    public void U() {
    }

    /** On stop. */
    public void V() {
    }

    /** On activity result. */
    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** On request permissions result. */
    public void a(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onResume() {
        super.onResume();
        T();
    }

    @Override
    public void onStart() {
        super.onStart();
        U();
    }

    @Override
    public void onStop() {
        V();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        a(requestCode, permissions, grantResults);
    }
}
