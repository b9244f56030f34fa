/*
 * Asks for write access to external storage when it has not been granted, and shows a rationale
 * dialog only when the request reports RationalNeeded.
 */
package com.calvalix.componentslibrary.permissions;

import android.Manifest;
import android.app.Activity;
import android.view.View;

public class PermissionRequester {

    /**
     * The root view is ignored; this overload only forwards to the activity version.
     */
    public static void request(Activity act, View root) {
        request(act);
    }
    public static void request(Activity act) {
        PermissionHelper helper = PermissionHelper.INSTANCE;
        String needed = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        if (!helper.isGranted(act, needed)) {
            switch (helper.requestPermission(act, needed)) {
                case RationalNeeded:
                    helper.showRequestDialog(act, needed);
            }
        }
    }


}
