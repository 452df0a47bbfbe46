package com.pkmmte.pkrss;

import java.util.List;

/**
 * Stand-in for the PkRSS library (not served by any registry): the three calls a feed load makes,
 * all on the main thread.
 */
public interface Callback {
    void onPreload();

    void onLoaded(List<Article> newArticles);

    void onLoadFailed();
}
