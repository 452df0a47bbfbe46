package com.pkmmte.pkrss;

/**
 * Stand-in for the PkRSS library: one feed item, with its publication date in milliseconds since
 * the epoch (0 when the feed gives none).
 */
public class Article {

    private String title;
    private long date;
    private Enclosure enclosure;

    Article(String title, long date, Enclosure enclosure) {
        this.title = title;
        this.date = date;
        this.enclosure = enclosure;
    }

    public String getTitle() {
        return title;
    }

    public long getDate() {
        return date;
    }

    public Enclosure getEnclosure() {
        return enclosure;
    }

    /**
     * The item's media file.
     */
    public static class Enclosure {
        private String url;

        Enclosure(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
