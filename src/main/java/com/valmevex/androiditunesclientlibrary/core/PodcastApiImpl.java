package com.valmevex.androiditunesclientlibrary.core;

import android.content.Context;

import com.valmevex.androiditunesclientlibrary.service.SearchPodcastAsyncTask;
import com.valmevex.androiditunesclientlibrary.service.parameter.BasicParameter;
import com.valmevex.androiditunesclientlibrary.service.parameter.BasicParametersList;
import com.valmevex.androiditunesclientlibrary.service.parameter.ParametersListInterface;
import com.valmevex.androiditunesclientlibrary.service.parameter.key.Key;

/**
 * Starts podcast searches; each result set reaches the listener on the main thread.
 */
public class PodcastApiImpl {

    private OnApiResultListener listener;

    /**
     * The searches need nothing from the context.
     */
    public PodcastApiImpl(Context context) {
    }

    public void setListener(OnApiResultListener listener) {
        this.listener = listener;
    }

    /**
     * Every podcast carries the "Podcasts" genre, so this term matches them all, newest first.
     */
    public void listNewPodcasts(int limit) {
        ParametersListInterface parameters = new BasicParametersList();
        parameters.add(new BasicParameter(Key.TERM, "podcast"));
        parameters.add(new BasicParameter(Key.SORT, "recent"));
        parameters.add(new BasicParameter(Key.LIMIT, String.valueOf(limit)));
        search(parameters);
    }

    public void listPodcastByTerm(String term, int limit) {
        ParametersListInterface parameters = new BasicParametersList();
        parameters.add(new BasicParameter(Key.TERM, term));
        parameters.add(new BasicParameter(Key.LIMIT, String.valueOf(limit)));
        search(parameters);
    }

    private void search(ParametersListInterface parameters) {
        SearchPodcastAsyncTask task = new SearchPodcastAsyncTask();
        task.setListener(listener);
        task.execute(parameters);
    }
}
