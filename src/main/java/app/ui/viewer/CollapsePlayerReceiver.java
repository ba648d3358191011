/*
 * Handles a broadcast by binding a new MiniPlayer to the player views that MainActivity exposes.
 */
package app.ui.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.savefromNew.activity.MainActivity;

import app.analytics.MiniPlayer;

/**
 * The player was swiped down: it goes on in the host's collapsed mini player.
 */
public class CollapsePlayerReceiver extends BroadcastReceiver {
    /**
     * Holds the activity whose views receive the mini player.
     */
    private final MainActivity activity;

    public CollapsePlayerReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Takes the tab from the intent's "calling_tab_index" extra and falls back to the
        // activity's selectedTab when the extra is missing.
        new MiniPlayer().bindPlayer(activity, activity.playerItemTime, activity.pauseButton, activity.resumeButton,
                activity.playerItemName, activity.playerItemDuration, activity.collapsedPlayerLayout,
                intent.getIntExtra("calling_tab_index", activity.selectedTab));
    }
}
