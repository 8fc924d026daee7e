/*
 * Plays the car and Android for the example and the tests, which each call storeSample and then
 * connect first. storeSample resets the Realm contents and the service instances, and connect
 * binds a MediaBrowserCompat to a set-up AndroidAutoService. children and send drive that browser
 * and the session. runStartedServices runs the service starts the session queued. Most steps idle
 * the main looper so their callbacks have run by the time they return.
 */
package com.quarotor.branded;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;
import com.quarotor.branded.model.Station;
import com.quarotor.branded.service.AndroidAutoService;

import io.realm.Realm;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The car's side for the example and the tests: sample data, a connected browser, and Android's service starts. */
public final class CarClient {
    public static final String URL = "http://localhost:8000/";
    /**
     * Holds one controller per service class name, so repeated starts reach the same instance, as
     * on Android; storeSample empties it so each test gets new instances.
     */
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    /** Stores the sample anew: two playlists of two podcasts, three stations in two markets and two genres. */
    public static void storeSample() {
        SERVICES.clear();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Deleting first makes the sample the only data, whatever an earlier test stored or
            // deleted.
            r.deleteAll();
            r.copyToRealm(new PodcastPlaylist("news", "News"));
            r.copyToRealm(new PodcastPlaylist("comedy", "Comedy"));
            r.copyToRealm(new Podcast("n1", "Morning News", URL + "n1", "news"));
            r.copyToRealm(new Podcast("n2", "Evening News", URL + "n2", "news"));
            r.copyToRealm(new Podcast("c1", "Stand-up", URL + "c1", "comedy"));
            r.copyToRealm(new Podcast("c2", "Sketches", URL + "c2", "comedy"));
            r.copyToRealm(new Station("Rock 95", URL + "rock95", "Detroit", "Rock", true));
            r.copyToRealm(new Station("Jazz 88", URL + "jazz88", "Detroit", "Jazz", false));
            r.copyToRealm(new Station("Flint Rock", URL + "flintrock", "Flint", "Rock", false));
        });
        realm.close();
        for (String path : new String[]{"live", "n1", "n2", "c1", "c2", "rock95", "jazz88", "flintrock"}) {
            // Registers each sample URL with the MediaPlayer shadow, ten minutes long and prepared
            // with no delay, so players built on these URLs can load them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL + path), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
    }

    public static MediaBrowserCompat connect() {
        Application application = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(application, AndroidAutoService.class);
        AndroidAutoService service = Robolectric.setupService(AndroidAutoService.class);
        // Binding to this component hands back this service's binder, so the browser below talks
        // to the instance set up here.
        shadowOf(application).setComponentNameAndServiceForBindService(component, service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        MediaBrowserCompat browser = new MediaBrowserCompat(application, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // The connection completes through posted callbacks, which run only when the looper is
        // idled.
        ShadowLooper.idleMainLooper();
        // Starts queued while connecting are dropped, so the next queued start is one that the
        // caller's command caused.
        shadowOf(application).clearStartedServices();
        return browser;
    }

    public static List<MediaBrowserCompat.MediaItem> children(MediaBrowserCompat browser, String parentId) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaBrowserCompat.MediaItem> children) {
                items.addAll(children);
            }
        });
        // Idling runs onChildrenLoaded before items is returned; a parent whose children never
        // arrive gives an empty list.
        ShadowLooper.idleMainLooper();
        // Unsubscribing lets a later call for the same parent load afresh.
        browser.unsubscribe(parentId);
        return items;
    }

    /** "media id: title" of each item, without the sample's URL prefix, joined by commas. */
    public static String describe(List<MediaBrowserCompat.MediaItem> items) {
        List<String> described = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            // Station ids are stream URLs, so removing the URL prefix turns the sample's URL +
            // rock95 into rock95.
            described.add(item.getMediaId().replace(URL, "") + ": " + item.getDescription().getTitle());
        }
        return String.join(", ", described);
    }

    /**
     * Sends a controller's command, such as "onPlay" or "onCustomAction", to the session in the
     * form that Android's session service hands it on, which Robolectric leaves out.
     */
    public static void send(String command, Object... arguments) {
        // mCbStub is a field of the session object that getMediaSession returns; its public
        // methods take the commands a controller sends.
        Object callbackBinder = ReflectionHelpers.getField(BrandedApplication.getContext().getmSession().getMediaSession(), "mCbStub");
        // These three values go before each command's own arguments, which follow in the order
        // given.
        List<Object> all = new ArrayList<>(List.of("car", 0, 0));
        all.addAll(Arrays.asList(arguments));
        for (Method method : callbackBinder.getClass().getMethods()) {
            // Methods are matched by name and argument count only. Every match is invoked, and a
            // command with no match does nothing.
            if (method.getName().equals(command) && method.getParameterCount() == all.size()) {
                try {
                    method.invoke(callbackBinder, all.toArray());
                } catch (ReflectiveOperationException e) {
                    // An exception thrown by the command itself arrives here as an
                    // InvocationTargetException and is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }
        }
        // Idles the looper so that work the command posted has run before returning.
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Service> T service(Class<T> serviceClass) {
        // Only services that runStartedServices created are in the map; asking for any other
        // throws NullPointerException.
        return serviceClass.cast(SERVICES.get(serviceClass.getName()).get());
    }

    /** Runs each service start that is waiting, as Android would, in one instance per service; returns the last intent. */
    public static Intent runStartedServices() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        Intent last = null;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            // computeIfAbsent builds and creates a service once per class; each intent then goes
            // to that same instance through startCommand.
            SERVICES.computeIfAbsent(intent.getComponent().getClassName(), name -> Robolectric.buildService(
                    ReflectionHelpers.loadClass(CarClient.class.getClassLoader(), name).asSubclass(Service.class)).create())
                    .withIntent(intent).startCommand(0, 0);
            last = intent;
        }
        // Runs what the commands posted to the main looper before the caller reads any state.
        ShadowLooper.idleMainLooper();
        // Null when no start was waiting.
        return last;
    }
}
