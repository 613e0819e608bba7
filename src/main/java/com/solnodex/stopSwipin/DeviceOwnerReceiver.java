/*
 * Declares the app's device admin receiver and builds the ComponentName that the admin request and
 * the policy manager use to name it.
 */
package com.solnodex.stopSwipin;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;

/**
 * The app's device admin (policies in res/xml/device_admin.xml), which lets it lock the screen.
 */
public class DeviceOwnerReceiver extends DeviceAdminReceiver {

    /**
     * Uses the application context, so the name is the same whichever activity asks.
     */
    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context.getApplicationContext(), DeviceOwnerReceiver.class);
    }
}
