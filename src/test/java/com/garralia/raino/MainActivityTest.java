/*
 * Robolectric tests of the main screen through App. They cover tabs and toolbar titles, search and
 * its recent-query provider, the rating prompt and market link, browser navigation and the back
 * key, media detection showing the button, and ad rows and the interstitial. Launch counts are
 * written to the "rate_app" preferences before an App is built, because each App adds one launch
 * and several results differ from the third launch on.
 */
package com.garralia.raino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.garralia.raino.adabter.DownlodItem;
import com.garralia.raino.adabter.HomePagerAdapter;
import com.garralia.raino.interfaces.Ajax;
import com.garralia.raino.provider.MyProvider;
import com.garralia.raino.stats.utls;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each new App adds one to this count, so setLaunches(2) makes the next App the third launch.
     */
    private static void setLaunches(long count) {
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_app", 0).edit().putLong("launch_count", count).commit();
    }

    private static Cursor suggestions(Context context) {
        // Queries the provider's suggestion uri with an empty query, so the count is the number of
        // stored queries, as the waits use it.
        return context.getContentResolver().query(Uri.parse("content://" + MyProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, null, new String[]{""}, null);
    }

    private static SearchView searchView(App app) {
        return (SearchView) app.toolbar().getMenu().findItem(R.id.menu_searc).getActionView();
    }

    @Test
    public void startShowsTabsTheListAndNoButton() {
        App app = new App();

        assertNotNull(app.toolbar().getLogo());
        assertEquals("Downloads", ((TextView) app.tab(0)).getText().toString());
        assertEquals("Browser", ((TextView) app.tab(1)).getText().toString());
        assertSame(utls.downloads, app.list().getAdapter());
        assertEquals(View.GONE, app.fab().getVisibility());
        assertEquals(1, app.activity.getSharedPreferences("rate_app", 0).getLong("launch_count", 0));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);

        // after a rotation the pager shows the pages the fragment manager restored
        app.recreate();
        HomePagerAdapter pages = (HomePagerAdapter) app.pager().getAdapter();
        assertSame(app.list(), pages.getlist());
        assertSame(app.browser(), pages.getbrowser());
        // Search after the recreation must load into the restored browser.
        searchView(app).setQuery("http://127.0.0.1/page", true);
        assertEquals("http://127.0.0.1/page", shadowOf(app.browser()).getLastLoadedUrl());
    }

    @Test
    public void switchingTabsRetitlesTheToolbar() {
        App app = new App();
        app.browser().loadUrl("http://127.0.0.1/page");

        app.tapTab(1);
        assertEquals(1, app.pager().getCurrentItem());
        assertEquals("http://127.0.0.1/page", app.toolbar().getSubtitle().toString());

        app.tapTab(0);
        assertEquals("Downloads", app.toolbar().getTitle().toString());
        assertEquals("", app.toolbar().getSubtitle().toString());
        assertEquals(View.GONE, app.fab().getVisibility());
    }

    @Test
    public void searchLoadsVideoResultsOrTheUrlAndIsRemembered() {
        App app = new App();
        searchView(app).setQuery("cats", true);
        App.idle();
        assertEquals(1, app.pager().getCurrentItem());
        // A word becomes a video search, and on the first launch the query also excludes
        // youtube.com.
        assertEquals("http://www.google.com/search?q=cats+-site:youtube.com&tbm=vid", shadowOf(app.browser()).getLastLoadedUrl());

        // Text that is a url is loaded as it is.
        searchView(app).setQuery("http://127.0.0.1/page", true);
        assertEquals("http://127.0.0.1/page", shadowOf(app.browser()).getLastLoadedUrl());

        // Both the word and the url are stored, giving two suggestions.
        App.waitUntil(() -> suggestions(app.activity).getCount() == 2);

        setLaunches(2);
        App rated = new App();
        searchView(rated).setQuery("dogs", true);
        // On the third launch, the same kind of search goes out without the site exclusion.
        assertEquals("http://www.google.com/search?q=dogs&tbm=vid", shadowOf(rated.browser()).getLastLoadedUrl());
    }

    @Test
    public void suggestionSearchesAgainAndClearEmptiesHistory() {
        App app = new App();
        searchView(app).setQuery("cats", true);
        App.waitUntil(() -> suggestions(app.activity).getCount() == 1);
        // the provider's cursor as a content resolver wraps it, read as the SearchView lists it
        Cursor recent = new CursorWrapper(suggestions(app.activity));
        // Reading the count makes the cursor load its rows now, before the history is cleared.
        recent.getCount();

        // The action run here is expected to empty the history, as the wait checks.
        app.toolbar().getMenu().performIdentifierAction(18, 0);
        App.waitUntil(() -> suggestions(app.activity).getCount() == 0);

        // Loading another url first shows that the click caused the next load.
        app.browser().loadUrl("http://127.0.0.1/other");
        searchView(app).setSuggestionsAdapter(new SimpleCursorAdapter(app.activity, android.R.layout.simple_list_item_1,
                recent, new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1}, 0));
        // Clicking the first old suggestion searches cats again, with the first-launch exclusion.
        app.activity.onSuggestionClick(0);
        assertEquals("http://www.google.com/search?q=cats+-site:youtube.com&tbm=vid", shadowOf(app.browser()).getLastLoadedUrl());
    }

    @Test
    public void rateOpensTheMarketFromTheMenuAndThePrompt() {
        App app = new App();
        // The action run here is expected to open the store page for this package, read from the
        // next started activity.
        app.toolbar().getMenu().performIdentifierAction(8, 0);
        Intent market = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.garralia.raino"), market.getData());

        // With the count at 1, the next App is launch 2 and shows no prompt, since AppRater
        // returns below three.
        setLaunches(1);
        new App();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The third launch reaches LAUNCHES_UNTIL_PROMPT, and the positive button starts the same
        // market uri.
        App third = new App();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(market.getData(), shadowOf(third.activity).getNextStartedActivity().getData());
    }

    @Test
    public void browsingFollowsThePageAndBackWalksHistory() {
        App app = new App();
        app.open("http://www.youtube.com/watch?v=abc");
        // A youtube watch url shows the button as soon as the page starts.
        assertEquals(View.VISIBLE, app.fab().getVisibility());
        app.client().onPageFinished(app.browser(), "http://www.youtube.com/watch?v=abc");
        assertEquals("http://www.youtube.com/watch?v=abc", app.toolbar().getSubtitle().toString());
        // After a finish, the browser runs the FIND_MEDIA script, seen as the last javascript:
        // load.
        assertTrue(shadowOf(app.browser()).getLastLoadedUrl().startsWith("javascript:"));

        app.open("http://127.0.0.1/page");
        // A page on another host hides the button again.
        assertEquals(View.GONE, app.fab().getVisibility());

        shadowOf(app.browser()).setCanGoBack(true);
        // With history, back goes back one page and the activity stays.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(app.browser()).getGoBackInvocations());
        assertFalse(app.activity.isFinishing());
        shadowOf(app.browser()).setCanGoBack(false);
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void mediaOnThePageShowsAndShakesTheButton() throws Exception {
        App app = new App();
        app.open("http://127.0.0.1/page");
        // A .css path does not match the media pattern, so the button stays hidden.
        app.client().onLoadResource(app.browser(), "http://127.0.0.1/style.css");
        assertEquals(View.GONE, app.fab().getVisibility());
        // The path /clip.MP4 matches once lowercased, and the query is ignored. The button appears
        // and shakes with a TranslateAnimation.
        app.client().onLoadResource(app.browser(), "http://127.0.0.1/clip.MP4?x=1");
        assertEquals(View.VISIBLE, app.fab().getVisibility());
        assertTrue(app.fab().getAnimation() instanceof TranslateAnimation);

        app.open("http://127.0.0.1/page");
        Ajax bridge = (Ajax) shadowOf(app.browser()).getJavascriptInterface("Ajax");
        // The bridge is called from another thread, as a page would call it. The title is set at
        // once, while the interact call waits for the main looper.
        Thread page = new Thread(() -> bridge.onVideoSourcesItercept("[\"http://127.0.0.1/a.mp4\"]", "Clip"));
        page.start();
        page.join();
        assertEquals("Clip", Ajax.title);
        App.idle();
        assertEquals(View.VISIBLE, app.fab().getVisibility());
        // Once the posted call has run, the title is expected to be empty again.
        assertEquals("", Ajax.title);
    }

    @Test
    public void countedActionsAskForAnInterstitialAndRatedListsHoldAdRows() throws Exception {
        Field interstitial = DownlodItem.class.getDeclaredField("interstitial");
        interstitial.setAccessible(true);
        // The interstitial lives in a static field, so it is reset by reflection before this App
        // is built.
        interstitial.set(null, null);
        setLaunches(2);
        App app = new App();
        // On the third launch the first row is an ad row, view type 1, holding a
        // NativeExpressAdView.
        assertEquals(1, utls.downloads.getItemViewType(0));
        assertTrue(((ViewGroup) app.list().getChildAt(0)).getChildAt(0) instanceof NativeExpressAdView);

        for (int tab = 1; tab <= 5; tab++) {
            // tab % 2 taps tabs 1, 0, 1, 0, 1. These five taps must not yet create the
            // interstitial; the sixth tap does.
            app.tapTab(tab % 2);
        }
        assertNull(interstitial.get(null));
        app.tapTab(0);
        assertTrue(interstitial.get(null) instanceof InterstitialAd);
    }
}
