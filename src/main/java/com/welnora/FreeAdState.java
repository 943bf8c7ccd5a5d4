/*
 * Shared mutable state of the free periods earned by watching a video. Its one instance sits in
 * Holder and is written by the config apply step and by the end timers.
 */
package com.welnora;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Ad-free reading earned by watching a video.
 */
public class FreeAdState {
    public boolean chapterMidFree;
    public boolean insertFree;
    public boolean topRightFree;
    public int addTimes;
    public ArrayList<String> freeList;
    public String linkText;
    public boolean bookFreeActive;
    public Timer bookFreeTimer;
    public boolean comicFreeActive;
    public Timer comicFreeTimer;

    /**
     * The static field of a nested class is created only when Holder is first used.
     */
    public static class Holder {
        public static final FreeAdState INSTANCE = new FreeAdState();
    }
}
