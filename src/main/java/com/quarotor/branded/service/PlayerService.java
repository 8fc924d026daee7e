/*
 * Base for the stream and podcast players. Each subclass owns at most one MediaPlayer at a time:
 * play creates it, and releasePlayer or onDestroy frees it. After handling a command, a subclass
 * calls publish. publish updates the session's playback state and shows the player as a foreground
 * notification whose single action goes to the given receiver.
 */
package com.quarotor.branded.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.quarotor.branded.R;

import java.io.IOException;

/**
 * What the two players share: a MediaPlayer, and the session state and foreground notification
 * they publish, whose one action sends stop or play to the player's receiver.
 */
abstract class PlayerService extends AndroidAutoService {
    private static final String CHANNEL_ID = "player";

    protected MediaPlayer mediaPlayer;

    /** Starts the URL from its beginning once prepared; false when it can't be played. */
    protected boolean play(String url) {
        // Frees any earlier player first, so a service never holds two at once.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            // Playback starts only when the asynchronous prepare finishes, so a true result means
            // loading began, not that sound is playing.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A URL that can't be loaded leaves mediaPlayer null again, which the subclasses treat
            // as having no current player.
            releasePlayer();
            return false;
        }
    }

    protected void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    protected void publish(boolean playing, Class<?> receiver, int notificationId, String title) {
        toggleMediaPlaybackState(playing);

        // Creating a channel that already exists makes no second one, so this can run on every
        // publish.
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(getString(R.string.player_channel))
                        .build());
        // The action offers the opposite of the current state: stop while playing, play otherwise.
        Intent intent = new Intent(this, receiver).setAction(playing
                ? "com.quarotor.banana1015.BROADCAST_PLAYER_STOP"
                : "com.quarotor.banana1015.BROADCAST_PLAYER_PLAY");
        // The notification id doubles as request code, so the stream (1) and podcast (2) intents
        // stay apart; FLAG_UPDATE_CURRENT puts the new action into an existing one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        startForeground(notificationId, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .addAction(0, getString(playing ? R.string.action_stop : R.string.action_play), pendingIntent)
                .build());
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
