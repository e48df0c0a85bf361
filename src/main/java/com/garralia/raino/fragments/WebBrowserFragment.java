/*
 * Supplies the browser page: a WebView with JavaScript on and the Ajax bridge attached, whose
 * client reports to the interact connection. Each page start and finish is passed on. After a
 * finish, the FIND_MEDIA script runs in the page and calls back through the bridge. Each loaded
 * resource whose path ends in a media extension is reported with the page url and title.
 * Setconnection must come before onCreateView, or else the activity is cast to interact.
 */
package com.garralia.raino.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garralia.raino.interfaces.Ajax;
import com.garralia.raino.interfaces.interact;

/**
 * The browser page: one WebView that reports page loads and the media it finds to the connection.
 */
public class WebBrowserFragment extends Fragment {

    // Hands each video or audio element's own src, and its source urls as a JSON array, to Ajax.
    private static final String FIND_MEDIA = "javascript:(function(){var t=document.title;"
            + "var m=document.querySelectorAll('video,audio');for(var i=0;i<m.length;i++){"
            + "var k=m[i].tagName=='VIDEO'?'Video':'Audio';"
            + "if(m[i].src)Ajax['on'+k+'SrcItercept'](m[i].src,t);"
            + "var s=m[i].getElementsByTagName('source'),u=[];"
            + "for(var j=0;j<s.length;j++)u.push(s[j].src);"
            + "if(u.length)Ajax['on'+k+'SourcesItercept'](JSON.stringify(u),t);}})()";
    /**
     * Checked against the lowercased path and anchored at its end, so "/clip.MP4" passes but
     * "/clip.mp4.css" does not.
     */
    private static final String MEDIA_FILE = ".*\\.(mp4|webm|3gp|m4a|mp3|m3u8)$";

    private interact connection;
    private WebView webView;

    public void Setconnection(interact connection) {
        this.connection = connection;
    }

    /**
     * Null until onCreateView has run.
     */
    public WebView getbrowser() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (connection == null) {
            // Restored by the fragment manager after a recreation, before the adapter has seen it.
            connection = (interact) getActivity();
        }
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // The name must be Ajax, the object that FIND_MEDIA calls. The bridge keeps the connection
        // as it is at this point.
        webView.addJavascriptInterface(new Ajax(connection), "Ajax");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // False lets the WebView follow every link itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                connection.OnStart(view);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                connection.Onfinesh(view);
                view.loadUrl(FIND_MEDIA);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // getPath drops the query, so "?x=1" after the extension still matches.
                String path = Uri.parse(url).getPath();
                if (path != null && path.toLowerCase().matches(MEDIA_FILE)) {
                    connection.OnreciveVideourl(view, url, view.getUrl(), view.getTitle());
                }
            }
        });
        connection.oncreate(webView);
        return webView;
    }
}
