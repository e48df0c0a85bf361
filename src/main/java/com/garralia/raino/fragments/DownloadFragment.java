/*
 * Supplies the downloads page as a bare ListView bound to the adapter kept in utls.downloads. The
 * first view created makes that adapter with its activity and list. Every later view, including
 * one built after a recreation, reuses it, so the download rows outlive any one fragment.
 */
package com.garralia.raino.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garralia.raino.adabter.DownlodItem;
import com.garralia.raino.stats.utls;

/**
 * The downloads page: a list over the shared adapter utls.downloads.
 */
public class DownloadFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ListView list;

    public static DownloadFragment newInstance(String param1, String param2) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getActivity());
        // Without this check each new view would replace the shared adapter that other code
        // reaches through utls.
        if (utls.downloads == null) {
            utls.downloads = new DownlodItem(getActivity(), list);
        }
        list.setAdapter(utls.downloads);
        return list;
    }

    public AbsListView getlist() {
        return list;
    }
}
