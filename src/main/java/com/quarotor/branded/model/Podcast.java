/*
 * Realm model of one podcast. Its playlistId holds the id of its PodcastPlaylist, which is how the
 * browse tree lists a playlist's podcasts.
 */
package com.quarotor.branded.model;

import io.realm.RealmObject;

public class Podcast extends RealmObject {
    private String podcastId;
    private String title;
    /**
     * Looked up by the field name "podcastURL" when the selected podcast is fetched, so renaming
     * it means changing that query too.
     */
    private String podcastURL;
    private String playlistId;

    public Podcast() {
    }

    public Podcast(String podcastId, String title, String podcastURL, String playlistId) {
        this.podcastId = podcastId;
        this.title = title;
        this.podcastURL = podcastURL;
        this.playlistId = playlistId;
    }

    public String getPodcastId() {
        return podcastId;
    }

    public String getTitle() {
        return title;
    }

    public String getPodcastURL() {
        return podcastURL;
    }
}
