/*
 * Static slot for the comic image config currently applied.
 */
package com.welnora;

import com.manhua.data.bean.ComicImageConifg;

/**
 * The comic image config in use.
 */
public final class ComicImageHolder {
    public static ComicImageConifg config;

    private ComicImageHolder() {
    }
}
