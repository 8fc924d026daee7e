/*
 * Sends player and podcast events to Firebase Analytics. Each method packs its values into a
 * Bundle and logs it under one fixed event name, with the action under the key "action". Every
 * caller shares the single instance that getInstance returns.
 */
package com.quarotor.branded.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;

import java.util.Locale;

/** Records player events in Firebase Analytics, one event with its values as parameters. */
public class Analytics {
    public enum PodcastPlayerEvent { AUDIO_PLAYBACK, AUDIO_PAUSE }

    /**
     * Created when the class loads, so getInstance needs no locking and always hands back this
     * same object.
     */
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance(Context context) {
        return INSTANCE;
    }

    public void trackFirebaseStreamingPlayerEvent(String tag, String screen, Context context) {
        Bundle params = new Bundle();
        params.putString("action", tag);
        params.putString("screen", screen);
        FirebaseAnalytics.getInstance(context).logEvent("streaming_player", params);
    }

    public void trackFirebasePodcastEvent(String action, Podcast podcast, PodcastPlaylist playlist, Context context) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("podcast", podcast.getTitle());
        // The playlist parameter is left out of the Bundle, not set to null, when no playlist is
        // given.
        if (playlist != null) {
            params.putString("playlist", playlist.getTitle());
        }
        FirebaseAnalytics.getInstance(context).logEvent("podcast", params);
    }

    public void trackFirebasePodcastPlayerEvent(PodcastPlayerEvent event, String screen, Podcast podcast, Context context) {
        Bundle params = new Bundle();
        // Locale.ROOT keeps the lowercased name the same under every device locale, so AUDIO_PAUSE
        // is logged as audio_pause.
        params.putString("action", event.name().toLowerCase(Locale.ROOT));
        params.putString("screen", screen);
        params.putString("podcast", podcast.getTitle());
        FirebaseAnalytics.getInstance(context).logEvent("podcast_player", params);
    }
}
