/*
 * Holds two membership flags that are set once at construction and never change, since both fields
 * are final.
 */
package com.biquge.ebook.app.bean;

/**
 * The signed-in user's memberships.
 */
public class User {
    private final boolean noAd;
    private final boolean kingPower;

    public User(boolean noAd, boolean kingPower) {
        this.noAd = noAd;
        this.kingPower = kingPower;
    }

    public boolean isNoAd() {
        return noAd;
    }

    public boolean isKingPower() {
        return kingPower;
    }
}
