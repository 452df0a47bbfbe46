package com.valmevex.androiditunesclientlibrary.service.parameter;

import java.util.List;

/**
 * The parameters of one search, in the order they go into the URL.
 */
public interface ParametersListInterface {
    List<ParameterInterface> getList();

    void add(ParameterInterface parameter);
}
