/*
 * Fetches a podcast feed's entries off the main thread by sending the feed URL in params[0] to the
 * rss2json API and parsing its reply with Gson. fetchEntries builds the request URL and runs a
 * blocking OkHttp call, getJson trims the body to the text between the items and responseDetails
 * keys, and Gson reads that text as an array. onPostExecute then hands the array, or null on any
 * failure, to the listener.
 */
package com.valmevex.androiditunesclientlibrary.service;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.valmevex.androiditunesclientlibrary.core.OnApiResultListener;
import com.valmevex.androiditunesclientlibrary.service.entity.PodcastEntryEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PodcastEntriesAsyncTask extends AsyncTask<String, Void, PodcastEntryEntity[]> {

    /**
     * Stays null until setListener is called; notifyResult checks for that and then drops the
     * result.
     */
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
        // The cut starts 9 characters after the start of the first "items" match, which is 4 past
        // its end; with no match indexOf gives -1, so the cut starts at index 8.
        int indexItems = data.indexOf("items") + 9;
        data = data.substring(indexItems, data.length());
        // The end is 5 characters before the first "responseDetails" in the trimmed text; with no
        // match the index is -6 and substring throws, which fetchEntries turns into a null result.
        int indexResponseDetails = data.indexOf("responseDetails") - 5;
        data = data.substring(0, indexResponseDetails);
        return data;
    }

    protected void notifyResult(PodcastEntryEntity[] entries) {
        if (listener != null) {
            listener.onResult(entries);
        }
    }

    /**
     * Only params[0] is used, and it is appended URL-encoded after rss_url=. An empty params array
     * throws here, outside the try block.
     */
    protected PodcastEntryEntity[] fetchEntries(String... params) {
        StringBuilder builder = new StringBuilder();
        // The rss2json.url system property, when set, replaces the default endpoint.
        builder.append(System.getProperty("rss2json.url", "https://api.rss2json.com/v1/api.json"));
        builder.append("?");
        builder.append("rss_url");
        builder.append("=");
        builder.append(Uri.encode(params[0]));
        String getURL = builder.toString();
        PodcastEntryEntity[] podcastEntryEntities;
        try{
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(getURL)
                    .build();
            Response response = client.newCall(request).execute();
            String json = getJson((InputStreamReader) response.body().charStream());
            podcastEntryEntities = new Gson().fromJson(json, PodcastEntryEntity[].class);
        }catch (Exception e){
            // Any failure in the request, the cast, reading or parsing ends here, so the listener
            // gets null rather than an exception.
            podcastEntryEntities = null;
        }
        return podcastEntryEntities;
    }

    @Override
    protected PodcastEntryEntity[] doInBackground(String... params) {
        return fetchEntries(params);
    }

    @Override
    protected void onPostExecute(PodcastEntryEntity[] entries) {
        // AsyncTask runs this on the main thread once doInBackground has returned.
        notifyResult(entries);
    }

    public void setListener(OnApiResultListener listener) {
        this.listener = listener;
    }
}
