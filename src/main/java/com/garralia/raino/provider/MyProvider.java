/*
 * Stores recent query text under AUTHORITY. The constructor registers this before the base
 * provider answers queries.
 */
package com.garralia.raino.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent search queries, listed by the toolbar's SearchView.
 */
public class MyProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = "com.garralia.raino.provider.MyProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public MyProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
