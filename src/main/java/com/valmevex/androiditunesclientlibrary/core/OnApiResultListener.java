/*
 * Callback that receives a finished task's results as an untyped array of objects.
 */
package com.valmevex.androiditunesclientlibrary.core;

public interface OnApiResultListener {
    void onResult(Object[] objects);
}
