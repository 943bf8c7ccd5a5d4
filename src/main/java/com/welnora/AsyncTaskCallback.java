/*
 * Base class whose hooks do nothing by default, so a task only has to supply doInBackground.
 */
package com.welnora;

/**
 * The steps of a task that AsyncRunner runs: onPreExecute and onPostExecute on the main thread,
 * doInBackground on a background thread.
 */
public abstract class AsyncTaskCallback<T> {
    public void onPreExecute() {
    }

    public abstract Object doInBackground();

    public void onPostExecute(Object result) {
    }
}
