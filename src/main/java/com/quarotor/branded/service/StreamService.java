/*
 * Handles the live stream's play and stop commands and records the stream-playing flag on
 * BrandedApplication. After every command it republishes the notification under id 1. The URL
 * comes from the stream_url string resource, or from StationManager's saved URL when
 * Utility.isRadiopup() is true.
 */
package com.quarotor.branded.service;

import android.content.Intent;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.helper.StationManager;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.receiver.NotificationPlayerBroadcastReceiver;

/**
 * Plays the live stream: the stream URL setting, or in the radiopup flavor the URL that
 * StationManager saved for the chosen station.
 */
public class StreamService extends PlayerService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        BrandedApplication application = BrandedApplication.getContext();

        if ("com.quarotor.banana1015.ACTION_PLAYER_PLAY".equals(action)) {
            application.setCurrentPlayer(BrandedApplication.PlayerType.LISTENLIVE);
            application.setPlaying(play(Utility.isRadiopup() ? StationManager.getStreamUrl() : getString(R.string.stream_url)));
        } else if ("com.quarotor.banana1015.ACTION_PLAYER_STOP".equals(action)) {
            // Stop releases the player instead of pausing it, so the next play connects to the
            // live stream anew.
            releasePlayer();
            application.setPlaying(false);
        }

        publish(application.isPlaying(), NotificationPlayerBroadcastReceiver.class, 1, getString(R.string.app_name));
        return START_NOT_STICKY;
    }
}
