// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk, not served here): keeps the state the app
// sets (registered user, bottom padding, messenger shown) instead of talking to Intercom's servers.
package io.intercom.android.sdk;

public final class Intercom {
    private static Intercom client;
    public int bottomPadding;
    public boolean userRegistered;
    public boolean messengerShown;

    public static synchronized Intercom client() {
        if (client == null) client = new Intercom();
        return client;
    }

    public void setBottomPadding(int padding) {
        bottomPadding = padding;
    }

    public void registerUnidentifiedUser() {
        userRegistered = true;
    }

    public void displayMessenger() {
        messengerShown = true;
    }

    public void logout() {
        userRegistered = false;
    }
}
