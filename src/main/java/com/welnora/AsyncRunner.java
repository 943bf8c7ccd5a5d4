/*
 * Adapts an AsyncTaskCallback to Android's AsyncTask, passing each step through unchanged.
 */
package com.welnora;

import android.os.AsyncTask;

/**
 * Runs an AsyncTaskCallback: onPreExecute at once, doInBackground on a background thread, then
 * onPostExecute with its result on the main thread. Tasks run one after another, in the order
 * they were started.
 */
public class AsyncRunner<T> {
    public void execute(AsyncTaskCallback<? extends T> callback) {
        // A fresh AsyncTask is built on every call, because an AsyncTask instance can run only
        // once; execute() uses the default serial executor.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                callback.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... params) {
                // The return value goes to onPostExecute untouched and typed as Object, so callers
                // cast it themselves.
                return callback.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                callback.onPostExecute(result);
            }
        }.execute();
    }
}
