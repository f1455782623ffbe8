/*
 * Shadows ContentResolver.registerContentObserver so that registering for an authority the package
 * manager can't resolve throws SecurityException, with the settings authority as the only
 * exception. GameRun.installProvider makes an authority resolvable, so this check lets the app
 * observe it.
 */
package com.obterex.example;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * As Android 8 and later do, refuses an observer for an authority no installed provider serves
 * (Robolectric alone accepts it). Set for every run in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class DeviceContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void registerContentObserver(Uri uri, boolean notifyForDescendents, ContentObserver observer) {
        // the system's own settings provider serves every device (ListView observes it through DeviceConfig)
        if (!"settings".equals(uri.getAuthority()) && RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider(uri.getAuthority(), 0) == null) {
            // The exception is thrown inside registerContentObserver, so the code under test meets
            // it at the same call it would on a device.
            throw new SecurityException("Failed to find provider " + uri.getAuthority());
        }
        // Only an authority that resolves, or settings, reaches Robolectric's own registration.
        super.registerContentObserver(uri, notifyForDescendents, observer);
    }
}
