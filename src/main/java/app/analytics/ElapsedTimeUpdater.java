/*
 * Ticks once a second for the collapsed player: adds 1000 ms to the MiniPlayer's counter and shows
 * the player's own current position. It posts a fresh copy of itself only while
 * collapsed_players_timer_is_running is true, so clearing that flag ends the chain.
 */
package app.analytics;


import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.TextView;

import com.example.savefromNew.App;

public class ElapsedTimeUpdater implements Runnable {

    public final MiniPlayer miniPlayer;
    public final TextView timerView;
    public final Context context;

    public ElapsedTimeUpdater(MiniPlayer miniPlayer, TextView timerView, Context context) {
        this.miniPlayer = miniPlayer;
        this.timerView = timerView;
        this.context = context;
    }

    @Override
    public void run() {
        miniPlayer.positionMillis += 1000L;

        // Either null check skips only the text update; the next tick is still scheduled.
        if (timerView != null)
            if (App.fileStore.playbackQueue() != null)
                timerView.setText(miniPlayer.formatTime(App.fileStore.playbackQueue().getCurrentPosition()));

        SharedPreferences prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        if (prefs.getBoolean("collapsed_players_timer_is_running", false))
            new Handler().postDelayed(new ElapsedTimeUpdater(miniPlayer, timerView, context), 1000);
    }
}
