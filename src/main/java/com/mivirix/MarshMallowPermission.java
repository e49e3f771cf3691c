/*
 * Wraps ContextCompat.checkSelfPermission for the camera and external-storage-write permissions of
 * the given activity; it only checks and never asks the user.
 */
package com.mivirix;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

// Tells whether the user has granted the runtime permissions that the photo screen needs.
public class MarshMallowPermission {

    Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * The grant state is read on each call, so a grant made after construction counts, and any
     * answer other than PERMISSION_GRANTED gives false.
     */
    public boolean checkPermissionForCamera() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForExternalStorage() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
