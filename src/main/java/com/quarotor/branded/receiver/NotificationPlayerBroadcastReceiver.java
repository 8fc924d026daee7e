/*
 * Relays stop and play broadcasts to StreamService as matching start-service actions and logs each
 * one as a streaming player event from the lock screen; broadcasts with any other action are
 * ignored.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.StreamService;

public class NotificationPlayerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            // ContextCompat.startForegroundService uses startForegroundService on Android 8.0 and
            // later and startService below it, so the stop command is delivered even when
            // StreamService is not running.
            if (intent.getAction().equals("com.quarotor.banana1015.BROADCAST_PLAYER_STOP")) {
                Intent stopIntent = new Intent(context, StreamService.class);
                stopIntent.setAction("com.quarotor.banana1015.ACTION_PLAYER_STOP");
                ContextCompat.startForegroundService(context, stopIntent);

                // A stop is recorded under the tag "pause", not "stop".
                String tag = "pause";
                String screen = "lock screen";

                Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent(tag, screen, context);
            } else if (intent.getAction().equals("com.quarotor.banana1015.BROADCAST_PLAYER_PLAY")) {
                Intent playIntent = new Intent(context, StreamService.class);
                playIntent.setAction("com.quarotor.banana1015.ACTION_PLAYER_PLAY");
                ContextCompat.startForegroundService(context, playIntent);

                String tag = "play";
                String screen = "lock screen";

                Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent(tag, screen, context);
            }
        }
    }
}
