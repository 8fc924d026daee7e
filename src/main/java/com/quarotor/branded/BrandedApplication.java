package com.quarotor.branded;

import android.app.Application;
import android.support.v4.media.session.MediaSessionCompat;

import com.quarotor.branded.model.Podcast;

import io.realm.Realm;

/**
 * Holds the state that the services and receivers share: the media session, which player is
 * current, whether each player is playing, and the podcast selected for the podcast player.
 */
public class BrandedApplication extends Application {
    public enum PlayerType { LISTENLIVE, PODCASTS }

    /**
     * Set in onCreate, so getContext returns null before the application is created.
     */
    private static BrandedApplication context;

    private MediaSessionCompat mSession;
    /**
     * The live stream is current until a podcast command switches to podcasts.
     */
    private PlayerType currentPlayer = PlayerType.LISTENLIVE;
    private boolean playing;
    /**
     * Kept apart from playing, so one player's state never changes the other's flag.
     */
    private boolean podcastPlaying;
    /**
     * Only the URL is kept; getSelectedPodcast looks the podcast up anew on each call.
     */
    private String selectedPodcastURL;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static BrandedApplication getContext() {
        return context;
    }

    public MediaSessionCompat getmSession() {
        return mSession;
    }

    public void setmSession(MediaSessionCompat mSession) {
        this.mSession = mSession;
    }

    public PlayerType getCurrentPlayer() {
        return currentPlayer;
    }

    public void setCurrentPlayer(PlayerType currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    /** Whether the live stream is playing. */
    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPodcastPlaying() {
        return podcastPlaying;
    }

    public void setPodcastPlaying(boolean podcastPlaying) {
        this.podcastPlaying = podcastPlaying;
    }

    public void setSelectedPodcastURL(String selectedPodcastURL) {
        this.selectedPodcastURL = selectedPodcastURL;
    }

    /** The stored podcast whose URL was selected, or null when none is. */
    public Podcast getSelectedPodcast() {
        if (selectedPodcastURL == null) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        // The first stored podcast with that podcastURL, or null when none has it.
        Podcast podcast = realm.where(Podcast.class).equalTo("podcastURL", selectedPodcastURL).findFirst();
        realm.close();
        return podcast;
    }
}
