/*
 * Captures the running Application once, when the class first loads, through a reflective call to
 * the platform's current application, and hands out its application context afterwards.
 */
package com.cyvazo.sdk.smartlook.device;

import android.app.Application;
import android.content.Context;

public final class ApplicationHolder {
    public static final String logTag = ApplicationHolder.class.getSimpleName();
    public static Application application;

    static {
        // Obtain the running application through ActivityThread.currentApplication() via reflection
        Application newApplication = null;
        try {
            newApplication = ReflectionHelper.INSTANCE.invokeStaticMethod("android.app.ActivityThread",
                    "currentApplication", Application.class);
        } catch (Exception e) {
        }
        // An exception during the lookup leaves null here, which is only logged as a warning, so
        // class loading never fails.
        application = newApplication;
        if (application == null) {
            Logger.w(logTag, "Cannot obtain application context!");
        } else {
            Logger.d(logTag, "Application context obtained");
        }
    }

    public static final Context getContext() {
        if (application == null) {
            // Fails fast when the static lookup found nothing, so callers never get a null context
            // back.
            throw new NullPointerException();
        }
        return application.getApplicationContext();
    }

    public static final ApplicationHolder INSTANCE = new ApplicationHolder();
}
