/*
 * Gives the entity key's one value its query string, which BasicParameter's entity constructor
 * reads.
 */
package com.valmevex.androiditunesclientlibrary.service.parameter.value;

/**
 * Values of the entity key.
 */
public enum EntityValue {
    POSCAST("podcast");

    private String value;

    EntityValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
