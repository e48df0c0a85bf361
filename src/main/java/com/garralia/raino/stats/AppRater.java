package com.garralia.raino.stats;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.garralia.raino.R;

/**
 * Counts launches in the "rate_app" preferences and, from the third launch on, asks the user to
 * rate the app until they rate it or say no.
 */
public class AppRater {
    private final static int LAUNCHES_UNTIL_PROMPT = 3;

    public static void app_launched(final Context mContext) {
        final SharedPreferences prefs = mContext.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        // The count is raised and stored before the check. Launches 1 and 2 return, and launch 3
        // is the first to prompt.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        prefs.edit().putLong("launch_count", launch_count).commit();

        // After "No thanks", the count keeps rising but the prompt never shows again.
        if (launch_count < LAUNCHES_UNTIL_PROMPT || prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        // "Later" writes nothing, so the next launch asks again.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.rate)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + mContext.getPackageName())));
                        } catch (ActivityNotFoundException anfe) {

                        }
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }

    /**
     * True once the app has been launched as often as it takes to ask for a rating.
     */
    public static boolean getcount(Context mContext) {
        // This only reads the count; it does not raise it the way app_launched does.
        return mContext.getSharedPreferences("rate_app", Context.MODE_PRIVATE).getLong("launch_count", 0) >= LAUNCHES_UNTIL_PROMPT;
    }
}
