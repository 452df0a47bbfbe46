/*
 * Searches for podcasts off the main thread. search takes the first parameter list, makes sure it
 * asks for the podcast entity, builds the URL with ItunesSearchApiUrlBuilder, runs a blocking
 * OkHttp GET and parses the reply with Gson. getJson reduces the body to the array that starts at
 * its first '[' before parsing. Any failure yields an empty array instead of null, and
 * onPostExecute passes the result to the listener if one was set.
 */
package com.valmevex.androiditunesclientlibrary.service;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.valmevex.androiditunesclientlibrary.core.OnApiResultListener;
import com.valmevex.androiditunesclientlibrary.service.entity.PodcastEntity;
import com.valmevex.androiditunesclientlibrary.service.parameter.BasicParameter;
import com.valmevex.androiditunesclientlibrary.service.parameter.ParameterInterface;
import com.valmevex.androiditunesclientlibrary.service.parameter.ParametersListInterface;
import com.valmevex.androiditunesclientlibrary.service.parameter.key.Key;
import com.valmevex.androiditunesclientlibrary.service.parameter.value.EntityValue;
import com.valmevex.androiditunesclientlibrary.service.utils.ItunesSearchApiUrlBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class SearchPodcastAsyncTask extends AsyncTask<ParametersListInterface, Void, PodcastEntity[]> {

    private OnApiResultListener listener;

    private String getJson(InputStreamReader inputStream) throws IOException {
        StringBuilder buf = new StringBuilder();
        BufferedReader bufReader = new BufferedReader(inputStream);
        String line;
        // Closing the reader also closes the response body, after a read error too.
        try {
            while ((line = bufReader.readLine()) != null) {
                buf.append(line);
            }
        } finally {
            bufReader.close();
        }
        String data = buf.toString();
        // Keeps the text from the first '[' to the end, then drops the last character; for
        // {"resultCount":1,"results":[{...}]} that leaves [{...}]. With no '[' the index is -1 and
        // substring throws.
        int indexOpenBrackets = data.indexOf("[");
        data = data.substring(indexOpenBrackets, data.length());
        data = data.substring(0, data.length() - 1);
        return data;
    }

    /**
     * Changes the caller's list in place: a BasicParameter for the podcast entity is appended
     * unless some parameter already pairs the entity key with the podcast value. An entity
     * parameter with any other value does not count, so the podcast one is added beside it.
     */
    private String getUrl(ParametersListInterface parameters) {
        boolean haveEntityParameter = false;
        List<ParameterInterface> parameterInterfaces = parameters.getList();
        for (ParameterInterface parameterInterface : parameterInterfaces) {
            if (parameterInterface.getKey().equals(Key.ENTITY.getValue()) &&
                    parameterInterface.getValue().equals(EntityValue.POSCAST.getValue())) {
                haveEntityParameter = true;
            }
        }
        if (!haveEntityParameter) {
            parameters.add(new BasicParameter(EntityValue.POSCAST));
        }
        return ItunesSearchApiUrlBuilder.build(parameters);
    }

    protected void notifyResult(PodcastEntity[] results) {
        if (listener != null) {
            listener.onResult(results);
        }
    }

    protected PodcastEntity[] search(ParametersListInterface... params) {
        // Only the first list is used, and it is read outside the try, so calling with no lists
        // throws instead of returning an empty array.
        ParametersListInterface parameters = params[0];
        PodcastEntity[] podcastEntities;
        try {
            String getURL = getUrl(parameters);
            // The URL, the request, the response and the raw JSON are each logged under the Search
            // tag.
            Log.d("Search", getURL);

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(getURL)
                    .build();
            Log.d("Search", request.toString());

            Response response = client.newCall(request).execute();
            Log.d("Search", response.toString());
            String json = getJson((InputStreamReader) response.body().charStream());
            Log.d("Search", json);
            podcastEntities = new Gson().fromJson(json, PodcastEntity[].class);
        } catch (Exception e) {
            // An empty array, not null, so a listener can iterate the result without a null check.
            podcastEntities = new PodcastEntity[]{};
        }
        return podcastEntities;
    }

    @Override
    protected PodcastEntity[] doInBackground(ParametersListInterface... params) {
        return search(params);
    }

    @Override
    protected void onPostExecute(PodcastEntity[] results) {
        notifyResult(results);
    }

    public void setListener(OnApiResultListener listener) {
        this.listener = listener;
    }
}
