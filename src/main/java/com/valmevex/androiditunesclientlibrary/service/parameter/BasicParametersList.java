/*
 * Keeps parameters in the order they are added, duplicates included; getList hands out the list
 * itself, so later adds show through it.
 */
package com.valmevex.androiditunesclientlibrary.service.parameter;

import java.util.ArrayList;
import java.util.List;

public class BasicParametersList implements ParametersListInterface {

    private List<ParameterInterface> list = new ArrayList<>();

    @Override
    public List<ParameterInterface> getList() {
        return list;
    }

    @Override
    public void add(ParameterInterface parameter) {
        list.add(parameter);
    }
}
