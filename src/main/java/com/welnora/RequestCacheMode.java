package com.welnora;

/**
 * How the HTTP layer caches a response.
 */
public enum RequestCacheMode {
    /** Nothing is cached. */
    NO_CACHE
}
