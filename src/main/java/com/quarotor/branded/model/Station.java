/*
 * Realm model of a radio station for the station browse tree. Stations are listed by name, their
 * market and genre become browse categories, and favorite puts them under Favorites. streamURL is
 * both the item's media id and the URL that is played.
 */
package com.quarotor.branded.model;

import io.realm.RealmObject;

public class Station extends RealmObject {
    private String name;
    private String streamURL;
    private String market;
    private String genre;
    private boolean favorite;

    public Station() {
    }

    public Station(String name, String streamURL, String market, String genre, boolean favorite) {
        this.name = name;
        this.streamURL = streamURL;
        this.market = market;
        this.genre = genre;
        this.favorite = favorite;
    }

    public String getName() {
        return name;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public String getMarket() {
        return market;
    }

    public String getGenre() {
        return genre;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
