/*
 * Handles the podcast player's commands for the podcast selected on BrandedApplication and records
 * the podcast-playing flag there. After every command, even an unknown one, it marks podcasts as
 * the current player and republishes the notification. A remote play restarts the podcast from its
 * beginning. Play resumes a paused player, or starts afresh when there is none. Stop pauses and
 * keeps the position, and backward and forward seek 30 seconds. The static methods build the
 * playlist and podcast levels of the browse tree.
 */
package com.quarotor.branded.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

/**
 * Plays the podcast selected on BrandedApplication: from its start, resumed, paused, or moved 30
 * seconds back or forward. Also builds the podcasts' part of the Android Auto browse tree.
 */
public class PodcastService extends PlayerService {
    private static final int JUMP_MILLISECONDS = 30000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as no action, so only the state is republished.
        String action = intent != null ? intent.getAction() : null;
        BrandedApplication application = BrandedApplication.getContext();
        Podcast podcast = application.getSelectedPodcast();

        if ("com.quarotor.banana1015.ACTION_PLAYER_PLAY_REMOTE".equals(action)
                || ("com.quarotor.banana1015.ACTION_PLAYER_PLAY".equals(action) && mediaPlayer == null)) {
            // The flag takes play's result, so a URL that fails to load leaves the podcast marked
            // as not playing.
            application.setPodcastPlaying(play(podcast.getPodcastURL()));
        } else if ("com.quarotor.banana1015.ACTION_PLAYER_PLAY".equals(action)) {
            mediaPlayer.start();
            application.setPodcastPlaying(true);
        } else if ("com.quarotor.banana1015.ACTION_PLAYER_STOP".equals(action)) {
            if (mediaPlayer != null) {
                // Pausing rather than releasing keeps the position for a later play to resume.
                mediaPlayer.pause();
            }
            application.setPodcastPlaying(false);
        } else if ("com.quarotor.banana1015.ACTION_PLAYER_BACKWARD".equals(action)) {
            seekBy(-JUMP_MILLISECONDS);
        } else if ("com.quarotor.banana1015.ACTION_PLAYER_FORWARD".equals(action)) {
            seekBy(JUMP_MILLISECONDS);
        }

        application.setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        publish(application.isPodcastPlaying(), NotificationPodcastPlayerBroadcastReceiver.class, 2, podcast != null ? podcast.getTitle() : null);
        return START_NOT_STICKY;
    }

    private void seekBy(int milliseconds) {
        if (mediaPlayer != null) {
            int position = mediaPlayer.getCurrentPosition() + milliseconds;
            // The target is clamped to 0..duration. At 10 s, a jump back gives -20 s and seeks to
            // 0; at 590 s of a 600 s podcast, a jump forward gives 620 s and seeks to 600 s.
            mediaPlayer.seekTo(Math.max(0, Math.min(position, mediaPlayer.getDuration())));
        }
    }

    /** One browsable item per playlist, in the order given. */
    public static void generateAndroidAutoPlaylistItems(Result<List<MediaBrowserCompat.MediaItem>> result, Realm realm, RealmResults<PodcastPlaylist> playlists, List<MediaBrowserCompat.MediaItem> mediaItems, Context context) {
        for (PodcastPlaylist playlist : playlists) {
            mediaItems.add(Utility.mediaItem(playlist.getId(), playlist.getTitle(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }
        // The caller's Realm is closed only after the loop has read the playlists, and must not be
        // used after this call.
        realm.close();

        result.sendResult(mediaItems);
    }

    /** The podcasts of the playlist whose id is parentId, playable by podcastId. */
    public static void generateAndroidAutoPodcastItems(Result<List<MediaBrowserCompat.MediaItem>> result, Realm realm, String parentId, List<MediaBrowserCompat.MediaItem> mediaItems, Context context) {
        // Media ids are podcast ids, and parentId is a playlist id taken from a playlist item; an
        // id that matches no playlist gives an empty list.
        for (Podcast podcast : realm.where(Podcast.class).equalTo("playlistId", parentId).findAll()) {
            mediaItems.add(Utility.mediaItem(podcast.getPodcastId(), podcast.getTitle(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        realm.close();

        result.sendResult(mediaItems);
    }
}
