/*
 * Collects the app-init answer into a list supplied by the caller, appending each result in the
 * order it arrives.
 */
package com.welnora;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Receives the app-init answer for a running task and leaves it in the task's list.
 */
public class InitResultCallback {
    private final ArrayList<JSONObject> results;

    public InitResultCallback(AsyncTaskCallback<?> task, ArrayList<JSONObject> results) {
        this.results = results;
    }

    public void onResult(JSONObject result) {
        results.add(result);
    }
}
