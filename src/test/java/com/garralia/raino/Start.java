/*
 * Launches MainActivity under Robolectric with native graphics, prints the toolbar title, the
 * tabs, the download rows and whether the download button is visible, then renders the whole
 * window into target/start.png.
 */
package com.garralia.raino;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralia.raino.stats.utls;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import mathe.asdlibs.database.elements.Task;

/**
 * Starts the app: MainActivity under Robolectric, its host here. Prints what the screen shows and
 * saves it as target/start.png. Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Clearing the static list lets the count below show only what this launch of the activity
        // put there, not rows left by an earlier test in the same JVM.
        utls.downloads = null;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the work posted to the main looper during setup before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        // The tab layout's first child is the strip that holds one TextView per tab.
        ViewGroup tabs = (ViewGroup) ((SmartTabLayout) activity.findViewById(R.id.viewpagertab)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("Tab: " + ((TextView) tabs.getChildAt(i)).getText());
        }
        System.out.println("Download rows: " + utls.downloads.getCount());
        for (int i = 0; i < utls.downloads.getCount(); i++) {
            Object row = utls.downloads.getItem(i);
            // Rows that are not a Task are printed as "ad".
            System.out.println("Row: " + (row instanceof Task ? ((Task) row).name : "ad"));
        }
        System.out.println("Download button shown: " + (activity.findViewById(R.id.fab).getVisibility() == View.VISIBLE));

        View screen = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view; native graphics mode lets draw paint real pixels into
        // the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start.png");
    }
}
