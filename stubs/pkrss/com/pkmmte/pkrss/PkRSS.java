/*
 * Parses only each item's title, pubDate and enclosure url, while PkRSS's own parser also fills
 * further Article fields such as description, author and content.
 */
package com.pkmmte.pkrss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the PkRSS library (not served by any registry). It downloads an RSS feed on a
 * background thread, parses its items (title, pubDate, enclosure url) and keeps them by feed URL,
 * so that get(url) returns what the last load of that URL found.
 */
public class PkRSS {

    private static PkRSS instance;

    private final Map<String, List<Article>> articles = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized PkRSS with(Context context) {
        if (instance == null) {
            instance = new PkRSS();
        }
        return instance;
    }

    public Request load(String url) {
        return new Request(url);
    }

    public synchronized List<Article> get(String url) {
        return articles.get(url);
    }

    private synchronized void put(String url, List<Article> list) {
        articles.put(url, list);
    }

    static List<Article> parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        List<Article> list = new ArrayList<>();
        String title = null;
        String enclosure = null;
        long date = 0;
        boolean inItem = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("item")) {
                    inItem = true;
                    title = null;
                    enclosure = null;
                    date = 0;
                } else if (inItem && name.equals("title")) {
                    title = parser.nextText().trim();
                } else if (inItem && name.equals("pubDate")) {
                    try {
                        date = format.parse(parser.nextText().trim()).getTime();
                    } catch (ParseException e) {
                        date = 0;
                    }
                } else if (inItem && name.equals("enclosure")) {
                    enclosure = parser.getAttributeValue(null, "url");
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                inItem = false;
                list.add(new Article(title, date, new Article.Enclosure(enclosure)));
            }
        }
        return list;
    }

    public class Request {
        private final String url;
        private Callback callback;

        Request(String url) {
            this.url = url;
        }

        public Request callback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Calls onPreload at once, then onLoaded or onLoadFailed on the main thread once the feed
         * has been fetched and parsed.
         */
        public void async() {
            if (callback != null) {
                callback.onPreload();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Article> list = null;
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        try (InputStream in = connection.getInputStream()) {
                            list = parse(in);
                        } finally {
                            connection.disconnect();
                        }
                        put(url, list);
                    } catch (Exception e) {
                        list = null;
                    }
                    final List<Article> loaded = list;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback == null) {
                                return;
                            }
                            if (loaded == null) {
                                callback.onLoadFailed();
                            } else {
                                callback.onLoaded(loaded);
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
