/*
 * Holds one cached value as text, the data column of a cache table row.
 */
package com.biquge.ebook.app.bean;

/**
 * A row of cached data.
 */
public class CacheBean {
    private final String data;

    public CacheBean(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
