/*
 * Drives the stream and podcast players under Robolectric the way a user would: a play broadcast,
 * podcast start commands and taps on the foreground notification's action. After each step the
 * tests check the MediaPlayer the service holds, the application's playing flags, the media
 * session state and the analytics events. Those events are read back as log lines, because the
 * FirebaseAnalytics stub writes each one to android.util.Log. Sample data is stored before each
 * test, and CarClient.runStartedServices must follow any broadcast or start so that the queued
 * service commands actually run.
 */
package com.quarotor.branded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.media.session.PlaybackStateCompat;

import com.quarotor.branded.receiver.NotificationPlayerBroadcastReceiver;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;
import com.quarotor.branded.service.PodcastService;
import com.quarotor.branded.service.StreamService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Shared application object whose playing flags, selected podcast and media session the
     * assertions read.
     */
    private final BrandedApplication state = BrandedApplication.getContext();

    @Before
    public void storeSample() {
        CarClient.storeSample();
    }

    /**
     * Reads the service's private "mediaPlayer" field by reflection, so renaming that field breaks
     * every test here.
     */
    static MediaPlayer player(Class<? extends Service> service) {
        return ReflectionHelpers.getField(CarClient.service(service), "mediaPlayer");
    }

    /**
     * Reads the state through a media controller, so it is what lock-screen and other session
     * clients would see.
     */
    private int playbackState() {
        return state.getmSession().getController().getPlaybackState().getState();
    }

    /** The analytics events logged, one a line. */
    private static String events() {
        StringBuilder events = new StringBuilder();
        // ShadowLog keeps every Log call, and the stub logs each event as "name params", so each
        // line reads like "podcast Bundle[{action=play, ...}]".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.append(item.msg).append('\n');
        }
        return events.toString();
    }

    /** Taps the action of the service's notification, which must go to the receiver, and runs the command it leads to. */
    private void tapNotification(Class<? extends Service> service, Class<?> receiver, String action) throws Exception {
        // Only the first action of the latest foreground notification is tapped, so that action
        // must be the toggle: stop while playing, play while stopped.
        Notification.Action tapped = shadowOf(CarClient.service(service)).getLastForegroundNotification().actions[0];
        Intent broadcast = shadowOf(tapped.actionIntent).getSavedIntent();
        // Receiver class and action are joined into one string so that a failure shows both, e.g.
        // "...NotificationPlayerBroadcastReceiver com.quarotor.banana1015.BROADCAST_PLAYER_STOP".
        assertEquals(receiver.getName() + " com.quarotor.banana1015." + action, broadcast.getComponent().getClassName() + " " + broadcast.getAction());
        tapped.actionIntent.send();
        // Sending only queues the broadcast; idling the main looper delivers it to the receiver,
        // and only after that are the services it started run.
        ShadowLooper.idleMainLooper();
        CarClient.runStartedServices();
    }

    @Test
    public void streamPlaysAndStopsFromItsNotification() throws Exception {
        // An explicit broadcast to the receiver starts the stream the same way a notification play
        // tap does, before any notification exists.
        application.sendBroadcast(new Intent(application, NotificationPlayerBroadcastReceiver.class).setAction("com.quarotor.banana1015.BROADCAST_PLAYER_PLAY"));
        ShadowLooper.idleMainLooper();
        CarClient.runStartedServices();
        assertEquals(DataSource.toDataSource(CarClient.URL + "live"), shadowOf(player(StreamService.class)).getDataSource());
        assertTrue(player(StreamService.class).isPlaying());
        assertTrue(state.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());

        tapNotification(StreamService.class, NotificationPlayerBroadcastReceiver.class, "BROADCAST_PLAYER_STOP");
        assertFalse(state.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, playbackState());
        tapNotification(StreamService.class, NotificationPlayerBroadcastReceiver.class, "BROADCAST_PLAYER_PLAY");
        assertTrue(state.isPlaying());
        // Three broadcasts give three events, all tagged lock screen; the stop tap is logged as
        // action=pause.
        assertEquals("streaming_player Bundle[{action=play, screen=lock screen}]\n"
                + "streaming_player Bundle[{action=pause, screen=lock screen}]\n"
                + "streaming_player Bundle[{action=play, screen=lock screen}]\n", events());
    }

    @Test
    public void podcastPlaysSeeksAndPausesFromItsNotification() throws Exception {
        state.setSelectedPodcastURL(CarClient.URL + "n1");
        // All four commands are queued first and run in this order by the single
        // runStartedServices call below.
        for (String action : new String[]{"PLAY_REMOTE", "FORWARD", "FORWARD", "BACKWARD"}) {
            application.startService(new Intent(application, PodcastService.class).setAction("com.quarotor.banana1015.ACTION_PLAYER_" + action));
        }
        CarClient.runStartedServices();
        MediaPlayer player = player(PodcastService.class);
        assertEquals(DataSource.toDataSource(CarClient.URL + "n1"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // Two forwards and one backward from the start must leave the player at 30000 ms.
        assertEquals(30000, player.getCurrentPosition());
        assertEquals(BrandedApplication.PlayerType.PODCASTS, state.getCurrentPlayer());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());

        tapNotification(PodcastService.class, NotificationPodcastPlayerBroadcastReceiver.class, "BROADCAST_PLAYER_STOP");
        assertFalse(player.isPlaying());
        assertFalse(state.isPodcastPlaying());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, playbackState());
        tapNotification(PodcastService.class, NotificationPodcastPlayerBroadcastReceiver.class, "BROADCAST_PLAYER_PLAY");
        assertTrue(player.isPlaying());
        // The position is unchanged after stop and play, so the notification's stop pauses and
        // play resumes rather than restarting the podcast.
        assertEquals(30000, player.getCurrentPosition());
        // The start commands log nothing here; each notification tap logs two events, one
        // "podcast" and one "podcast_player".
        assertEquals("podcast Bundle[{action=pause, podcast=Morning News}]\n"
                + "podcast_player Bundle[{action=audio_pause, screen=lock screen, podcast=Morning News}]\n"
                + "podcast Bundle[{action=play, podcast=Morning News}]\n"
                + "podcast_player Bundle[{action=audio_playback, screen=lock screen, podcast=Morning News}]\n", events());
    }

    @Test
    public void podcastControlsDoNothingWithoutASelectedPodcast() {
        // The receiver is called directly with no podcast selected, so the expected outcome is
        // that it does nothing at all.
        NotificationPodcastPlayerBroadcastReceiver receiver = new NotificationPodcastPlayerBroadcastReceiver();
        receiver.onReceive(application, new Intent("com.quarotor.banana1015.BROADCAST_PLAYER_STOP"));
        receiver.onReceive(application, new Intent("com.quarotor.banana1015.BROADCAST_PLAYER_PLAY"));
        // Null means neither action started any service.
        assertNull(shadowOf(application).getNextStartedService());
        assertEquals("", events());
    }
}
