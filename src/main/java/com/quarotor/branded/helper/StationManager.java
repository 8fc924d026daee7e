/*
 * Builds the station levels of the Android Auto browse tree from the Station objects stored in
 * Realm, and keeps the chosen stream URL in private shared preferences. Market and genre items
 * carry their own name as media id. Choosing one therefore comes back as the parentId that
 * generateAndroidAutoStationItems compares with each station's market and genre. Station items
 * carry the stream URL as media id. StreamService reads the saved URL through getStreamUrl when
 * Utility.isRadiopup() is true.
 */
package com.quarotor.branded.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.model.Station;
import com.quarotor.branded.service.AndroidAutoService;

import io.realm.Realm;
import io.realm.Sort;

import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;

/** The stations' part of the Android Auto browse tree, and the stream URL the stream player plays. */
public class StationManager {
    private static final String PREFERENCES = "stations";
    private static final String STREAM_URL = "streamUrl";

    public static void generateAndroidAutoMarketItems(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result, List<MediaBrowserCompat.MediaItem> mediaItems) {
        generateAndroidAutoNameItems(result, mediaItems, Station::getMarket);
    }

    public static void generateAndroidAutoGenreItems(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result, List<MediaBrowserCompat.MediaItem> mediaItems) {
        generateAndroidAutoNameItems(result, mediaItems, Station::getGenre);
    }

    /** One browsable item per distinct market or genre of the stored stations, A to Z. */
    private static void generateAndroidAutoNameItems(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result, List<MediaBrowserCompat.MediaItem> mediaItems, Function<Station, String> name) {
        Realm realm = Realm.getDefaultInstance();
        // TreeSet drops repeated names and sorts the rest by case-sensitive String order, so the
        // markets Detroit, Detroit, Flint give two items, Detroit then Flint.
        TreeSet<String> names = new TreeSet<>();
        for (Station station : realm.where(Station.class).findAll()) {
            names.add(name.apply(station));
        }
        realm.close();

        for (String each : names) {
            mediaItems.add(Utility.mediaItem(each, each, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }
        result.sendResult(mediaItems);
    }

    /** The favorite stations, or those of the market or genre parentId, playable by stream URL. */
    public static void generateAndroidAutoStationItems(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result, Realm realm, String parentId, List<MediaBrowserCompat.MediaItem> mediaItems, Context context) {
        boolean favorites = parentId.equals(AndroidAutoService.FAVORITES_MEDIA_ID);
        for (Station station : realm.where(Station.class).findAll().sort("name", Sort.ASCENDING)) {
            // The ternary binds looser than ||. For favorites only the flag counts; otherwise a
            // station matches when parentId equals its market or its genre, so a name used as both
            // gives the union.
            if (favorites ? station.isFavorite() : parentId.equals(station.getMarket()) || parentId.equals(station.getGenre())) {
                mediaItems.add(Utility.mediaItem(station.getStreamURL(), station.getName(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }
        // This closes the Realm the caller passed in, so the caller must not use it after this
        // call.
        realm.close();

        result.sendResult(mediaItems);
    }

    public static void saveStreamUrl(String streamUrl) {
        // apply writes to disk in the background, but a following getStreamUrl already sees the
        // new value.
        preferences().edit().putString(STREAM_URL, streamUrl).apply();
    }

    public static String getStreamUrl() {
        // Null until a URL has been saved.
        return preferences().getString(STREAM_URL, null);
    }

    private static SharedPreferences preferences() {
        return BrandedApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
