/*
 * Mutable bean for the comic image source: a key, label and domain plus a map of host keys, filled
 * through setters and held by ComicImageHolder.
 */
package com.manhua.data.bean;

import java.util.HashMap;

/**
 * Where comic images are loaded from.
 */
public class ComicImageConifg {
    private String key;
    private String label;
    private String domain;
    /**
     * Maps each entry name to one host; the tests expect only the first host of each array entry
     * to be kept.
     */
    private HashMap<String, String> hostKeys;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public HashMap<String, String> getHostKeys() {
        return hostKeys;
    }

    public void setHostKeys(HashMap<String, String> hostKeys) {
        this.hostKeys = hostKeys;
    }
}
