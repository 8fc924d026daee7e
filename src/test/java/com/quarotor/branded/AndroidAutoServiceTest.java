/*
 * Tests the car's view of AndroidAutoService through CarClient. Each test starts from the stored
 * sample and a fresh browser connection. It either browses by parent id and compares the items as
 * "id: title" strings, or sends a session command and checks which player service and action it
 * queued. Queued starts are read, not run, so the players never update BrandedApplication; tests
 * that need a playing or current player set those flags by hand.
 */
package com.quarotor.branded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.media.MediaBrowserCompat;
import android.view.KeyEvent;

import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.service.StreamService;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AndroidAutoServiceTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private MediaBrowserCompat browser;

    @Before
    public void connect() {
        CarClient.storeSample();
        browser = CarClient.connect();
    }

    private String children(String parentId) {
        return CarClient.describe(CarClient.children(browser, parentId));
    }

    /** Sends the car's command; returns the player and command it starts, or null. */
    private String started(String command, Object... arguments) {
        CarClient.send(command, arguments);
        Intent intent = shadowOf(application).getNextStartedService();
        // Drops the first 38 characters, the shared ...ACTION_PLAYER_ prefix of the actions, so a
        // remote play reads PLAY_REMOTE.
        return intent == null ? null : intent.getComponent().getShortClassName() + " " + intent.getAction().substring(38);
    }

    private static String lastEvent() {
        // Returns the message of the newest log entry under the FirebaseAnalytics tag, and throws
        // when nothing was logged.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").get(ShadowLog.getLogsForTag("FirebaseAnalytics").size() - 1).msg;
    }

    @Test
    public void podcastsFlavorBrowsesPlaylistsAndTheirPodcasts() {
        assertEquals("listenLiveMediaId: Listen Live, podcastsMediaId: Podcasts", children("rootMediaId"));
        // The playlists come back comedy before news, although news was stored first.
        assertEquals("comedy: Comedy, news: News", children("podcastsMediaId"));
        assertEquals("n1: Morning News, n2: Evening News", children("news"));
        // An id that matches no playlist gives no items, which describe joins to an empty string.
        assertEquals("", children("nothing"));

        Realm.getDefaultInstance().executeTransaction(Realm::deleteAll);
        // With nothing stored, the root offers only Listen Live and no longer offers Podcasts.
        assertEquals("listenLiveMediaId: Listen Live", children("rootMediaId"));
    }

    @Test
    public void stationsFlavorBrowsesAndPlaysStations() {
        List<Realm> opened = new ArrayList<>();
        // CALLS_REAL_METHODS keeps every other static method of Utility and Realm real, so only
        // isRadiopup and getDefaultInstance change.
        try (MockedStatic<Utility> utility = Mockito.mockStatic(Utility.class, Mockito.CALLS_REAL_METHODS);
             MockedStatic<Realm> realms = Mockito.mockStatic(Realm.class, Mockito.CALLS_REAL_METHODS)) {
            utility.when(Utility::isRadiopup).thenReturn(true);
            // Each Realm handed out is wrapped in a spy and kept, so the loop below can check that
            // every one opened while browsing was closed.
            realms.when(Realm::getDefaultInstance).then(call -> {
                Realm realm = Mockito.spy((Realm) call.callRealMethod());
                opened.add(realm);
                return realm;
            });
            assertEquals("marketsMediaId: Browse A-Z, genresMediaId: Genres, favoritesMediaId: Favorites", children("rootMediaId"));
            // Markets and genres appear once each, from A to Z.
            assertEquals("Detroit: Detroit, Flint: Flint", children("marketsMediaId"));
            assertEquals("Jazz: Jazz, Rock: Rock", children("genresMediaId"));
            // Station lists are sorted by name. Detroit lists both of its stations, Rock matches
            // Flint Rock and Rock 95 by genre, and Favorites holds only Rock 95.
            assertEquals("jazz88: Jazz 88, rock95: Rock 95", children("Detroit"));
            assertEquals("flintrock: Flint Rock, rock95: Rock 95", children("Rock"));
            assertEquals("rock95: Rock 95", children("favoritesMediaId"));
            for (Realm realm : opened) {
                Mockito.verify(realm).close();
            }

            // Station media ids are full stream URLs. Running the queued start shows that the
            // chosen URL became the data source of the MediaPlayer that PlayersTest.player gives
            // for StreamService.
            CarClient.send("onPlayFromMediaId", CarClient.URL + "flintrock", null);
            CarClient.runStartedServices();
            assertEquals(DataSource.toDataSource(CarClient.URL + "flintrock"), shadowOf(PlayersTest.player(StreamService.class)).getDataSource());
        }
    }

    @Test
    public void carPlaysTheChosenItemOrResumesTheCurrentPlayer() {
        BrandedApplication state = BrandedApplication.getContext();
        // The current player starts as LISTENLIVE, so a bare play goes to the stream player.
        assertEquals(".service.StreamService PLAY", started("onPlay"));
        assertEquals(".service.StreamService PLAY", started("onPlayFromMediaId", "listenLiveMediaId", null));
        // An id that is neither Listen Live nor a stored podcast starts nothing and selects no
        // podcast.
        assertNull(started("onPlayFromMediaId", "unknown", null));
        assertNull(state.getSelectedPodcast());

        assertEquals(".service.PodcastService PLAY_REMOTE", started("onPlayFromMediaId", "n2", null));
        assertEquals("Evening News", state.getSelectedPodcast().getTitle());
        // The PodcastService start above is not run, so the current player is switched here by
        // hand before the search expects PodcastService PLAY.
        state.setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        assertEquals(".service.PodcastService PLAY", started("onPlayFromSearch", "news", null));
        // The two 30-second custom actions map to BACKWARD and FORWARD; any other custom action
        // starts nothing.
        assertEquals(".service.PodcastService BACKWARD", started("onCustomAction", "jumpBack30", null));
        assertEquals(".service.PodcastService FORWARD", started("onCustomAction", "jumpForward30", null));
        assertNull(started("onCustomAction", "other", null));
        // None of these commands logs an analytics event.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void carStopsOnlyAPlayingPlayerAndTracksInCarMode() {
        BrandedApplication state = BrandedApplication.getContext();
        // Nothing is playing yet, so pause starts nothing.
        assertNull(started("onPause"));
        state.setPlaying(true);
        // Car mode makes the stop event's screen read android auto rather than lock screen.
        application.getSystemService(UiModeManager.class).enableCarMode(0);
        assertEquals(".service.StreamService STOP", started("onStop"));
        assertTrue(lastEvent().contains("action=pause, screen=android auto"));

        state.setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        // With podcasts current, only the podcast flag counts. The stream flag, still true from
        // above, does not make pause stop anything.
        assertNull(started("onPause"));
        state.setPodcastPlaying(true);
        assertEquals(".service.PodcastService STOP", started("onPause"));
    }

    @Test
    public void playPauseKeyTogglesOnTheCurrentPlayersFlag() {
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // Play/pause toggles on the current player's flag. The stream starts while its flag is
        // false, and stops once it is true, with the stop logged under screen lock screen.
        assertEquals(".service.StreamService PLAY", started("onMediaButton", key, 0, null));
        BrandedApplication.getContext().setPlaying(true);
        assertEquals(".service.StreamService STOP", started("onMediaButton", key, 0, null));
        assertTrue(lastEvent().contains("action=pause, screen=lock screen"));

        // The stream flag is cleared so that only the podcast flag decides the next toggle.
        BrandedApplication.getContext().setPlaying(false);
        BrandedApplication.getContext().setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        BrandedApplication.getContext().setPodcastPlaying(true);
        assertEquals(".service.PodcastService STOP", started("onMediaButton", key, 0, null));
    }

    @Test
    public void mediaButtonReceiverAbortsTheOrderedBroadcast() {
        // An array, so that the anonymous receiver can set it.
        boolean[] reached = {false};
        IntentFilter lowerPriority = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Priority -1 puts this receiver after those at the default 0, so it stays unreached only
        // if one of them aborts the ordered broadcast.
        lowerPriority.setPriority(-1);
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reached[0] = true;
            }
        }, lowerPriority, Context.RECEIVER_EXPORTED);

        application.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)), null);
        // The ordered broadcast is delivered through the main looper, which must run before the
        // check.
        ShadowLooper.idleMainLooper();
        assertFalse(reached[0]);
    }
}
