/*
 * Pairs a query key's string form with a value string, both fixed once the parameter is built.
 */
package com.valmevex.androiditunesclientlibrary.service.parameter;

import com.valmevex.androiditunesclientlibrary.service.parameter.key.Key;
import com.valmevex.androiditunesclientlibrary.service.parameter.value.EntityValue;

public class BasicParameter implements ParameterInterface {

    private String key;
    private String value;

    public BasicParameter(Key key, String value) {
        // The enum is turned into its query string here, so Key.TERM is stored as "term".
        this.key = key.getValue();
        this.value = value;
    }

    /**
     * An entity value always goes under the entity key.
     */
    public BasicParameter(EntityValue value) {
        // POSCAST thus becomes the pair entity=podcast.
        this(Key.ENTITY, value.getValue());
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
