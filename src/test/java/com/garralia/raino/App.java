/*
 * Test harness that builds MainActivity through Robolectric after clearing the static state. It
 * reaches the toolbar, button, pager, tabs, list and browser by view id or type. Looper helpers
 * run posted main-thread work, and open imitates a page load on the shadow WebView.
 */
package com.garralia.raino;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.garralia.raino.stats.utls;
import com.garralia.raino.ui.Fab;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Launches MainActivity as the host does and reaches its views as a user would.
 */
public class App {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    public MainActivity activity;

    public App() {
        // These statics outlive one activity, so each App starts without the adapter and
        // connection an earlier test left behind.
        utls.downloads = null;
        utls.controler = null;
        MainActivity.context = null;
        // setup runs the activity through create, start and resume; idle then runs what those
        // steps posted.
        activity = controller.setup().get();
        idle();
    }

    /**
     * The activity is made again, as on a rotation.
     */
    public void recreate() {
        activity = controller.recreate().get();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main thread until the condition holds, for 15 seconds at most.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // 15_000_000_000 ns is the 15 second limit, measured on the real clock.
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            // frames come every 16 ms of the paused clock, and work posted behind a layout waits for them
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            try {
                // The real sleep lets download threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public Toolbar toolbar() {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    public Fab fab() {
        return (Fab) activity.findViewById(R.id.fab);
    }

    public ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    public View tab(int position) {
        // The tab layout's first child is the strip that holds one view per tab.
        return ((ViewGroup) ((SmartTabLayout) activity.findViewById(R.id.viewpagertab)).getChildAt(0)).getChildAt(position);
    }

    public void tapTab(int position) {
        tab(position).performClick();
        idle();
    }

    public ListView list() {
        return page(ListView.class);
    }

    public WebView browser() {
        return page(WebView.class);
    }

    /**
     * Returns the first pager child of the given type; this is how the list and browser pages are
     * told apart.
     */
    private <T extends View> T page(Class<T> type) {
        for (int i = 0; i < pager().getChildCount(); i++) {
            if (type.isInstance(pager().getChildAt(i))) {
                return type.cast(pager().getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    public WebViewClient client() {
        return shadowOf(browser()).getWebViewClient();
    }

    /**
     * The browser starts loading url.
     */
    public void open(String url) {
        browser().loadUrl(url);
        // The shadow WebView only records loadUrl, so the client's onPageStarted is called here as
        // a real load would call it.
        client().onPageStarted(browser(), url, null);
        idle();
    }
}
