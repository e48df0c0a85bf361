// Replacement for the download library mathe.asdlibs, which no registry serves: one download.
package mathe.asdlibs.database.elements;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * States: -1 waiting for the file's information, 1 connected, 2 downloading, 3 paused,
 * 4 finished, 5 completed, 6 connection lost. The bitmap and the tag are not stored.
 */
public class Task {
    public int id;
    public String name;
    public String url;
    public long size;
    public int state;
    public int percent;
    public String save_address;
    public String save_address1;
    public String extension;
    public String massege;
    public int speed;
    public Bitmap b;
    private Object tag;

    public int getDownloadId() {
        return id;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * In KB/s: the last measured while downloading, the average once completed.
     */
    public int getSpeed() {
        return speed;
    }

    public void share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(save_address1, name)));
        context.startActivity(Intent.createChooser(intent, name));
    }
}
