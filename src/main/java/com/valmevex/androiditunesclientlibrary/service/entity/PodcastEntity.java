/*
 * Holds one podcast search result as Gson fills it from JSON, matching each reply key to the field
 * of exactly that name, and exposes every field through a plain getter and setter. The three ids
 * and the track count are long, the six prices double, the two genre lists String arrays, and
 * every other field a String. Keys missing from the JSON leave numbers at 0 and references at
 * null. As all fields are Strings, primitives or String arrays, instances can go through Java
 * serialization, and toString prints every field except artworkLocalPath.
 */
package com.valmevex.androiditunesclientlibrary.service.entity;

import java.io.Serializable;
import java.util.Arrays;

public class PodcastEntity implements Serializable {

    /**
     * Stays 0 when the JSON has no artistId key, as does every other numeric field here.
     */
    private long artistId;
    private String artistName;
    private String artistViewUrl;
    /**
     * Filled only from a JSON key of the same name or through setArtworkLocalPath, and left out of
     * toString.
     */
    private String artworkLocalPath;
    /**
     * Each artwork size is its own field because Gson maps a key such as artworkUrl600 only to the
     * field with that exact name.
     */
    private String artworkUrl100;
    private String artworkUrl30;
    private String artworkUrl60;
    private String artworkUrl600;
    private String collectionCensoredName;
    /**
     * Kept as the raw string from the reply; nothing here checks its value.
     */
    private String collectionExplicitness;
    /**
     * Prices are double, so Gson reads fractional prices such as 0.99 as well as whole ones.
     */
    private double collectionHdPrice;
    private long collectionId;
    private String collectionName;
    private double collectionPrice;
    private String collectionViewUrl;
    private String country;
    private String currency;
    /**
     * A plain String, so it can be handed straight to PodcastEntriesAsyncTask.execute as its feed
     * URL parameter.
     */
    private String feedUrl;
    /**
     * Both genre arrays keep the order of the JSON lists and are null when the key is absent.
     */
    private String[] genreIds;
    private String[] genres;
    private String kind;
    private String primaryGenreName;
    private String radioStationUrl;
    /**
     * Kept as the raw JSON string; no date parsing happens in this class.
     */
    private String releaseDate;
    private String trackCensoredName;
    private long trackCount;
    private String trackExplicitness;
    private double trackHdPrice;
    private double trackHdRentalPrice;
    /**
     * Gson reads the JSON number straight into this long, so an id beyond int range still fits.
     */
    private long trackId;
    private String trackName;
    private double trackPrice;
    private double trackRentalPrice;
    private String trackViewUrl;
    private String wrapperType;

    public long getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtistViewUrl() {
        return artistViewUrl;
    }

    public String getArtworkLocalPath() {
        return artworkLocalPath;
    }

    public String getArtworkUrl100() {
        return artworkUrl100;
    }

    public String getArtworkUrl30() {
        return artworkUrl30;
    }

    public String getArtworkUrl60() {
        return artworkUrl60;
    }

    public String getArtworkUrl600() {
        return artworkUrl600;
    }

    public String getCollectionCensoredName() {
        return collectionCensoredName;
    }

    public String getCollectionExplicitness() {
        return collectionExplicitness;
    }

    /**
     * Returns 0.0 both when the reply had no such key and when the price really is 0.
     */
    public double getCollectionHdPrice() {
        return collectionHdPrice;
    }

    public long getCollectionId() {
        return collectionId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public double getCollectionPrice() {
        return collectionPrice;
    }

    public String getCollectionViewUrl() {
        return collectionViewUrl;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this object.
     */
    public String[] getGenreIds() {
        return genreIds;
    }

    /**
     * Shares the stored array with the caller in the same way as getGenreIds.
     */
    public String[] getGenres() {
        return genres;
    }

    public String getKind() {
        return kind;
    }

    public String getPrimaryGenreName() {
        return primaryGenreName;
    }

    public String getRadioStationUrl() {
        return radioStationUrl;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getTrackCensoredName() {
        return trackCensoredName;
    }

    /**
     * 0 both for a reply with no trackCount key and for a real count of zero.
     */
    public long getTrackCount() {
        return trackCount;
    }

    public String getTrackExplicitness() {
        return trackExplicitness;
    }

    public double getTrackHdPrice() {
        return trackHdPrice;
    }

    public double getTrackHdRentalPrice() {
        return trackHdRentalPrice;
    }

    public long getTrackId() {
        return trackId;
    }

    public String getTrackName() {
        return trackName;
    }

    public double getTrackPrice() {
        return trackPrice;
    }

    public double getTrackRentalPrice() {
        return trackRentalPrice;
    }

    public String getTrackViewUrl() {
        return trackViewUrl;
    }

    public String getWrapperType() {
        return wrapperType;
    }

    /**
     * The setters store any value as given, including negative ids or null strings; nothing is
     * validated.
     */
    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setArtistViewUrl(String artistViewUrl) {
        this.artistViewUrl = artistViewUrl;
    }

    public void setArtworkLocalPath(String artworkLocalPath) {
        this.artworkLocalPath = artworkLocalPath;
    }

    public void setArtworkUrl100(String artworkUrl100) {
        this.artworkUrl100 = artworkUrl100;
    }

    public void setArtworkUrl30(String artworkUrl30) {
        this.artworkUrl30 = artworkUrl30;
    }

    public void setArtworkUrl60(String artworkUrl60) {
        this.artworkUrl60 = artworkUrl60;
    }

    public void setArtworkUrl600(String artworkUrl600) {
        this.artworkUrl600 = artworkUrl600;
    }

    public void setCollectionCensoredName(String collectionCensoredName) {
        this.collectionCensoredName = collectionCensoredName;
    }

    public void setCollectionExplicitness(String collectionExplicitness) {
        this.collectionExplicitness = collectionExplicitness;
    }

    public void setCollectionHdPrice(double collectionHdPrice) {
        this.collectionHdPrice = collectionHdPrice;
    }

    public void setCollectionId(long collectionId) {
        this.collectionId = collectionId;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setCollectionPrice(double collectionPrice) {
        this.collectionPrice = collectionPrice;
    }

    public void setCollectionViewUrl(String collectionViewUrl) {
        this.collectionViewUrl = collectionViewUrl;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    /**
     * Stores the caller's array reference without copying, so later writes to that array change
     * this object too.
     */
    public void setGenreIds(String[] genreIds) {
        this.genreIds = genreIds;
    }

    /**
     * Keeps the given reference, as setGenreIds does.
     */
    public void setGenres(String[] genres) {
        this.genres = genres;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setPrimaryGenreName(String primaryGenreName) {
        this.primaryGenreName = primaryGenreName;
    }

    public void setRadioStationUrl(String radioStationUrl) {
        this.radioStationUrl = radioStationUrl;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setTrackCensoredName(String trackCensoredName) {
        this.trackCensoredName = trackCensoredName;
    }

    public void setTrackCount(long trackCount) {
        this.trackCount = trackCount;
    }

    public void setTrackExplicitness(String trackExplicitness) {
        this.trackExplicitness = trackExplicitness;
    }

    public void setTrackHdPrice(double trackHdPrice) {
        this.trackHdPrice = trackHdPrice;
    }

    public void setTrackHdRentalPrice(double trackHdRentalPrice) {
        this.trackHdRentalPrice = trackHdRentalPrice;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public void setTrackPrice(double trackPrice) {
        this.trackPrice = trackPrice;
    }

    public void setTrackRentalPrice(double trackRentalPrice) {
        this.trackRentalPrice = trackRentalPrice;
    }

    public void setTrackViewUrl(String trackViewUrl) {
        this.trackViewUrl = trackViewUrl;
    }

    public void setWrapperType(String wrapperType) {
        this.wrapperType = wrapperType;
    }

    /**
     * The label reads PodcastBean; strings print inside single quotes, so a null one shows as
     * 'null', and the arrays go through Arrays.toString, which prints null for a missing array
     * and, for genres Comedy and News, genres=[Comedy, News].
     */
    @Override
    public String toString() {
        return "PodcastBean{" +
                "wrapperType='" + wrapperType + '\'' +
                ", kind='" + kind + '\'' +
                ", artistId=" + artistId +
                ", collectionId=" + collectionId +
                ", trackId=" + trackId +
                ", artistName='" + artistName + '\'' +
                ", collectionName='" + collectionName + '\'' +
                ", trackName='" + trackName + '\'' +
                ", collectionCensoredName='" + collectionCensoredName + '\'' +
                ", trackCensoredName='" + trackCensoredName + '\'' +
                ", artistViewUrl='" + artistViewUrl + '\'' +
                ", collectionViewUrl='" + collectionViewUrl + '\'' +
                ", feedUrl='" + feedUrl + '\'' +
                ", trackViewUrl='" + trackViewUrl + '\'' +
                ", artworkUrl30='" + artworkUrl30 + '\'' +
                ", artworkUrl60='" + artworkUrl60 + '\'' +
                ", artworkUrl100='" + artworkUrl100 + '\'' +
                ", collectionPrice=" + collectionPrice +
                ", trackPrice=" + trackPrice +
                ", trackRentalPrice=" + trackRentalPrice +
                ", collectionHdPrice=" + collectionHdPrice +
                ", trackHdPrice=" + trackHdPrice +
                ", trackHdRentalPrice=" + trackHdRentalPrice +
                ", releaseDate='" + releaseDate + '\'' +
                ", collectionExplicitness='" + collectionExplicitness + '\'' +
                ", trackExplicitness='" + trackExplicitness + '\'' +
                ", trackCount=" + trackCount +
                ", country='" + country + '\'' +
                ", currency='" + currency + '\'' +
                ", primaryGenreName='" + primaryGenreName + '\'' +
                ", radioStationUrl='" + radioStationUrl + '\'' +
                ", artworkUrl600='" + artworkUrl600 + '\'' +
                ", genreIds=" + Arrays.toString(genreIds) +
                ", genres=" + Arrays.toString(genres) +
                '}';
    }
}
