// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, not served here): keeps the events it is given instead
// of sending them to Adjust's servers.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }
}
