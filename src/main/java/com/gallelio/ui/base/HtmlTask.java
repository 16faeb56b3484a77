package com.gallelio.ui.base;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches one URL's text off the main thread and hands it to the callback on the main thread; a
 * failed fetch gives an empty text.
 */
public class HtmlTask extends AsyncTask<String, Void, String> {

    public interface HtmlTaskCallback {
        void onReceiveHtml(String html);
    }

    private static final String TAG = "HtmlTask";

    private final HtmlTaskCallback callback;

    public HtmlTask(HtmlTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        try (InputStream stream = new URL(urls[0]).openStream()) {
            Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            Log.e(TAG, "Fetching " + urls[0] + " failed", e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String html) {
        callback.onReceiveHtml(html);
    }
}
