// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk, not served here): keeps the state the app
// sets (registered user, bottom padding) instead of talking to Intercom's servers.
package io.intercom.android.sdk;

import android.app.Application;

public final class Intercom {
    private static Intercom client;
    public int bottomPadding;
    public boolean userRegistered;

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom();
    }

    public static synchronized Intercom client() {
        if (client == null) throw new IllegalStateException("Intercom.initialize() was not called");
        return client;
    }

    public void setBottomPadding(int padding) {
        bottomPadding = padding;
    }

    public void registerUnidentifiedUser() {
        userRegistered = true;
    }

    public void logout() {
        userRegistered = false;
    }
}
