package com.valmevex.androiditunesclientlibrary.service.parameter.key;

/**
 * Query keys of the iTunes search API.
 */
public enum Key {
    TERM("term"),
    ENTITY("entity"),
    LIMIT("limit"),
    SORT("sort");

    private String value;

    Key(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
