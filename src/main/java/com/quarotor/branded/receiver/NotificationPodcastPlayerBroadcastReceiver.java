/*
 * Relays stop and play broadcasts to PodcastService and records each one as two analytics events,
 * but only while the application object reports a selected podcast. The selected podcast is read
 * from BrandedApplication rather than from the intent, so the same broadcast does nothing when no
 * podcast is selected.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.PodcastService;

public class NotificationPodcastPlayerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            if (intent.getAction().equals("com.quarotor.banana1015.BROADCAST_PLAYER_STOP")) {
                // With no selected podcast the broadcast is dropped entirely: no service command
                // and no analytics.
                if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                    Intent stopIntent = new Intent(context, PodcastService.class);
                    stopIntent.setAction("com.quarotor.banana1015.ACTION_PLAYER_STOP");
                    ContextCompat.startForegroundService(context, stopIntent);

                    // Each press logs two events: a generic podcast event with the "pause" tag and
                    // a null third argument, then a player event carrying the AUDIO_PAUSE enum and
                    // the lock screen label.
                    Analytics.getInstance(context).trackFirebasePodcastEvent("pause", BrandedApplication.getContext().getSelectedPodcast(), null, context);

                    Analytics.PodcastPlayerEvent action = Analytics.PodcastPlayerEvent.AUDIO_PAUSE;
                    String screen = "lock screen";

                    Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(action, screen, BrandedApplication.getContext().getSelectedPodcast(), context);
                }
            } else if (intent.getAction().equals("com.quarotor.banana1015.BROADCAST_PLAYER_PLAY")) {
                if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                    Intent playIntent = new Intent(context, PodcastService.class);
                    playIntent.setAction("com.quarotor.banana1015.ACTION_PLAYER_PLAY");
                    ContextCompat.startForegroundService(context, playIntent);

                    Analytics.getInstance(context).trackFirebasePodcastEvent("play", BrandedApplication.getContext().getSelectedPodcast(), null, context);

                    // A play press maps to AUDIO_PLAYBACK, mirroring AUDIO_PAUSE in the stop
                    // branch.
                    Analytics.PodcastPlayerEvent action = Analytics.PodcastPlayerEvent.AUDIO_PLAYBACK;
                    String screen = "lock screen";

                    Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(action, screen, BrandedApplication.getContext().getSelectedPodcast(), context);
                }
            }
        }
    }
}
