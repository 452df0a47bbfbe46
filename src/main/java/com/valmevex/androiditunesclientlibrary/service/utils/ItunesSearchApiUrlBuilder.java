/*
 * Turns a parameter list into an iTunes search URL whose base address can be swapped through a
 * system property.
 */
package com.valmevex.androiditunesclientlibrary.service.utils;

import com.valmevex.androiditunesclientlibrary.service.parameter.ParameterInterface;
import com.valmevex.androiditunesclientlibrary.service.parameter.ParametersListInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ItunesSearchApiUrlBuilder {

    /**
     * The search address; the system property "itunes.search.url" points it elsewhere.
     */
    public static String getSearchUrl() {
        return System.getProperty("itunes.search.url", "https://itunes.apple.com/search");
    }

    /**
     * Joins the parameters, values URL-encoded, in list order after the search address.
     */
    public static String build(ParametersListInterface parameters) {
        StringBuilder builder = new StringBuilder(getSearchUrl());
        // The first pair follows "?" and each later one "&": TERM harbour then LIMIT 5 gives
        // .../search?term=harbour&limit=5, and an empty list gives the bare address.
        String separator = "?";
        for (ParameterInterface parameter : parameters.getList()) {
            builder.append(separator);
            builder.append(parameter.getKey());
            builder.append("=");
            try {
                // Only values are encoded, so "road trip" becomes road+trip, while keys are
                // appended as they are.
                builder.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this is not reached in practice.
                throw new IllegalStateException(e);
            }
            separator = "&";
        }
        return builder.toString();
    }
}
