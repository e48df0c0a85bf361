package com.garralia.raino.adabter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.garralia.raino.R;
import com.garralia.raino.fragments.DownloadFragment;
import com.garralia.raino.fragments.WebBrowserFragment;
import com.garralia.raino.interfaces.interact;

/**
 * Page 0 is the downloads list and page 1 is the browser. getCount and the titles both follow
 * CONTENT.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    public static String[] CONTENT = new String[]{"Downloads", "Browser"};

    private final interact connection;
    private int mCount = CONTENT.length;
    private final Context context;
    private DownloadFragment newFragment = null;
    private WebBrowserFragment newFragmentweb;
    public HomePagerAdapter(FragmentManager fm, Context context, interact connection) {
        super(fm);
        this.context = context;
        // Overwrites the shared static CONTENT with localized titles, so every instance and any
        // static reader sees the strings from the last Context passed.
        CONTENT = new String[]{context.getResources().getString(R.string.Downloads), context.getResources().getString(R.string.Browser)};
        mCount = CONTENT.length;
        this.connection = connection;
    }

    @Override
    public Fragment getItem(int position) {

        // Each call builds a new fragment and keeps only the newest in a field, until
        // instantiateItem points the field at the page the pager shows.
        if (position == 1) {
            newFragmentweb = new WebBrowserFragment();
            newFragmentweb.Setconnection(connection);
            return newFragmentweb;
        } else {
            newFragment = DownloadFragment.newInstance("kkk", "ll");
            return newFragment;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a recreation the fragment manager hands back the page it restored without calling
        // getItem, and that page already has its view, so its WebView is reported again here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof WebBrowserFragment) {
            newFragmentweb = (WebBrowserFragment) fragment;
            if (newFragmentweb.getbrowser() != null)
                connection.oncreate(newFragmentweb.getbrowser());
        } else {
            newFragment = (DownloadFragment) fragment;
        }
        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {

        // The modulo keeps any position inside the two titles. For example, position 3 gives
        // CONTENT[1].
        return CONTENT[position % CONTENT.length];
    }

    @Override
    public int getCount() {
        return mCount;
    }

    /**
     * Returns null until the pager has instantiated page 1.
     */
    public WebView getbrowser() {
        if (newFragmentweb != null)
            return newFragmentweb.getbrowser();

        return null;
    }

    public AbsListView getlist() {
        if (newFragment == null) {
            // Only before the pager has instantiated page 0: getItem(0) is called for its side
            // effect of assigning newFragment, whose list is still null. Its return value is only
            // tested for null.
            if (getItem(0) == null) {
                return null;
            } else return newFragment.getlist();
        }
        return newFragment.getlist();
    }


}
