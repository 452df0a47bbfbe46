package com.valmevex.androiditunesclientlibrary.service.entity;

import java.io.Serializable;

/**
 * Holds one feed entry as Gson maps an rss2json item. As in PodcastEntity, each field name must
 * match a response key exactly, and fields with no matching key stay null.
 */
public class PodcastEntryEntity implements Serializable {

    private String title;
    /**
     * Kept as the raw response string, such as "2018-03-01 10:00:00".
     */
    private String pubDate;
    private String link;
    private String guid;
    private String author;
    private String thumbnail;
    private String description;
    private String content;
    private Enclosure enclosure;
    private String[] categories;

    public String getTitle() {
        return title;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getLink() {
        return link;
    }

    public String getGuid() {
        return guid;
    }

    public String getAuthor() {
        return author;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public Enclosure getEnclosure() {
        return enclosure;
    }

    public String[] getCategories() {
        return categories;
    }

    /**
     * The entry's media file. Its length is in bytes and its duration in seconds; absent keys
     * leave 0.
     */
    public static class Enclosure implements Serializable {
        private String link;
        private String type;
        private long length;
        private long duration;

        public String getLink() {
            return link;
        }

        public String getType() {
            return type;
        }

        public long getLength() {
            return length;
        }

        public long getDuration() {
            return duration;
        }
    }
}
