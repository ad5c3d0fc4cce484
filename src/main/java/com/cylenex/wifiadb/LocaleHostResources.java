package com.cylenex.wifiadb;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Drawables of the Locale host app, which plug-in screens use to look like the host.
 */
final class LocaleHostResources {
    private static final String HOST_PACKAGE = "com.twofortyfouram.locale";

    private LocaleHostResources() {
    }

    /** The host's drawable of this name, or null when the host or the drawable is missing. */
    static Drawable getDrawable(PackageManager packageManager, String name) {
        try {
            Resources resources = packageManager.getResourcesForApplication(HOST_PACKAGE);
            int id = resources.getIdentifier(name, "drawable", HOST_PACKAGE);
            return id == 0 ? null : resources.getDrawable(id, null);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
