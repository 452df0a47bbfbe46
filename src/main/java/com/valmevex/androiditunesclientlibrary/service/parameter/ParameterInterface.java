package com.valmevex.androiditunesclientlibrary.service.parameter;

/**
 * One query parameter of an iTunes search, as its key and value strings.
 */
public interface ParameterInterface {
    String getKey();

    String getValue();
}
