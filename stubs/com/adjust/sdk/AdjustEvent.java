// Stand-in for the Adjust SDK's AdjustEvent (com.adjust.sdk:adjust-android, not served here).
package com.adjust.sdk;

public class AdjustEvent {
    public final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
