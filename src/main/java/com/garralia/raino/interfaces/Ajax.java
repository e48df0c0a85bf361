/*
 * Receives calls from page JavaScript, which arrive off the main thread. Each method first stores
 * the page title in the static field. It then posts the same url and title to the main looper,
 * where the matching interact method runs. The caller returns before that happens.
 */
package com.garralia.raino.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The JavaScript bridge of the browser. Pages call it on a background thread; each call keeps the
 * title and is handed to the interact on the main thread.
 */
public class Ajax {
    /**
     * Shared by all bridges and written on the calling thread. It already holds the title when a
     * call returns, before the posted work runs.
     */
    public static String title;

    private final interact connection;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Ajax(interact connection) {
        this.connection = connection;
    }

    /**
     * When called from FIND_MEDIA, url here is a JSON array of the source urls.
     */
    @JavascriptInterface
    public void onVideoSourcesItercept(final String url, final String title) {
        Ajax.title = title;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connection.onVideoSourcesItercept(url, title);
            }
        });
    }

    @JavascriptInterface
    public void onVideoSrcItercept(final String url, final String title) {
        Ajax.title = title;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connection.onVideoSrcItercept(url, title);
            }
        });
    }

    @JavascriptInterface
    public void onAudioSourcesItercept(final String url, final String title) {
        Ajax.title = title;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connection.onAudioSourcesItercept(url, title);
            }
        });
    }

    @JavascriptInterface
    public void onAudioSrcItercept(final String url, final String title) {
        Ajax.title = title;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connection.onAudioSrcItercept(url, title);
            }
        });
    }
}
