/*
 * Hosts a tabbed pager in which page 1 is a web browser and any other page is treated as the
 * downloads page, and receives the browser's callbacks through the interact interface. Callbacks
 * that report intercepted audio or video sources store a media url and title and show the floating
 * button. A later click on that button queues the stored url in the shared downloads list held by
 * utls, or queues the page url itself on a recognised watch page. Search text is either loaded as
 * a url or turned into a video search in the browser, and is saved as a recent suggestion. A
 * rewarded video ad is loaded at creation and shown on request from the menu.
 */
package com.garralia.raino;

import android.Manifest;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.garralia.raino.adabter.DownlodItem;
import com.garralia.raino.adabter.HomePagerAdapter;
import com.garralia.raino.fragments.WebBrowserFragment;
import com.garralia.raino.interfaces.Ajax;
import com.garralia.raino.interfaces.interact;
import com.garralia.raino.provider.MyProvider;
import com.garralia.raino.stats.AppRater;
import com.garralia.raino.stats.utls;
import com.garralia.raino.ui.Fab;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as listener for pager changes, search input, fab clicks and rewarded-ad events at once, so
 * all of that state lives in the fields below.
 */
public class baseactivity extends AppCompatActivity implements interact,
        ViewPager.OnPageChangeListener, SearchView.OnSuggestionListener, SearchView.OnQueryTextListener, View.OnClickListener, RewardedVideoAdListener {

    /**
     * Tab strip bound to viewPager in onCreate; page-change events reach this activity through it.
     */
    private SmartTabLayout indicator;
    private HomePagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Static so other classes can reach the rewarded ad; it stays null until onCreate has run.
     */
    public static RewardedVideoAd mAd;
    /**
     * WebView of the browser page, handed over by oncreate, Onfinesh or onResume; several handlers
     * test it for null before use.
     */
    private WebView browser;
    /**
     * Recomputed on each non-url search submit and decides which search url is built.
     */
    private boolean plainSearch;
    /**
     * Set when the user asks for an ad before one is loaded; onRewardedVideoAdLoaded shows the ad
     * and clears it.
     */
    private boolean rewardAsked;

    /**
     * True once a media source or watch page has been seen; decides whether the fab scales back in
     * when the browser page is reselected.
     */
    private boolean mediaFound;

    private Context context;


    private SearchView searchView;
    private MenuItem searchItem;
    private String queryMain;

    /**
     * Static flag, false while page 1 (the browser) is selected and true on any other page.
     */
    public static boolean show = false;

    private Fab fab;
    /**
     * Last intercepted media url, read by onClick when the fab is pressed.
     */
    private String url;
    private boolean watchPage;
    /**
     * Title taken from intercept callbacks; onClick uses it only when the browser has no title.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Registers this activity in the shared static utls holder.
        utls.controler = this;
        setSupportActionBar(toolbar);
        AppRater.app_launched(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        context = this;

        mAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is set before loadAd so the load callbacks reach this activity.
        mAd.setRewardedVideoAdListener(this);
        mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build());


        // Must run before fab.hide below, because setupFab is what assigns fab.
        setupFab();


        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new HomePagerAdapter(getSupportFragmentManager(), this, this);
        viewPager.setAdapter(adapter);

        indicator = (SmartTabLayout) findViewById(R.id.viewpagertab);

        // Limit equal to the page count keeps every page alive while swiping, so the browser page
        // keeps its WebView.
        viewPager.setOffscreenPageLimit(HomePagerAdapter.CONTENT.length);
        indicator.setViewPager(viewPager);

        indicator.setOnPageChangeListener(this);
        indicator.setDefaultTabTextColor(Color.BLACK);

        fab.hide(true);
        // Requests storage write permission where runtime permissions apply; the boolean result is
        // not used here.
        isStoragePermissionGranted();
    }

    @Override
    public void onItemClick(String ID, int pos, ArrayList<HashMap<String, String>> array) {
        // Any item click jumps smoothly to page 0; the arguments are ignored.
        viewPager.setCurrentItem(0, true);
    }

    @Override
    public void onplay(String absolutePath, String img, String title) {

    }

    @Override
    public void oncreate(WebView b) {
        // The browser fragment hands its WebView over here.
        browser = b;
    }

    @Override
    public void OnreciveVideourl(WebView view, String url, String pageUrl, String title) {
        // Stores the url as given and clears the shared Ajax.title.
        fab.show(true);
        this.url = url;
        Ajax.title = "";
        fab.Shack(700);
    }

    @Override
    public void Onfinesh(WebView view) {
        // Called when a page finishes; it refreshes the browser reference and shows the page title
        // and url in the action bar.
        this.browser = view;
        getSupportActionBar().setTitle(view.getTitle());
        getSupportActionBar().setSubtitle(view.getUrl());

    }


    @Override
    public void onAudioSourcesItercept(String url, String title) {
        fab.show(true);
        mediaFound = true;
        this.url = url;
        Ajax.title = "";
        mediaFound = true;
        this.title = title;
        fab.Shack(700);
    }

    @Override
    public void onAudioSrcItercept(String url, String title) {
        fab.show(true);
        this.url = url;
        Ajax.title = "";
        fab.Shack(700);
        mediaFound = true;
        this.title = title;
    }

    @Override
    public void onVideoSourcesItercept(String url, String title) {
        fab.show(true);
        mediaFound = true;

        if (!url.equals(browser.getTitle())) {
            this.title = browser.getTitle();
        }

        // The source list arrives as a JSON-like array of quoted urls; keep the first one
        if (url.startsWith("[")) {
            url = url.replace("[", "");
        }
        url = url.replace("]", "");
        String[] urls = url.split(",");
        for (int i = 0; i < urls.length; i++) {
            urls[i] = urls[i].replace("\"", "");
        }
        this.url = urls[0];
        fab.Shack(700);
        // This overwrites the browser title taken above, so the passed title is the one kept.
        this.title = title;
        Ajax.title = "";

    }

    @Override
    public void onVideoSrcItercept(String url, String title) {
        fab.show(true);
        mediaFound = true;
        if (!url.equals(browser.getTitle())) {
            this.title = browser.getTitle();
        }
        this.url = url.replace("[", "").replace("]", "");
        fab.Shack(700);
        Ajax.title = "";
    }

    @Override
    public void OnStart(WebView view) {
        getSupportActionBar().setTitle(view.getTitle());
        getSupportActionBar().setSubtitle(view.getUrl());
        // A watch page is recognised by both the host and a v= parameter; watchPage then makes the
        // fab save the page url itself instead of an intercepted media url.
        if (view.getUrl().contains("youtube.com") && view.getUrl().contains("v=")) {
            fab.show(true);
            mediaFound = true;
            watchPage = true;
            fab.Shack(700);
        } else {
            // Any other page clears both flags, so media found on an earlier page is not offered
            // by the fab.
            fab.hide(true);
            mediaFound = false;
            watchPage = false;
        }
    }

    @Override
    public void OnStartsite(WebView view) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the browser history while it can and otherwise closes the activity; returning
        // true skips the default back handling, even on the downloads page.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    if (browser != null) {
                        if (browser.canGoBack()) {
                            browser.goBack();

                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }

                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With no WebView yet, the fragment at index 1 is given this activity as its connection so
        // it can report one.
        if (browser == null) {
            WebBrowserFragment browserPage = (WebBrowserFragment) adapter.getItem(1);
            browserPage.Setconnection(this);
        }
        // Page 1 is the browser; its title and url go back into the action bar.
        if (position == 1) {
            if(mediaFound){
                fab.showscale();
            }
            show = false;

            if (browser != null) {

                getSupportActionBar().setTitle(browser.getTitle());
                getSupportActionBar().setSubtitle(browser.getUrl());
            }
        } else {

            getSupportActionBar().setTitle(getResources().getString(R.string.Downloads));
            getSupportActionBar().setSubtitle("");
            show = true;


            // The shared downloads list is created lazily, here or in onClick, and otherwise just
            // refreshed.
            if (utls.downloads != null) {
                utls.downloads.notifyDataSetChanged();
            } else {
                utls.downloads = new DownlodItem(this);
            }
            if (adapter.getlist() != null) {
                // Scrolls to the last entry; with an empty list this asks for position -1.
                adapter.getlist().smoothScrollToPosition(utls.downloads.getCount() - 1);

                adapter.getlist().invalidateViews();
                MotionEvent.obtain(
                        100,
                        100,
                        MotionEvent.ACTION_UP, 10, 10, 0);
                adapter.getlist().onGlobalLayout();
                adapter.getlist().invalidate();
                adapter.getlist().requestLayout();

            }
            fab.hidescale();
        }
        // Runs on every page change, on both branches.
        DownlodItem.ShowActivityAds(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public boolean onSuggestionSelect(int position) {

        return true;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // Reads the suggestion text column of the clicked row; setQuery with submit true then runs
        // onQueryTextSubmit with the same text.
        CursorWrapper cursor = (CursorWrapper) searchView.getSuggestionsAdapter().getItem(position);
        int indexColumnSuggestion = cursor
                .getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        queryMain = cursor.getString(indexColumnSuggestion);
        viewPager.setCurrentItem(1, true);
        searchView.setQuery(cursor.getString(indexColumnSuggestion), true);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        queryMain = query;
        viewPager.setCurrentItem(1, true);
        // Only reconnects the fragment; browser may still be null here, in which case the loads
        // below are skipped.
        if (browser == null && adapter != null) {
            WebBrowserFragment browserPage = (WebBrowserFragment) adapter.getItem(1);
            browserPage.Setconnection(this);
        }
        // Input starting with http is loaded as a url, with the null check used in the search
        // branches below.
        if (queryMain.startsWith("http")) {

            if (browser != null)
                browser.loadUrl(queryMain);
        } else {

            // Plain search is chosen when the hello_world string is exactly 1 or AppRater.getcount
            // returns true. For the query cats dogs the plain url ends q=cats+dogs&tbm=vid, while
            // the other branch ends q=cats+dogs+-site:youtube.com&tbm=vid.
            plainSearch = getResources().getString(R.string.hello_world).equals("1") || AppRater.getcount(this);
            if (plainSearch) {
                if (browser != null) {
                    browser.clearView();
                    browser.loadUrl("http://www.google.com/search?q="
                            + URLEncoder.encode(query) + "&tbm=vid");
                }

            } else {
                if (browser != null) {
                    browser.clearView();
                    browser.loadUrl("http://www.google.com/search?q="
                            + URLEncoder.encode(query) + "+-site:youtube.com&tbm=vid");
                }
            }
        }
        // Hides the keyboard and collapses the search item after a submit; returning true marks
        // the submit as handled.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        searchView.clearFocus();
        MenuItemCompat.collapseActionView(searchItem);
        // Saves the query into the recent suggestions provider, in the mode it was configured with.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                this, MyProvider.AUTHORITY, MyProvider.MODE);
        suggestions.saveRecentQuery(query, null);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Returning false leaves text changes to the SearchView's default handling.
        return false;
    }


    /**
     * Below Android M, permissions are granted at install, so true is returned. On M and later a
     * missing permission is requested with request code 1 and false is returned at once, before
     * the user answers.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {


                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {

            return true;
        }
    }

    public static Intent anyPlayer(String DestAddr) {
        Uri uri = Uri.parse(DestAddr);
        Intent i = new Intent(Intent.ACTION_VIEW);
        ///change the type value to respective mime type (example: video/*, application/pdf)
        i.setDataAndType(uri, "video/*");
        return i;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (indicator != null) {


        }
        // Takes the WebView from the adapter on every resume, and reconnects the browser fragment
        // if it has none yet.
        browser = adapter.getbrowser();
        if (browser == null && adapter != null) {
            WebBrowserFragment browserPage = (WebBrowserFragment) adapter.getItem(1);
            browserPage.Setconnection(this);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchItem = menu.findItem(R.id.menu_searc);

        Drawable searchIcon = getResources().getDrawable(R.drawable.ic_search_white_24dp);
        searchIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        searchItem.setIcon(searchIcon);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // A failure to look up the searchable configuration is logged and the menu setup
        // continues.
        try {
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getComponentName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchView.setFocusable(false);
        searchView.setOnSuggestionListener(this);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        searchView.setQueryRefinementEnabled(true);
        // Submenu ids 8 and 18 match the rate and clear branches in onOptionsItemSelected.
        SubMenu subMenu = menu.addSubMenu(Menu.NONE, 80, 2, "group");
        searchView.setQueryHint("");
        searchView.setQueryRefinementEnabled(true);
        searchView.setIconified(true);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        subMenu.add(0, 8, 8, getResources().getString(R.string.rate));
        subMenu.add(0, 18, 18, getResources().getString(R.string.clear));
        MenuItem subMenuItem = subMenu.getItem();
        Drawable moreIcon = getResources().getDrawable(R.drawable.ic_more_vert_white_24dp);
        subMenuItem.setIcon(moreIcon);

        MenuItemCompat.setShowAsAction(subMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        // Sets every top-level item, the submenu item included, to show if room, which replaces
        // the show-always set just above.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only items whose title is exactly video or group change; the submenu added in
     * onCreateOptionsMenu is titled group.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().equals("video")||item.getTitle().equals( "group")) item.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Id 8 opens the store page for this package; when no app can handle the market uri the
        // exception is swallowed and nothing happens.
        if (id == 8) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + getPackageName())));
            } catch (ActivityNotFoundException anfe) {

            }
        } else if (id == 18) {
            // Id 18 clears all saved recent queries from the suggestions provider.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                    this, MyProvider.AUTHORITY, MyProvider.MODE);
            suggestions.clearHistory();
        } else if (id == 19) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("plain/text");
            sharingIntent.putExtra(
                    android.content.Intent.EXTRA_TEXT,
                    "Hi I am using "
                            + getResources().getString(R.string.app_name)
                            + " , Try it now via url : market://details?id="
                            + getPackageName());

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // putExtras copies the extras of the first intent, so the share text travels with the
            // text/plain send intent.
            sendIntent.putExtras(sharingIntent);
            startActivity(sendIntent);
        }
        else if(id==20){
            Intent Email = new Intent(Intent.ACTION_SEND);
            Email.setType("text/email");
            Email.putExtra(Intent.EXTRA_EMAIL, new String[] { "@gmail.com" });
            Email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            Email.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(Email, "Send Feedback:"));
        }
        else if(id==50){
            // When no ad is loaded a new load starts, and the ad is shown once that load has
            // finished.
            if (mAd.isLoaded()) {
                mAd.show();

            }
            else{
                // A failed load leaves rewardAsked set, so the next successful load still shows
                // the ad.
                mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
                rewardAsked = true;
            }
        }

        // Always falls through to the superclass, whichever id was handled.
        return super.onOptionsItemSelected(item);
    }

    private void setupFab() {
        fab = (Fab) findViewById(R.id.fab);
        getResources().getColor(R.color.background_card);
        getResources().getColor(R.color.theme_accent);
        // Fab clicks are routed to onClick in this activity.
        fab.setOnClickListener(this);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    }

    /**
     * No-op below Lollipop, where the window has no status bar color setter.
     */
    private void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Returns 0 below Lollipop instead of a real color.
     */
    private int getStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getWindow().getStatusBarColor();
        } else {
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
        context = this;
        // The downloads list may not exist yet if the downloads page has never been selected.
        if (utls.downloads == null)
            utls.downloads = new DownlodItem(this);
        // watchPage is set only on a recognised watch page; there the current page url and title
        // are queued instead of an intercepted stream.
        if (watchPage) {
            // The watch-page branch queues the page url and title and stays on the current page.
            if (utls.downloads != null)
                utls.downloads.AddVedio(browser.getUrl(), browser.getTitle(), "Y");

        } else {


            // The browser title is preferred; the title stored by an intercept callback is used
            // only when the page has none.
            if (browser.getTitle() == null) {
                utls.downloads.AddNewDownload(title, url, 6, true, "mp4", false);
            } else {
                utls.downloads.AddNewDownload(browser.getTitle(), url, 6, true, "mp4", false);
            }
            DownlodItem.ShowActivityAds(this);
            // After queuing, the pager moves to page 0 to show the downloads list.
            viewPager.setCurrentItem(0, true);
        }

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // An ad loaded without a user request, such as the one started in onCreate, is kept loaded
        // and not shown.
        if (rewardAsked) {
            rewardAsked = false;
            mAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }
}
