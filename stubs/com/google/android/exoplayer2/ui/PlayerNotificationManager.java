// Stand-in for ExoPlayer 2's PlayerNotificationManager (com.google.android.exoplayer2.ui): posts one notification
// for the player's current item (title, text, large icon and content intent from the adapter) while the player is
// prepared, updates it as the player changes, and cancels it when the player is taken away.
package com.google.android.exoplayer2.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.exoplayer2.Player;

public class PlayerNotificationManager {
    public interface MediaDescriptionAdapter {
        String getCurrentContentTitle(Player player);

        @Nullable
        PendingIntent createCurrentContentIntent(Player player);

        @Nullable
        String getCurrentContentText(Player player);

        @Nullable
        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    public final class BitmapCallback {
        public void onBitmap(Bitmap bitmap) {
            // The bitmap is applied at once even if the item has changed meanwhile; ExoPlayer
            // drops a bitmap meant for an earlier notification.
            update(bitmap);
        }
    }

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter adapter;
    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            update(null);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            update(null);
        }
    };
    private Player player;
    private int smallIconResourceId = android.R.drawable.ic_media_play;

    public PlayerNotificationManager(Context context, String channelId, int notificationId, MediaDescriptionAdapter adapter) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.adapter = adapter;
    }

    public void setPlayer(@Nullable Player player) {
        if (this.player == player) return;
        if (this.player != null) {
            this.player.removeListener(listener);
            NotificationManagerCompat.from(context).cancel(notificationId);
        }
        this.player = player;
        if (player != null) {
            player.addListener(listener);
            update(null);
        }
    }

    public void setSmallIcon(int smallIconResourceId) {
        if (this.smallIconResourceId == smallIconResourceId) return;
        this.smallIconResourceId = smallIconResourceId;
        update(null);
    }

    private void update(@Nullable Bitmap largeIcon) {
        // A player that turns idle leaves any posted notification in place here, whereas ExoPlayer
        // cancels it.
        if (player == null || player.getPlaybackState() == Player.STATE_IDLE) return;
        Bitmap icon = largeIcon != null ? largeIcon : adapter.getCurrentLargeIcon(player, new BitmapCallback());
        // No play/pause or skip actions are added, unlike ExoPlayer's media-style notification.
        NotificationManagerCompat.from(context).notify(notificationId, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIconResourceId)
                .setContentTitle(adapter.getCurrentContentTitle(player))
                .setContentText(adapter.getCurrentContentText(player))
                .setLargeIcon(icon)
                .setContentIntent(adapter.createCurrentContentIntent(player))
                .setOngoing(player.isPlaying())
                .build());
    }
}
