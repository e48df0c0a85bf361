/*
 * Keeps a static reference to the running instance, set in onCreate after the base setup, and
 * exposes an items-per-ad count.
 */
package com.garralia.raino;

import android.content.Context;
import android.os.Bundle;

public class MainActivity extends baseactivity {



    public static final int ITEMS_PER_AD = 4;
    public static Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
    }









}
