/*
 * Publishes a browsable media tree for clients such as Android Auto and turns media session
 * callbacks and media button events into start-service intents for StreamService or
 * PodcastService. The MediaSessionCompat is kept on the BrandedApplication object and reused, so
 * its token is the one handed to the browser service. Utility.isRadiopup() picks between two
 * trees: a station tree (Browse A-Z, Genres, Favorites) filled by StationManager, or a Listen Live
 * item plus podcast playlists filled by PodcastService. Which service receives play or stop
 * depends on the current player type and playing flags read from the application object.
 */
package com.quarotor.branded.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.helper.StationManager;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class AndroidAutoService extends MediaBrowserServiceCompat {
    /**
     * Media IDs of the browse tree: onGetRoot hands out ROOT_MEDIA_ID, and onLoadChildren and
     * playAndroidAuto compare incoming IDs against these to pick a branch. An ID equal to none of
     * them is passed on to the StationManager or PodcastService helpers, saved through
     * StationManager.saveStreamUrl, or looked up as a podcastId.
     */
    private static final String ROOT_MEDIA_ID = "rootMediaId";
    private static final String LISTEN_LIVE_MEDIA_ID = "listenLiveMediaId";
    private static final String PODCASTS_MEDIA_ID = "podcastsMediaId";
    private static final String MARKETS_MEDIA_ID = "marketsMediaId";
    private static final String GENRES_MEDIA_ID = "genresMediaId";
    public static final String FAVORITES_MEDIA_ID = "favoritesMediaId";
    /**
     * Custom action names matched in onCustomAction; both are forwarded only to PodcastService.
     */
    public static final String CUSTOM_ACTION_JUMP_BACKWARD = "jumpBack30";
    public static final String CUSTOM_ACTION_JUMP_FORWARD = "jumpForward30";

    /**
     * mSession may be an instance created by an earlier service and stored on the application
     * object; mController is built from its token in setupMediaSession.
     */
    protected MediaSessionCompat mSession;
    protected MediaControllerCompat mController;

    private MediaSessionCompat.Token mSessionToken;
    /**
     * Registered in setupMediaSession and unregistered in onDestroy; the two calls must stay
     * paired, since unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private MediaButtonIntentReceiver mediaButtonIntentReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        // Setting up the session here, before any client binds, means the token is already set
        // when onGetRoot is called.
        setupMediaSession();
    }

    private void setupMediaSession() {
        ComponentName mediaButtonReceiverComponent = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // The pending intent sends an ACTION_MEDIA_BUTTON broadcast; FLAG_IMMUTABLE satisfies the
        // mutability flag that Android 12 and later demand for pending intents, and
        // FLAG_UPDATE_CURRENT with request code 0 refreshes any matching pending intent instead of
        // creating another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Reuse the session held by the application object when one exists, so a recreated service
        // keeps the same session; only the first creation publishes a new one.
        if (BrandedApplication.getContext().getmSession() == null) {
            mSession = new MediaSessionCompat(this, "tsm media session");
            BrandedApplication.getContext().setmSession(mSession);
        } else {
            mSession = BrandedApplication.getContext().getmSession();
        }

        mController = new MediaControllerCompat(this, mSession.getSessionToken());

        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // The session must be active to receive media button and transport control events.
        mSession.setActive(true);

        mSessionToken = mSession.getSessionToken();
        // MediaBrowserServiceCompat accepts the token once and throws IllegalStateException if it
        // is set again on the same service instance.
        setSessionToken(mSessionToken);

        mSession.setMediaButtonReceiver(pendingIntent);
        mediaButtonIntentReceiver = new MediaButtonIntentReceiver();
        IntentFilter mediaButtonFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // From Android 13 a runtime registration can pass an export flag; RECEIVER_EXPORTED lets
        // broadcasts from outside the app reach this receiver, matching the older two-argument
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mediaButtonIntentReceiver, mediaButtonFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(mediaButtonIntentReceiver, mediaButtonFilter);
        }

        // Because the session may be shared, setting the callback here replaces whatever callback
        // was attached to it before.
        mSession.setCallback(mMediaSessionCallback);
    }

    @Override
    public void onDestroy() {
        // Only the receiver is released; the session stays on the application object for the next
        // service instance to reuse.
        unregisterReceiver(mediaButtonIntentReceiver);
        super.onDestroy();
    }

    /**
     * Transport controls from the session. Play-type callbacks go through resumeAndroidAuto or
     * playAndroidAuto and pause-type ones through stopAndroidAuto; analytics with the "android
     * auto" label are logged only when Utility.isCarUiMode is true, so the same commands from
     * other controllers are not logged.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback =  new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();

            System.out.println("PLAY");
            resumeAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                String tag = "play";
                String screen = "android auto";
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent(tag, screen, AndroidAutoService.this);
            }
        }

        @Override
        public void onPause() {
            super.onPause();

            System.out.println("PAUSE");

            // Pause and stop are handled identically and both log the "pause" tag.
            stopAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                String tag = "pause";
                String screen = "android auto";
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent(tag, screen, AndroidAutoService.this);
            }
        }

        @Override
        public void onStop() {
            super.onStop();

            System.out.println("STOP");

            stopAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                String tag = "pause";
                String screen = "android auto";
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent(tag, screen, AndroidAutoService.this);
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);

            System.out.println("PLAY FROM MEDIA ID: " + mediaId);
            // The media ID is normally one picked from the tree, e.g. LISTEN_LIVE_MEDIA_ID or an
            // ID produced by the StationManager or PodcastService helpers.
            playAndroidAuto(mediaId);

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                String tag = "play";
                String screen = "android auto";
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent(tag, screen, AndroidAutoService.this);
            }
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);

            System.out.println("PLAY FROM SEARCH");
            // The search query and extras are ignored; whichever player is current is simply
            // resumed.
            resumeAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                String tag = "play";
                String screen = "android auto";
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent(tag, screen, AndroidAutoService.this);
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);

            // Both jumps go to PodcastService whatever the current player is; any other action
            // name is ignored. Exceptions from starting the service are printed and swallowed, so
            // a refused start leaves playback unchanged.
            if (action.equals(CUSTOM_ACTION_JUMP_BACKWARD)) {
                Intent startIntent = new Intent(AndroidAutoService.this, PodcastService.class);
                startIntent.setAction("com.quarotor.banana1015.ACTION_PLAYER_BACKWARD");

                try {
                    ContextCompat.startForegroundService(AndroidAutoService.this, startIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals(CUSTOM_ACTION_JUMP_FORWARD)) {
                Intent startIntent = new Intent(AndroidAutoService.this, PodcastService.class);
                startIntent.setAction("com.quarotor.banana1015.ACTION_PLAYER_FORWARD");

                try {
                    ContextCompat.startForegroundService(AndroidAutoService.this, startIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // Overrides the default handling without calling super, so keys are never turned into
            // onPlay or onPause by the base class; returning false reports the event as unhandled
            // to the session.
            if (mSession != null && Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                if (keyEvent == null) {
                    return false;
                }

                // Only key-down is acted on, so one press (down then up) triggers one command;
                // key-up events fall through and return false.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    int keyCode = keyEvent.getKeyCode();
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        // The toggle decision reads the current player's playing flag. These events
                        // are logged under "lock screen" and not under "android auto".
                        if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS ? BrandedApplication.getContext().isPodcastPlaying() : BrandedApplication.getContext().isPlaying()) {
                            stopAndroidAuto();

                            String tag = "pause";
                            String screen = "lock screen";

                            Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent(tag, screen, AndroidAutoService.this);

                        } else {
                            resumeAndroidAuto();

                            String tag = "play";
                            String screen = "lock screen";

                            Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent(tag, screen, AndroidAutoService.this);
                        }

                        return true;
                    }

                    // Stop, play and pause keys call the helpers directly and log no analytics,
                    // unlike the play/pause toggle above.
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                        stopAndroidAuto();

                        return true;
                    }

                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                        resumeAndroidAuto();

                        return true;
                    }

                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        stopAndroidAuto();

                        return true;
                    }
                }
            }

            return false;
        }
    };

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root, with no package or UID check and no root extras.
        return new BrowserRoot(ROOT_MEDIA_ID, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The Realm instance opened here is closed before returning on the root, market and genre
        // paths; on the paths that pass it to a StationManager or PodcastService helper, this
        // method does not close it. Every path either sends the result here or passes result on to
        // a helper.
        final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        // Station mode: the root lists three browsable folders and deeper levels come from
        // StationManager.
        if (Utility.isRadiopup()) {
            if (parentId.equals(ROOT_MEDIA_ID)) {
                // Build the MediaItem objects for the top level,
                // and put them in the mediaItems list...
                MediaDescriptionCompat.Builder marketsDescriptionBuilder = new MediaDescriptionCompat.Builder();
                marketsDescriptionBuilder.setMediaId(MARKETS_MEDIA_ID);
                marketsDescriptionBuilder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                marketsDescriptionBuilder.setTitle("Browse A-Z");
                mediaItems.add(new MediaBrowserCompat.MediaItem(marketsDescriptionBuilder.build(),
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

                MediaDescriptionCompat.Builder genresDescriptionBuilder = new MediaDescriptionCompat.Builder();
                genresDescriptionBuilder.setMediaId(GENRES_MEDIA_ID);
                genresDescriptionBuilder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                genresDescriptionBuilder.setTitle("Genres");
                mediaItems.add(new MediaBrowserCompat.MediaItem(genresDescriptionBuilder.build(),
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

                MediaDescriptionCompat.Builder favoritesDescriptionBuilder = new MediaDescriptionCompat.Builder();
                favoritesDescriptionBuilder.setMediaId(FAVORITES_MEDIA_ID);
                favoritesDescriptionBuilder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                favoritesDescriptionBuilder.setTitle("Favorites");
                mediaItems.add(new MediaBrowserCompat.MediaItem(favoritesDescriptionBuilder.build(),
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                realm.close();
                result.sendResult(mediaItems);
            } else if (parentId.equals(MARKETS_MEDIA_ID)) {

                // The market and genre helpers are not given the Realm, so it is closed before
                // they run.
                realm.close();
                StationManager.generateAndroidAutoMarketItems(result, mediaItems);
            } else if (parentId.equals(GENRES_MEDIA_ID)) {

                realm.close();
                StationManager.generateAndroidAutoGenreItems(result, mediaItems);
            } else if (parentId.equals(FAVORITES_MEDIA_ID)) {

                // Favorites and any other parentId take the identical call; parentId is what
                // distinguishes them.
                StationManager.generateAndroidAutoStationItems(result, realm, parentId, mediaItems, AndroidAutoService.this);
            } else {

                StationManager.generateAndroidAutoStationItems(result, realm, parentId, mediaItems, AndroidAutoService.this);
            }
        } else {
            // Playlists are queried for every parentId, sorted by title ascending, because the
            // root uses their count and the podcasts folder lists them.
            RealmResults<PodcastPlaylist> playlistRealmResults = realm.where(PodcastPlaylist.class).findAll().sort("title", Sort.ASCENDING);

            if (parentId.equals(ROOT_MEDIA_ID)) {
                // Build the MediaItem objects for the top level,
                // and put them in the mediaItems list...
                MediaDescriptionCompat.Builder listenLiveDescriptionBuilder = new MediaDescriptionCompat.Builder();
                listenLiveDescriptionBuilder.setMediaId(LISTEN_LIVE_MEDIA_ID);
                listenLiveDescriptionBuilder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                listenLiveDescriptionBuilder.setTitle("Listen Live");
                // Listen Live is playable rather than browsable, so selecting it arrives at
                // onPlayFromMediaId with LISTEN_LIVE_MEDIA_ID.
                mediaItems.add(new MediaBrowserCompat.MediaItem(listenLiveDescriptionBuilder.build(),
                        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));

                // The Podcasts folder appears only when at least one playlist exists; with zero
                // playlists the root holds just Listen Live.
                if (playlistRealmResults.size() > 0) {
                    MediaDescriptionCompat.Builder podcastsDescriptionBuilder = new MediaDescriptionCompat.Builder();
                    podcastsDescriptionBuilder.setMediaId(PODCASTS_MEDIA_ID);
                    podcastsDescriptionBuilder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_podcasts));
                    podcastsDescriptionBuilder.setTitle("Podcasts");
                    mediaItems.add(new MediaBrowserCompat.MediaItem(podcastsDescriptionBuilder.build(),
                            MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }
                realm.close();

                result.sendResult(mediaItems);
            } else if (parentId.equals(PODCASTS_MEDIA_ID)) {

                PodcastService.generateAndroidAutoPlaylistItems(result, realm, playlistRealmResults, mediaItems, AndroidAutoService.this);
            } else {
                // Any other parentId is passed on unchanged to build podcast items.
                PodcastService.generateAndroidAutoPodcastItems(result, realm, parentId, mediaItems, AndroidAutoService.this);
            }
        }
    }

    /**
     * In station mode every media ID is saved through StationManager.saveStreamUrl and
     * StreamService is told to play. Otherwise Listen Live starts StreamService, and any other ID
     * is looked up as a podcastId; an unknown ID starts nothing.
     */
    private void playAndroidAuto(String mediaId) {
        if (Utility.isRadiopup()) {
            StationManager.saveStreamUrl(mediaId);

            Intent startIntent = new Intent(this, StreamService.class);
            startIntent.setAction("com.quarotor.banana1015.ACTION_PLAYER_PLAY");
            try {
                ContextCompat.startForegroundService(this, startIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mediaId.equals(LISTEN_LIVE_MEDIA_ID)) {
                System.out.println("SHOULD PLAY LISTEN LIVE");
                Intent startIntent = new Intent(this, StreamService.class);
                startIntent.setAction("com.quarotor.banana1015.ACTION_PLAYER_PLAY");
                try {
                    ContextCompat.startForegroundService(this, startIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Realm realm = Realm.getDefaultInstance();
                // The podcast URL is read while the Realm is still open, since a managed Realm
                // object cannot be accessed after close.
                Podcast podcast = realm.where(Podcast.class).equalTo("podcastId", mediaId).findFirst();
                if (podcast != null) {
                    BrandedApplication.getContext().setSelectedPodcastURL(podcast.getPodcastURL());
                    // The play command is sent only if the application reports a selected podcast
                    // after its URL was set.
                    if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                        System.out.println("SHOULD PLAY PODCAST");
                        Intent startIntent = new Intent(this, PodcastService.class);
                        startIntent.setAction("com.quarotor.banana1015.ACTION_PLAYER_PLAY_REMOTE");
                        try {
                            ContextCompat.startForegroundService(this, startIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                realm.close();
            }
        }
    }

    /**
     * Resumes without checking whether anything is playing: the PODCASTS player type goes to
     * PodcastService and any other type, including LISTENLIVE, goes to StreamService.
     */
    private void resumeAndroidAuto() {
        if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS) {
            Intent playIntent = new Intent(AndroidAutoService.this, PodcastService.class);
            playIntent.setAction("com.quarotor.banana1015.ACTION_PLAYER_PLAY");
            try {
                ContextCompat.startForegroundService(this, playIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent playIntent = new Intent(AndroidAutoService.this, StreamService.class);
            playIntent.setAction("com.quarotor.banana1015.ACTION_PLAYER_PLAY");
            try {
                ContextCompat.startForegroundService(this, playIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a stop only when the current player type matches and that player reports it is
     * playing; for example, PODCASTS with isPodcastPlaying false, or a type other than PODCASTS
     * and LISTENLIVE, sends nothing.
     */
    private void stopAndroidAuto() {
        if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS && BrandedApplication.getContext().isPodcastPlaying()) {
            Intent stopIntent = new Intent(AndroidAutoService.this, PodcastService.class);
            stopIntent.setAction("com.quarotor.banana1015.ACTION_PLAYER_STOP");
            try {
                ContextCompat.startForegroundService(this, stopIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.LISTENLIVE && BrandedApplication.getContext().isPlaying()) {
            Intent stopIntent = new Intent(AndroidAutoService.this, StreamService.class);
            stopIntent.setAction("com.quarotor.banana1015.ACTION_PLAYER_STOP");
            try {
                ContextCompat.startForegroundService(this, stopIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Publishes a playback state: playing offers only ACTION_PAUSE, while anything else reports
     * STATE_STOPPED (not paused) and offers only ACTION_PLAY; position 0 and speed 1 are used in
     * both cases.
     */
    protected void toggleMediaPlaybackState(boolean isPlaying) {
        PlaybackStateCompat newState;

        if (isPlaying) {
            newState = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PAUSE)
                    .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1)
                    .build();
        } else {
            newState = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY)
                    .setState(PlaybackStateCompat.STATE_STOPPED, 0, 1)
                    .build();
        }

        mSession.setPlaybackState(newState);
    }

    /**
     * Receiver registered at runtime for ACTION_MEDIA_BUTTON broadcasts. It ignores other actions
     * and intents without a key event, keeps the last event, prints its action code and aborts the
     * broadcast.
     */
    public class MediaButtonIntentReceiver extends BroadcastReceiver {
        /**
         * Overwritten on every media button broadcast; holds only the most recent key event.
         */
        private KeyEvent event;

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                return;
            }

            event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event == null) {
                return;
            }

            try {
                int action = event.getAction();

                System.out.println(action);
            } catch (Exception e) {}
            // abortBroadcast only stops delivery to lower-priority receivers when the broadcast is
            // ordered.
            abortBroadcast();
        }
    }
}
