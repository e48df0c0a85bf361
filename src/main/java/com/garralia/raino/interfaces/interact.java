/*
 * Declares callbacks that one object implements. WebBrowserFragment calls the page and resource
 * ones, and Ajax calls the four Itercept ones on the main thread.
 */
package com.garralia.raino.interfaces;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the browser, its JavaScript bridge and the downloads list report to the activity.
 */
public interface interact {

    void onItemClick(String ID, int pos, ArrayList<HashMap<String, String>> array);

    void onplay(String absolutePath, String img, String title);

    void oncreate(WebView b);

    /**
     * url is the media resource; pageUrl and title belong to the page loading it.
     */
    void OnreciveVideourl(WebView view, String url, String pageUrl, String title);

    void Onfinesh(WebView view);

    void onAudioSourcesItercept(String url, String title);

    void onAudioSrcItercept(String url, String title);

    void onVideoSourcesItercept(String url, String title);

    void onVideoSrcItercept(String url, String title);

    void OnStart(WebView view);

    void OnStartsite(WebView view);
}
