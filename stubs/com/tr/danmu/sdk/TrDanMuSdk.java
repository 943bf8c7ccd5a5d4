package com.tr.danmu.sdk;

/**
 * Stand-in for the third-party danmu (bullet comment) SDK, which no package registry serves. It
 * only keeps the host that the app hands it; it shows no comments.
 */
public final class TrDanMuSdk {
    public static String host;

    private TrDanMuSdk() {
    }

    public static void setHost(String newHost) {
        host = newHost;
    }
}
