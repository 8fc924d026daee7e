/*
 * Runs the car's side end to end and prints what happens instead of asserting. It stores the
 * sample, connects a browser, walks the browse tree depth first, plays the first playable item it
 * met and then pauses. After each command it reports which service start ran and the players'
 * shared state.
 */
package com.quarotor.branded;

import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The car's side: connects to AndroidAutoService, prints the browse tree, then plays the first
 * playable item and pauses it. Run with -Dtest=AndroidAutoExample (and -Dflavor=radiopup).
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidAutoExample {
    private MediaBrowserCompat browser;
    private String firstPlayable;

    @Test
    public void run() {
        CarClient.storeSample();
        browser = CarClient.connect();
        System.out.println("Browse tree (" + BuildConfig.FLAVOR + "):");
        print("rootMediaId", "  ");

        System.out.println("playFromMediaId " + firstPlayable);
        CarClient.send("onPlayFromMediaId", firstPlayable, null);
        report();
        System.out.println("pause");
        CarClient.send("onPause");
        report();
    }

    private void print(String parentId, String indent) {
        for (MediaBrowserCompat.MediaItem item : CarClient.children(browser, parentId)) {
            System.out.println(indent + item.getDescription().getTitle() + " [" + item.getMediaId() + "]" + (item.isPlayable() ? " playable" : ""));
            // Depth-first order makes this the first playable leaf in tree order; it stays null
            // when no item is playable.
            if (item.isPlayable() && firstPlayable == null) {
                firstPlayable = item.getMediaId();
            }
            if (item.isBrowsable()) {
                print(item.getMediaId(), indent + "  ");
            }
        }
    }

    private void report() {
        // The car's commands only queue service starts. Running them here lets the players update
        // the shared state before it is printed.
        Intent started = CarClient.runStartedServices();
        BrandedApplication application = BrandedApplication.getContext();
        System.out.println("  started: " + (started == null ? "nothing" : started.getComponent().getShortClassName() + " " + started.getAction()));
        System.out.println("  current player: " + application.getCurrentPlayer() + ", stream playing: " + application.isPlaying() + ", podcast playing: " + application.isPodcastPlaying());
        System.out.println("  session: " + application.getmSession().getController().getPlaybackState());
    }
}
