/*
 * Adapts the download manager's task list into a list view, interleaving Task rows with native ad
 * views, and drives each row's buttons for pausing, resuming, opening, sharing and deleting a
 * download. Construction calls Init to create the DownloadManager, then converttask builds objects
 * from the stored tasks with ads spliced in, and PutTaskPositions indexes the tasks. Binding a row
 * registers its task in taskSparseArray and tags the Task with its ViewHolder, so the
 * DownloadManagerListener callbacks can find and redraw the row still bound to that download id.
 * New downloads start in AddVedio, which asks Myfetch for candidate URLs; OnThreadResult shows
 * them in a picker and the chosen entry goes to AddNewDownload. Interstitial ads are paced by
 * counters kept in the rate_app shared preferences.
 */
package com.garralia.raino.adabter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.garralia.raino.MainActivity;
import com.garralia.raino.R;
import com.garralia.raino.model.VideoCash;
import com.garralia.raino.model.VideoData;
import com.garralia.raino.netowrking.Myfetch;
import com.garralia.raino.stats.AppRater;
import com.garralia.raino.stats.utls;
import com.garralia.raino.ui.ImageViewLonger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mathe.asdlibs.DownloadManager;
import mathe.asdlibs.Utils.helper.FileUtils;
import mathe.asdlibs.database.elements.Task;
import mathe.asdlibs.report.listener.DownloadManagerListener;

/**
 * List adapter mixing download Task rows and native ad views in one list. A Task row is view type
 * 0, an ad row is view type 1. The positions map goes from task id to that task's index in
 * objects, and it goes stale every time the list shifts.
 */
public class DownlodItem extends BaseAdapter implements
        View.OnClickListener, Myfetch.extractorlistener {

    /**
     * Pairs a reserved character with its percent-escaped form; isEncoded reads only the
     * needEncode side, to spot raw reserved characters.
     */
    private static final EncodeInfo FRAGMENT_SPLIT = new EncodeInfo("#", "%23");
    private static final EncodeInfo SPACE_SPLIT = new EncodeInfo("+", "%20");
    public static final String URL_REGEX =
            "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
    /**
     * Walked in order by isEncoded; content holding any of these raw characters is reported as not
     * encoded.
     */
    private static final EncodeInfo[] SPECIAL_CHARACTER_ENCODER_MAP = new EncodeInfo[]{
            SPACE_SPLIT,
            FRAGMENT_SPLIT,
            new EncodeInfo("/", "%2F"),
            new EncodeInfo("?", "%3F"),
            new EncodeInfo("&", "%26"),
            new EncodeInfo("=", "%3D")
    };
    private static final String DEFAULT_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/download/";
    /**
     * Spinner that AddVedio shows while Myfetch works; OnThreadResult dismisses it on the success
     * path and again in its catch.
     */
    private SpotsDialog dialog;
    /**
     * Created in Init, which both constructors call before they read tasksDataSource; every status
     * query, start, pause and delete in this adapter goes through it.
     */
    DownloadManager dm;
    private boolean start;
    /**
     * Last result list handed to OnThreadResult.
     */
    private List<VideoData> urls;
    public HashMap<Integer, Integer> positions = new HashMap<>();

    private int ss = 1;
    /**
     * Bound to the main looper, so OnThreadResult can post its picker dialog and its toast onto
     * the UI thread whatever thread calls it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Hidden folder where createBitmapfromPath saves each finished video's thumbnail as a PNG
     * named by the task name's hashCode, and where checkState and initializeViews read it back
     * through decodeFile.
     */
    String file_pathcashe = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.private";
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that builds the
     * adapter; it handles the delayed message that update sends.
     */
    private Handler refresher = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MainActivity.show != false) {
                DownlodItem.this.notifyDataSetChanged();
            }
        }
    };
    /**
     * Handed to dm.addTask and dm.startDownload. Each callback redraws a row only if the Task's
     * tag still holds a ViewHolder for the same download id; all but the start and progress
     * callbacks also drop the task from taskSparseArray until the next bind registers it again.
     */
    private DownloadManagerListener taskDownloadListener = new DownloadManagerListener() {

        // List views recycle rows, so a holder once set on a Task may now show another download;
        // comparing holder.id with the task's download id turns that case into null and the
        // callback then does nothing.
        private ViewHolder checkCurrentHolder(Task task) {
            ViewHolder tag = (ViewHolder) task.getTag();
            if (tag == null || tag.id != task.getDownloadId()) {
                //the holder has bind to other task
                tag = null;
            }

            return tag;
        }

        @Override
        public void OnDownloadStarted(Task task, long sofar, long total) {
            ViewHolder tag = checkCurrentHolder(task);
            if ((tag) != null) {
                // The row's look comes from the stored state that checkState re-reads, and the
                // connected message is then written over whatever text that case set.
                tag.updateDownloading(task, 1, sofar, total, 0);
                tag.message.setText(R.string.tasks_manager_demo_status_connected);
            }
        }

        @Override
        public void onDownloadProcess(Task task, int connectionIndex, double progress, long currentOffset, int speed) {
            ViewHolder tag = checkCurrentHolder(task);
            // Progress events are dropped once the stored Task object has state 3, the state whose
            // row shows the play icon and "Download Paused...", so a late event cannot redraw a
            // paused row as downloading.
            if (tag != null && task.state != 3) {
                tag.updateDownloading(task, 2, currentOffset, task.size, speed);
            }
        }

        @Override
        public void connectionLost(Task task, Exception e) {
            ViewHolder tag = checkCurrentHolder(task);
            if (tag != null) {
                // Bytes so far are estimated as percent times size; for percent 40 and size 1000
                // the value passed is 40000.
                tag.updateNotDownloaded(task, 6, task.percent * task.size, task.size);
                removeTaskForViewHolder(task.getDownloadId());
            }
        }

        @Override
        public void OnDownloadPaused(Task task, long sofar, long total) {
            ViewHolder tag = checkCurrentHolder(task);
            if (tag != null) {
                tag.updateNotDownloaded(task, 3, sofar, total);
                tag.message.setText(R.string.tasks_manager_demo_status_paused);
                removeTaskForViewHolder(task.getDownloadId());
            }
        }

        @Override
        public void OnDownloadFinished(Task task, long sofar, long total) {
            ViewHolder tag = checkCurrentHolder(task);
            if (tag != null) {
                // Passes end 4, so updateDownloaded skips the thumbnail and duration work that
                // only end 5 triggers.
                tag.updateDownloaded(task, 4);
                removeTaskForViewHolder(task.getDownloadId());
            }
        }

        @Override
        public void OnDownloadRebuildStart(Task task) {
            ViewHolder tag = checkCurrentHolder(task);
            if (tag != null) {
                // Both rebuild callbacks redraw with status 4 and release the task from
                // taskSparseArray.
                tag.updateRebuild(task, 4);
                removeTaskForViewHolder(task.getDownloadId());
            }
        }

        @Override
        public void OnDownloadRebuildFinished(Task task) {
            ViewHolder tag = checkCurrentHolder(task);
            if (tag != null) {
                tag.updateRebuild(task, 4);
                removeTaskForViewHolder(task.getDownloadId());
            }
        }

        @Override
        public void OnDownloadCompleted(Task task) {

            ViewHolder tag = checkCurrentHolder(task);

            if (tag != null) {
                // Each completion whose row is on screen advances the countads counter that
                // ShowAds uses to pace interstitials.
                DownlodItem.this.ShowAds();
                // End 5 makes updateDownloaded build and cache the thumbnail, set state 5 on the
                // in-memory Task and read the duration before redrawing.
                tag.updateDownloaded(task, 5);
                removeTaskForViewHolder(task.getDownloadId());
                // Asks the system media scanner to index the saved file at save_address1/name so
                // media queries can find it.
                File image = new File(task.save_address1 + "/" + task.name);
                DownlodItem.this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(image)));
            }
            return;
        }
    };

    /**
     * Maps download id to the Task bound on screen; updateViewHolder only tags tasks found here,
     * so a task must be added with addTaskForViewHoder before its holder can be attached.
     */
    private SparseArray<Task> taskSparseArray = new SparseArray<>();
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Rows in display order, each either a Task or a NativeExpressAdView; converttask replaces it,
     * and AddNewDownload, the ad insertion methods and the delete buttons change it in place.
     */
    private List<Object> objects;
    /**
     * Set only by the two-argument constructor; setUpAndLoadNativeExpressAds needs it to size and
     * load ad views and does nothing when it is null.
     */
    AbsListView list;

    /**
     * The empty objects list must exist before Init and converttask run, since ad checks read its
     * size. With this constructor list stays null, so ad entries are added but
     * setUpAndLoadNativeExpressAds neither sizes nor loads them.
     */
    public DownlodItem(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        objects = new ArrayList<>();
        Init();
        objects = converttask(dm.tasksDataSource.getAllTasks());
        PutTaskPositions(objects);
    }

    /**
     * Same steps as the one-argument form, but the list view is kept so ad rows are sized to its
     * width once it is laid out.
     */
    public DownlodItem(Context context, AbsListView lis) {
        this.context = context;
        this.list = lis;
        this.layoutInflater = LayoutInflater.from(context);
        objects = new ArrayList<>();
        Init();
        objects = converttask(dm.tasksDataSource.getAllTasks());
        PutTaskPositions(objects);
    }

    /**
     * Builds a VideoCash placeholder named after the request and starts Myfetch, whose result
     * returns through OnThreadResult. The video id is sought only in URLs containing both
     * youtube.com and v=, by passing the URL with '&' appended and the markers "v=" and "&" to
     * GetTextbetween; any other URL leaves the id empty.
     */
    public void AddVedio(String url, String Name, String kind) {
        String IdVedio = "";

        if (url.contains("youtube.com") && url.contains("v=")) {
            IdVedio = com.garralia.raino.netowrking.utlis.GetTextbetween(url + "&", "v=", "&");
        }
        final VideoCash vedio = new VideoCash();
        vedio.setName(Name);
        vedio.setPath(Name + ".mp4");
        vedio.setUrl("");
        vedio.setState("Playing");
        vedio.setVideoId(IdVedio);
        vedio.setData("0;0");

        Myfetch v = new Myfetch(context, vedio, this);
        // When the bound activity is finishing, context switches to MainActivity.context for the
        // spinner, and that switch stays in place for every later call on this adapter.
        if (((Activity) context).isFinishing()) {
            context = MainActivity.context;
        }
        dialog = new SpotsDialog(context);
        dialog.show();
        v.GenreteVedioUrls(IdVedio, kind);
    }

    /**
     * Replaces positions with a fresh map from each Task's id to its index in the given list,
     * skipping ad entries. Example: [ad, t7, t9, t3, ad] gives 7 to 1, 9 to 2 and 3 to 3.
     */
    void PutTaskPositions(List<Object> ts) {
        positions = new HashMap<>();
        for (int i = 0; i < ts.size(); i++) {
            if (checkTask(ts, i))
                positions.put(((Task) ts.get(i)).id, i);
        }
    }

    Boolean checkTask(int pos) {
        return objects.get(pos) instanceof Task;
    }

    Boolean checkTask(List<Object> ts, int pos) {
        return ts.get(pos) instanceof Task;
    }

    /**
     * Records ts at the last index, so it is right only when called just after ts was appended and
     * before any ad is appended behind it.
     */
    void PutTaskPosition(Task ts) {
        positions.put(ts.id, (objects.size() - 1));
    }

    /**
     * The map value is unboxed, so asking for an id with no entry throws NullPointerException.
     */
    int getcorrectpos(long id) {
        return positions.get((int) id);
    }

    /**
     * Ends by rebuilding positions from objects, so callers must take the Task out of objects
     * first, as the delete buttons do.
     */
    void remove(long id) {
        positions.remove(positions.get((int) id));
        PutTaskPositions(objects);
    }

    /**
     * Also assigns the objects field as a side effect, so the list it returns is the one the field
     * already holds.
     */
    List<Object> converttask(List<Task> ts) {
        // Ads are added before the first task and then after each task. addNativeExpressAds
        // inserts an ad only when the list size is a multiple of ITEMS_PER_AD, 4. Example with ads
        // enabled: [ad, t1, t2, t3, ad, t4, ...].
        objects = new ArrayList<>();
        // Called before the loop, so with no tasks the result is just one ad when ads are enabled,
        // or an empty list otherwise.
        addNativeExpressAds();
        for (int i = 0; i < ts.size(); i++) {
            objects.add(ts.get(i));
            addNativeExpressAds();
        }
        return objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-Task entry is the ad type 1, matching the two types getViewTypeCount reports.
        return checkTask(position) ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows shift.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Takes the ad branch for ad rows, and also when the recycled view is tagged with a
     * ViewHolderAD; a recycled view tagged with a task ViewHolder is dropped there so a fresh ad
     * container is inflated.
     */
    public View getview(int position, View vi, ViewGroup parent) {
        View v;
        if (getItemViewType(position) == 1 || ((vi != null) && (vi.getTag() instanceof ViewHolderAD))) {
            if (vi != null && vi.getTag() instanceof ViewHolder) {
                vi = null;
            }
            if (vi == null) {
                v = layoutInflater.inflate(R.layout.native_express_ad_container, parent, false);
                ViewHolderAD nativeExpressHolder = new ViewHolderAD();
                nativeExpressHolder.cardView = (ViewGroup) v;
                v.setTag(nativeExpressHolder);
            } else {
                v = vi;
            }

            ViewHolderAD nativeExpressHolder = (ViewHolderAD) v.getTag();

            try {
                NativeExpressAdView adView = (NativeExpressAdView) objects.get(position);
                // Android refuses to add a view that already has a parent, so this container's old
                // child is removed first; if the ad is still attached to some other container,
                // addView throws and the catch below only logs it.
                if (nativeExpressHolder.cardView.getChildCount() > 0) {
                    nativeExpressHolder.cardView.removeAllViews();
                    nativeExpressHolder.cardView.addView(adView);
                } else {
                    nativeExpressHolder.cardView.addView(adView);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            v = vi;
            // Reaching here means vi is null or not tagged with ViewHolderAD, so its tag is read
            // as a task ViewHolder.
            final Task task = (Task) getItem(position);
            ViewHolder viewHolder;
            if (v == null) {
                v = layoutInflater.inflate(R.layout.item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.cardView = (CardView) v.findViewById(R.id.card_view);
                viewHolder.imageView = (ImageViewLonger) v.findViewById(R.id.imageview);
                viewHolder.duration = (TextView) v.findViewById(R.id.duration);
                viewHolder.title = (TextView) v.findViewById(R.id.title);
                viewHolder.speed = (TextView) v.findViewById(R.id.speed);
                viewHolder.size = (TextView) v.findViewById(R.id.size);
                viewHolder.remove = (ImageView) v.findViewById(R.id.remove);
                viewHolder.control = (ImageView) v.findViewById(R.id.Img_clic);
                viewHolder.share = (ImageView) v.findViewById(R.id.share);
                viewHolder.percent = (TextView) v.findViewById(R.id.percent);
                viewHolder.message = (TextView) v.findViewById(R.id.message);
                viewHolder.progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            // Order matters: the task goes into taskSparseArray first so updateViewHolder can find
            // and tag it, and update sets the holder's id first so checkCurrentHolder accepts the
            // pair.
            addTaskForViewHoder(task);
            viewHolder.update(task.getDownloadId(), position);
            updateViewHolder(viewHolder.id, viewHolder);

            if (task != null) {
                // The state from dm is passed as a parameter, but the switch below reads the state
                // stored in the data source. The byte counts so far come from dm too, so a running
                // row is redrawn with its progress.
                checkState(task, getStatus(task.getDownloadId()), viewHolder, getSoFar(task.getDownloadId()), getTotal(task.getDownloadId()), task.getSpeed());
            }
        }

        return v;
    }

    /**
     * Rewires the share, remove and control buttons on every bind so they act on this row's
     * current task, then reloads the Task from tasksDataSource and fills the views by its state.
     * Views a case does not set keep what the recycled row last showed, and a state outside the
     * listed cases leaves the row as it was.
     */
    private void checkState(final Task object, int state, ViewHolder view, long sofar, long total, int speed) {
        // The Task rides in the button's tag, so the listener reads the task bound at click time.
        view.share.setTag(object);
        view.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Task task = ((Task) v.getTag());
                task.share(v.getContext());
                ShowAds();
            }
        });
        view.remove.setTag(object);
        view.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Task task = ((Task) v.getTag());
                if (((Activity) context).isFinishing()) {
                    context = MainActivity.context;
                }
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Three answers: yes deletes the download and its row, cancel does
                        // nothing, and no does the same as yes and also deletes the saved file
                        // through FileUtils.delete.
                        new android.app.AlertDialog.Builder(context)
                                .setMessage(R.string.delete)
                                .setPositiveButton(R.string.yesfrom, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Order: delete from dm, take the Task out of objects,
                                        // rebuild positions through remove, then redraw. Ad
                                        // entries are not moved, so the spacing between ads can
                                        // become uneven after deletes.
                                        dm.delete(task.getDownloadId(), true);
                                        objects.remove(task);
                                        remove(task.id);
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });

                                    }
                                })
                                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setNegativeButton(R.string.nofrom, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dm.delete(task.getDownloadId(), true);
                                        objects.remove(task);
                                        remove(task.id);
                                        notifyDataSetChanged();
                                        // The file named task.name in save_address1 is deleted
                                        // after the list has already been updated.
                                        FileUtils.delete(task.save_address1, task.name);
                                    }
                                })
                                .show();

                    }
                });
            }
        });
        // The control button carries the ViewHolder rather than the Task, so a click acts on
        // whatever download id the holder is bound to at that moment.
        view.control.setTag(view);
        view.control.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ViewHolder holder = (ViewHolder) v.getTag();
                // State is read fresh from the data source: 3 resumes, 5 opens the file, and any
                // other value asks whether to pause.
                final Task t = dm.tasksDataSource.getTaskInfo(holder.id);
                if (t.state != 3 && t.state != 5) {
                    ((Activity) context).runOnUiThread(new Runnable() {


                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // When the activity is finishing, the dialog is built on
                            // MainActivity.context instead, and context keeps that value for later
                            // calls.
                            if (((Activity) context).isFinishing() == false) {
                                builder.setMessage(context.getResources().getString(R.string.pause))
                                        .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dm.pauseDownload(t.getDownloadId());
                                                ShowAds();

                                            }
                                        })
                                        .setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            } else {
                                context = MainActivity.context;
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.context);
                                builder1.setMessage(context.getResources().getString(R.string.pause))
                                        .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dm.pauseDownload(t.getDownloadId());
                                                ShowAds();

                                            }
                                        })
                                        .setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            }
                        }

                    });

                } else if (t.state == 3) {
                    // The resume path calls pauseDownload, then startDownload with the listener,
                    // then registers the returned Task and tags it with this holder so progress
                    // callbacks reach this row.
                    dm.pauseDownload(t.getDownloadId());
                    try {
                        Task task = dm.startDownload(holder.id, taskDownloadListener);
                        addTaskForViewHoder(task);
                        updateViewHolder(holder.id, holder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (t.state == 5) {
                    // Opens the finished file with an app that handles video/mp4, after a call to
                    // ShowAds.
                    File fi = new File(t.save_address1, t.name);
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    in.setDataAndType(Uri.fromFile(fi), "video/mp4");
                    ShowAds();
                    context.startActivity(in);
                }
            }
        });
        // Re-read so the switch works from the persisted state rather than the Task object
        // captured when the row was built.
        final Task taskInfo = dm.tasksDataSource.getTaskInfo(object.getDownloadId());
        switch (taskInfo.state) {
            // State -1 shows an indeterminate bar with the text "Get Information File" and the
            // control icon used while downloading.
            case -1:
                view.title.setText(taskInfo.name);
                view.message.setText("Get Information File");
                view.progressBar.setIndeterminate(true);
                view.progressBar.setVisibility(View.VISIBLE);
                view.size.setText(Formatter.formatFileSize(context, total));
                view.speed.setText("0");
                view.duration.setText("");
                view.control.setImageResource(R.drawable.puase128);

                view.percent.setText(String.valueOf(taskInfo.percent) + "%");
                break;
            case 1:
                view.control.setImageResource(R.drawable.puase128);
                view.title.setText(taskInfo.name);
                view.message.setText("Download Ready ...");
                view.duration.setText("");
                view.size.setText(Formatter.formatFileSize(context, total));
                view.speed.setText("" + speed);
                view.progressBar.setIndeterminate(false);
                view.progressBar.setVisibility(View.VISIBLE);
                view.progressBar.setProgress(taskInfo.percent);
                view.percent.setText(String.valueOf(taskInfo.percent) + "%");
                view.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.imageView.setImageResource(R.drawable.mp4);
                break;
            case 2:
                // Progress as a fraction of total; sofar 250000 of total 1000000 gives 0.25, shown
                // as 25% and passed as 25 to the bar. With total 0 the float division gives NaN or
                // infinity, which the int casts turn into 0 or Integer.MAX_VALUE.
                float percent = (float) sofar / total;
                view.control.setImageResource(R.drawable.puase128);
                view.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.imageView.setImageResource(R.drawable.mp4);
                view.title.setText(taskInfo.name);
                view.size.setText(Formatter.formatFileSize(context, sofar));
                view.speed.setText("" + speed);
                view.message.setText("Donwloading " + (int) (percent * 100) + " % , Speed " + speed + " Kb/s");
                view.progressBar.setIndeterminate(false);
                view.progressBar.setProgress((int) (percent * 100));
                view.percent.setText(String.valueOf((int) (100 * percent)) + "%");
                view.progressBar.setVisibility(View.VISIBLE);
                break;
            case 3:
                view.control.setImageResource(R.drawable.play128);
                // Paused rows show the byte count from dm rather than the sofar argument.
                view.size.setText(Formatter.formatFileSize(context, dm.getSoFar(taskInfo.getDownloadId())));
                view.title.setText(taskInfo.name);
                view.duration.setText("");
                view.message.setText("Download Paused...");
                view.progressBar.setMax(100);
                view.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.imageView.setImageResource(R.drawable.mp4);
                view.message.setVisibility(View.VISIBLE);
                view.progressBar.setVisibility(View.VISIBLE);
                view.progressBar.setIndeterminate(true);
                view.progressBar.setProgress(taskInfo.percent);
                view.percent.setText(String.valueOf(taskInfo.percent));

                break;
            case 4:
                view.control.setImageResource(R.drawable.puase128);
                view.title.setText(taskInfo.name);
                view.message.setText("Download Finished...");
                view.progressBar.setIndeterminate(true);
                view.progressBar.setVisibility(View.VISIBLE);
                view.progressBar.setProgress(taskInfo.percent);
                view.percent.setText("100 %");
                break;
            case 5:
                view.control.setImageResource(R.drawable.ic_launch_grey600_36dp);
                view.size.setText(Formatter.formatFileSize(context, taskInfo.size));
                view.speed.setText("" + taskInfo.getSpeed());
                view.title.setText(taskInfo.name);
                view.message.setText("saved to " + taskInfo.save_address1);
                view.progressBar.setMax(100);
                view.progressBar.setIndeterminate(false);
                view.progressBar.setVisibility(View.GONE);
                view.progressBar.setProgress(taskInfo.percent);
                view.percent.setText("100%");
                // The thumbnail is decoded from the cache folder once per Task object; a missing
                // or empty cache file leaves b null and the generic mp4 icon is shown.
                if (taskInfo.b == null)
                    taskInfo.b = decodeFile(new File(file_pathcashe, taskInfo.name.hashCode() + ""));

                if (taskInfo.b != null) {
                    view.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.imageView.setImageBitmap(taskInfo.b);
                } else {
                    view.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    view.imageView.setImageResource(R.drawable.mp4);
                }
                // Here extension holds the duration text that getduration writes. While it is
                // empty, getduration fills it and saves the task without drawing it, so the text
                // appears on the next bind; the value "mp4" hides the duration view.
                if (taskInfo.extension.equals("")) {
                    taskInfo.extension = getduration(taskInfo);
                } else {
                    if (taskInfo.extension.equals("mp4"))
                        view.duration.setVisibility(View.GONE);
                    else
                        view.duration.setVisibility(View.VISIBLE);
                    view.duration.setText(taskInfo.extension);
                }

                break;

            default:
                break;
        }
    }

    /**
     * These three pass through to dm, and getview uses them for a download id's live state and
     * byte counts.
     */
    public int getStatus(int id) {
        return dm.getStatus(id);
    }

    public long getTotal(int id) {
        return dm.getTotal(id);
    }

    public long getSoFar(int id) {
        return dm.getSoFar(id);
    }


    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        return getview(position, vi, parent);
    }

    /**
     * Binds a row by position without a ViewHolder: the view's tag holds the position, which the
     * long-click and click listeners read back to fetch the Task, so a shift in objects between
     * bind and click changes which Task they act on.
     */
    public View getView1(int position, View vi, ViewGroup parent) {

        if (vi == null) vi = layoutInflater.inflate(R.layout.item, null);
        TextView title = null;
        TextView channel = null;
        RelativeLayout percentHouse = null;
        TextView percent = null;
        TextView message = null;
        ProgressBar progressBar = null;
        RelativeLayout typeHouse = null;
        TextView type = null;
        RelativeLayout errorIndic = null;
        ImageView completeIndic = null;
        ViewHolder holder = new ViewHolder();
        TextView duration = null;
        ImageViewLonger imageView = null;
        CardView cardView = (CardView) vi.findViewById(R.id.card_view);
        imageView = (ImageViewLonger) vi.findViewById(R.id.imageview);
        duration = (TextView) vi.findViewById(R.id.duration);
        title = (TextView) vi.findViewById(R.id.title);
        percent = (TextView) vi.findViewById(R.id.percent);
        message = (TextView) vi.findViewById(R.id.message);
        progressBar = (ProgressBar) vi.findViewById(R.id.progress_bar);

        vi.setTag(position);

        initializeViews((Task) getItem(position), cardView, imageView, duration, title, channel, typeHouse, type, percentHouse, completeIndic, errorIndic, percent, message, progressBar);
        // A long click asks for confirmation and on yes deletes the download from dm, objects and
        // positions, then redraws; returning false leaves the event unconsumed.
        vi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final Task t = (Task) getItem((int) v.getTag());
                ((Activity) context).runOnUiThread(new Runnable() {


                    @Override
                    public void run() {

                        new AlertDialog.Builder(context)
                                .setMessage("هل تريد حذف الفيديو من البرنامج ؟")
                                .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dm.delete(t.id, true);
                                        objects.remove(t);
                                        remove(t.id);
                                        notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                });
                return false;
            }
        });
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Task t = (Task) getItem((int) v.getTag());
                // The same three-way choice as checkState's control button, but the state-3 case
                // only calls pauseDownload and the file is opened from save_address rather than
                // save_address1.
                if (t.state != 3 && t.state != 5) {
                    ((Activity) context).runOnUiThread(new Runnable() {


                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(context.getResources().getString(R.string.pause))
                                    .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dm.pauseDownload(t.id);


                                        }
                                    })
                                    .setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    });

                } else if (t.state == 3) {
                    dm.pauseDownload(t.id);
                } else if (t.state == 5) {
                    File fi = new File(t.save_address, t.name);
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    in.setDataAndType(Uri.fromFile(fi), "video/mp4");
                    ShowAds();
                    context.startActivity(in);
                }
            }
        });
        return vi;

    }

    /**
     * Fills the passed views by object.state using the Task as given, without re-reading the data
     * source; states 2, 3 and 4 show the Task's massege text.
     */
    private void initializeViews(Task object, CardView cardView, ImageViewLonger imageView,
                                 TextView duration, TextView title, TextView channel, RelativeLayout typeHouse, TextView type,
                                 RelativeLayout percentHouse, ImageView completeIndic, RelativeLayout errorIndic, TextView percent,
                                 TextView message, ProgressBar progressBar) {
        switch (object.state) {
            case -1:
                title.setText(object.name);
                message.setText("Get Information File");
                channel.setText("Init File ...");
                progressBar.setIndeterminate(true);
                percent.setText(String.valueOf(object.percent) + "%");
                completeIndic.setVisibility(View.GONE);
                percentHouse.setVisibility(View.GONE);
                break;
            case 1:
                title.setText(object.name);
                message.setText("Download Ready ...");
                channel.setText("Create Chunks ...");
                progressBar.setIndeterminate(false);
                progressBar.setProgress(object.percent);
                percent.setText(String.valueOf(object.percent) + "%");
                completeIndic.setVisibility(View.GONE);
                percentHouse.setVisibility(View.VISIBLE);
                break;
            case 2:
                title.setText(object.name);
                channel.setText("Downloading ...");
                message.setText(object.massege);
                progressBar.setIndeterminate(false);
                progressBar.setProgress(object.percent);
                percent.setText(String.valueOf(object.percent) + "%");
                completeIndic.setVisibility(View.GONE);
                percentHouse.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 3:
                title.setText(object.name);
                channel.setText("Download Paused...");
                message.setText(object.massege);
                progressBar.setMax(100);
                channel.setVisibility(View.VISIBLE);
                message.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                progressBar.setProgress(object.percent);
                percent.setText(String.valueOf(object.percent));
                completeIndic.setVisibility(View.GONE);
                percentHouse.setVisibility(View.GONE);
                break;
            case 4:
                title.setText(object.name);
                channel.setText("Download Finished...");
                message.setText(object.massege);
                progressBar.setIndeterminate(true);
                progressBar.setProgress(object.percent);
                percent.setText("100%");
                completeIndic.setVisibility(View.GONE);
                percentHouse.setVisibility(View.GONE);
                break;
            case 5:
                title.setText(object.name);
                channel.setText("Complete");
                message.setText("saved to " + object.save_address);
                channel.setVisibility(View.GONE);
                progressBar.setMax(100);
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(object.percent);
                percent.setText("100%");
                completeIndic.setVisibility(View.VISIBLE);
                percentHouse.setVisibility(View.GONE);
                // Same once-per-object thumbnail lookup as in checkState, but a missing thumbnail
                // leaves the image view untouched.
                if (object.b == null) {
                    object.b = decodeFile(new File(file_pathcashe, object.name.hashCode() + ""));
                }
                if (object.b != null) {
                    imageView.setImageBitmap(object.b);
                }
                if (object.extension.equals("")) {
                    object.extension = getduration(object);
                } else {
                    duration.setVisibility(View.VISIBLE);
                    duration.setText(object.extension);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads the image twice: first only its bounds, then its pixels at a power-of-two sample size.
     * The scale doubles while both halved sides stay at least 230; for 1000x800, halving gives
     * 500x400, the next halving's height of 200 fails, so scale is 2 and the bitmap is about
     * 500x400. A missing file returns null without logging, and other IO errors are logged and
     * also return null.
     */
    private Bitmap decodeFile(File file) {
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;
            while (width_tmp / 2 >= 230 && height_tmp / 2 >= 230) {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(file);
            Bitmap b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
            return b;

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Picks the unit from the base-1024 logarithm; 1536 gives a ratio of about 1.06, so
     * digitGroups is 1 and the result is "1.5 kB". Zero or negative sizes return "0".
     */
    public String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * A blocking HTTP fetch decoded straight into a Bitmap, so it belongs off the main thread,
     * where Android forbids network calls. A failed connection or undecodable body yields null.
     */
    public static Bitmap getBitMapFromUrl(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();

            bitmap = BitmapFactory.decodeStream(is);

            is.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public boolean OnStartThread(int id) {
        return false;
    }

    /**
     * Any failure, including a missing asset, is swallowed and yields null.
     */
    private Bitmap getBitmapFromAsset(String fileName) {
        InputStream istr = null;
        Bitmap image = null;
        try {
            AssetManager am = context.getAssets();
            istr = am.open(fileName);
            image = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (Exception e) {
        }
        return image;
    }

    @Override
    public void OnThreadResult(List<VideoData> urls, final VideoCash vd) {

        try {
            this.urls = urls;
            // An empty result list throws here, and the catch below dismisses the SpotsDialog and
            // says that no video was found.
            vd.setUrl(urls.get(0).DownloadUrl);
            vd.setBitmap(urls.get(0).VedioImage);
            vd.setState("Playing");
            final List<String> descriptions = new ArrayList<>();
            for (int i = 0; i < urls.size(); i++) {
                descriptions.add(urls.get(i).DescribeVedio());
            }
            dialog.dismiss();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (((Activity) context).isFinishing()) {
                        context = MainActivity.context;
                    }
                    // Built and shown inside the posted runnable, so on the UI thread, after the
                    // finishing check may have swapped context.
                    MaterialDialog dialogs = new MaterialDialog.Builder(context)
                            .theme(Theme.DARK)
                            .title("URL OF " + vd.getName())
                            .items(descriptions.toArray(new CharSequence[descriptions.size()]))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, final int which, CharSequence text) {
                                    final VideoCash video = (VideoCash) ((ArrayList<Object>) dialog.getContentView().getTag()).get(1);
                                    final List<VideoData> videos = (List<VideoData>) ((ArrayList<Object>) dialog.getContentView().getTag()).get(0);
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The chosen entry becomes a download named
                                            // "<name>_<height>p", for example "clip_720p", using
                                            // that entry's URL and extension; makeSafeFilename
                                            // turns this name into the saved file name.
                                            AddNewDownload(video.getName() + "_" + videos.get(which).hight_vedio + "p", videos.get(which).DownloadUrl, 6, true, videos.get(which).Extention, false);
                                            notifyDataSetChanged();
                                            if (utls.controler != null) {
                                                utls.controler.onItemClick("", 0, null);
                                            }
                                        }
                                    });

                                }
                            })
                            .positiveText(android.R.string.ok)
                            .build();
                    // The picker carries [urls, vd] in its content view's tag, which onSelection
                    // reads back, so index 0 must stay the list and index 1 the VideoCash.
                    ArrayList<Object> tag = new ArrayList<>();
                    tag.add(urls);
                    tag.add(vd);
                    dialogs.getContentView().setTag(tag);
                    dialogs.show();
                    // ShowAdsNow requests an interstitial every time a picker opens, not only on
                    // every fourth count.
                    ShowAdsNow();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            // Dismissed here too, so a failure anywhere in the try still closes the spinner.
            dialog.dismiss();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.no_video, Toast.LENGTH_SHORT).show();
                }
            });
        }


    }

    /**
     * Inserts an ad before each Task sitting at an index divisible by ITEMS_PER_AD. The loop
     * re-reads objects.size(), and an insertion moves that Task to i+1 for the next pass;
     * positions is not rebuilt here.
     */
    public void updateAD() {
        for (int i = 0; i < objects.size(); i++) {
            // A slot that already holds an ad, as converttask leaves them, gets no second one.
            if (checkTask(i))
                addNativeExpressAds(i);
        }
    }

    /**
     * Creates the DownloadManager and initialises it with a chunk folder name, the download folder
     * and 12; the constructors depend on dm existing before they read tasksDataSource.
     */
    public void Init() {
        dm = new DownloadManager(context);
        dm.init("downloadManagerThunder/.chuncks", Environment.DIRECTORY_DOWNLOADS + "/", 12);
        StartTimer();
    }

    /**
     * Registers the task with dm under a name from makeSafeFilename, appends it to objects,
     * possibly appends an ad behind it, starts it and redraws; the extension given is passed as
     * makeSafeFilename's second argument.
     */
    public void AddNewDownload(final String saveName, String url, int chunk, boolean overwrite, String extention, boolean priority) {
        String fileExtenstion = "";
        if (fileExtenstion == "")
            fileExtenstion = extention;

        //add Task
        final Task task = dm.addTask(makeSafeFilename(saveName, fileExtenstion, url), url, false, true, fileExtenstion, taskDownloadListener);
        // The task and then possibly an ad are appended without touching positions, so positions
        // is stale until the next PutTaskPositions.
        objects.add(task);
        addNativeExpressAds();
        // start Task
        try {
            // A failed start is only logged; the task stays in objects and its row still appears.
            dm.startDownload(task);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
        // A direct redraw follows the posted one; on the UI thread, runOnUiThread has already run
        // its redraw at once.
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Delegates to the platform's URLUtil.guessFileName, passing the extension that MimeTypeMap
     * reads from the URL in the mime type argument.
     */
    public String Getfilename(String url) {
        final String fileExtenstion = MimeTypeMap.getFileExtensionFromUrl(url);
        final String name = URLUtil.guessFileName(url, null, fileExtenstion);

        return name;
    }

    /**
     * Always hours, minutes and seconds in two-digit fields; 3725000 ms gives 1 hour, 62 - 60 = 2
     * minutes and 3725 - 3720 = 5 seconds, so "01:02:05".
     */
    public static String getDurationBreakdown(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Unlike getDurationBreakdown, this drops the hour field for anything under one hour.
     */
    public String getTimeFormat(long tim) {
        // Input is in ms and is truncated to whole seconds. Example: 3725000 gives "01:02:05" and
        // 125000 gives "02:05".
        tim = tim / 1000;
        return (tim / 3600) > 0
                ? String.format("%02d:%02d:%02d", tim / 3600, (tim % 3600) / 60, tim % 60)
                : String.format("%02d:%02d", tim / 60, tim % 60);
    }

    /**
     * Replaces the text after the last dot with mp4: "clip.webm" gives "clip.mp4", "clip" gives
     * "clip.mp4", and "a.b.c" gives "a.b.mp4".
     */
    String gettype(String urlname) {
        String filename = " ";
        urlname = urlname.contains(".")
                ? urlname.substring(0, urlname.lastIndexOf("."))
                : urlname;
        filename = urlname + ".mp4";
        return filename;
    }

    /**
     * Reads the file's duration metadata in milliseconds, formats it with getTimeFormat, stores it
     * in t.extension and saves the task. Any failure, such as a missing file or absent metadata
     * making parseInt fail, is swallowed and the previous extension is returned.
     */
    String getduration(Task t) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(t.save_address1 + "/" + t.name);
            String stringDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            t.extension = getTimeFormat(Integer.parseInt(stringDuration));
            dm.tasksDataSource.update(t);
        } catch (IllegalArgumentException ex) {
        } catch (Exception ex) {
        } finally {
            try {
                mmr.release();
            } catch (IOException ex) {
            }
        }
        return t.extension;
    }

    /**
     * Makes a MINI_KIND video thumbnail, saves it as a PNG into file_pathcashe under the same
     * hashCode key that decodeFile later reads, and returns it. PNG ignores the quality value 85.
     * When no thumbnail can be made, the cache file is still created, empty, and later reads of it
     * yield null.
     */
    Bitmap createBitmapfromPath(Task task) {
        File image = new File(task.save_address1 + "/" + task.name);
        Bitmap b = ThumbnailUtils.createVideoThumbnail(image.getAbsolutePath(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        File dir = new File(file_pathcashe);
        if (!dir.exists())
            dir.mkdirs();
        // Two task names with equal hashCodes share one cache file, so the later thumbnail
        // overwrites the earlier.
        File file = new File(dir, task.name.hashCode() + "");
        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (b != null && fOut != null) {
            b.compress(Bitmap.CompressFormat.PNG, 85, fOut);

        }
        try {
            if (fOut != null) {
                fOut.flush();
                fOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Marks the current data invalid at once, before the delayed refresh.
     */
    void update() {
        this.notifyDataSetInvalidated();
        Message msg = Message.obtain();
        // Sends a delayed refresh on the main looper. refresher redraws only while
        // MainActivity.show is true.
        refresher.sendMessageDelayed(msg, 1500);
    }

    /**
     * The countads counter starts at 1 and grows by one per call; an interstitial is requested
     * only when it is a multiple of 4, so with a fresh counter on the 4th, 8th and 12th call, and
     * it is shown as soon as it loads.
     */
    public void ShowAds() {
        SharedPreferences prefs = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long count = prefs.getLong("countads", 1);
        if (count % 4 == 0) {
            interstitial = new InterstitialAd((Activity) context);
            interstitial.setAdUnitId(AD_UNIT_ID);

            // Begin loading your interstitial.
            AdRequest req = new AdRequest.Builder().build();
            interstitial.loadAd(req);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitial.show();
                }

                @Override
                public void onAdClosed() {
                }
            });
        }
        // commit writes synchronously, and the counter advances whether or not an ad was
        // requested.
        editor.putLong("countads", count + 1).commit();
    }

    /**
     * Requests an interstitial on every call, yet still advances the shared countads counter,
     * which shifts the call on which ShowAds next reaches a multiple of 4.
     */
    public void ShowAdsNow() {
        SharedPreferences prefs = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long count = prefs.getLong("countads", 1);
        interstitial = new InterstitialAd((Activity) context);
        interstitial.setAdUnitId(AD_UNIT_ID);

        // Begin loading your interstitial.
        AdRequest req = new AdRequest.Builder().build();
        interstitial.loadAd(req);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }

            @Override
            public void onAdClosed() {
            }
        });
        editor.putLong("countads", 1 + count).commit();
    }


    /**
     * Static, so the three interstitial methods and every adapter instance share one slot, and
     * each request replaces the last.
     */
    private static InterstitialAd interstitial;

    /**
     * Uses its own counter, countadss; the period is 4 when the hello_world string resource is "1"
     * and 6 otherwise, so with period 6 and a fresh counter the ad is requested on the 6th and
     * 12th call.
     */
    public static void ShowActivityAds(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long count = prefs.getLong("countadss", 1);
        if (count % (c.getResources().getString(R.string.hello_world).equals("1") ? 4 : 6) == 0) {
            interstitial = new InterstitialAd((Activity) c);
            interstitial.setAdUnitId(AD_UNIT_ID);

            // Begin loading your interstitial.
            AdRequest req = new AdRequest.Builder().build();
            interstitial.loadAd(req);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitial.show();
                }

                @Override
                public void onAdClosed() {
                }
            });
        }
        editor.putLong("countadss", count + 1).commit();
    }

    void StartTimer() {
    }

    /**
     * Called on every bind and after a resume, keyed by download id, so a later Task with the same
     * id replaces the earlier one.
     */
    public void addTaskForViewHoder(Task task) {
        taskSparseArray.put(task.getDownloadId(), task);
    }

    public void removeTaskForViewHolder(int id) {
        taskSparseArray.remove(id);
    }

    /**
     * Ids not registered are ignored, so that Task's tag keeps its previous holder.
     */
    public void updateViewHolder(int id, ViewHolder holder) {
        Task task = taskSparseArray.get(id);
        if (task != null) {
            task.setTag(holder);
        }

    }

    /**
     * Clears every registration, so updateViewHolder tags nothing until rows are bound again, then
     * calls dm.unBindService.
     */
    public void releaseTask() {
        taskSparseArray.clear();
        dm.unBindService();
    }

    /**
     * Holds one Task row's views plus the download id and position it was last bound to;
     * checkCurrentHolder compares that id with incoming tasks.
     */
    class ViewHolder {
        private CardView cardView;
        private ImageViewLonger imageView;
        private TextView duration;
        private TextView title;
        private TextView speed;
        private TextView size;
        private ImageView remove;
        private ImageView control;
        private ImageView share;
        private TextView percent;
        private TextView message;
        private ProgressBar progressBar;
        private RelativeLayout percentHouse;
        private ImageView completeIndic;
        public int position;
        public int id;

        public void update(int id, int position) {
            this.id = id;
            this.position = position;
        }

        /**
         * Only end 5 does the completion work, which reads the saved file from disk twice on the
         * calling thread before redrawing.
         */
        public void updateDownloaded(Task task, int end) {
            if (end == 5) {
                task.b = createBitmapfromPath(task);
                task.state = 5;
                task.extension = getduration(task);
            }
            checkState(task, end, this, 0, 0, 0);
        }

        public void updateNotDownloaded(Task task, int status, long sofar, long total) {
            checkState(task, status, this, sofar, total, 0);
        }

        public void updateDownloading(Task task, int status, long sofar, long total, int speed) {
            checkState(task, status, this, sofar, total, speed);
        }

        public void updateRebuild(Task task, int status) {
            checkState(task, status, this, 0, 0, 0);
        }

    }

    /**
     * Because URL_REGEX is anchored, text with a space or an uppercase host fails to match.
     */
    boolean checkvalidurl(String url) {
        boolean b = false;
        try {
            Pattern p = Pattern.compile(URL_REGEX);
            Matcher m = p.matcher(url);
            if (m.find()) {
                System.out.println("String contains URL");
                b = true;
            }
        } catch (Exception ex) {
            // Reached only if compiling or matching throws; the platform's URLUtil.isValidUrl then
            // decides.
            b = URLUtil.isValidUrl(url);
        }
        return b;
    }

    /**
     * The second parameter serves as an extension, as AddNewDownload passes the file extension
     * there. URL-like text takes its guessed file name; any other text keeps letters, digits, '_',
     * '.' and '-', has everything else turned into '_', and gets '.' plus that extension. Example:
     * "My clip_720p" with "mp4" becomes "My_clip_720p.mp4", and non-ASCII letters also become '_'
     * since Java's \w is ASCII by default.
     */
    String makeSafeFilename(String text, String saveName, String url) {
        if (text == null) {
            text = url;
        }
        if (checkvalidurl(text)) {
            String fileExtenstion = MimeTypeMap.getFileExtensionFromUrl(text);
            final String name = URLUtil.guessFileName(text, null, fileExtenstion);
            text = name.replaceAll("[^\\w.-]", "_");
        } else {
            text = text.replaceAll("[^\\w.-]", "_");
            text = text + "." + saveName;
        }
        return text;
    }

    /**
     * Tag marking an ad row's container, which getview fills with the ad view for that position.
     */
    class ViewHolderAD {
        private ViewGroup cardView;
    }

    public static String getFileNameByUrl(String url, String charSet) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        String fileName = null;
        try {
            if (url.contains("/")) {
                fileName = url.substring(url.lastIndexOf('/') + 1);
                if (fileName != null && fileName.contains("?")) {
                    fileName = fileName.substring(0, fileName.indexOf('?'));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(fileName) && isEncoded(fileName, charSet)) {
            final String decodeName = decode(fileName, charSet);
            if (!TextUtils.isEmpty(decodeName)) {
                fileName = decodeName;
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = url;
        }
        return fileName;
    }

    /**
     * Returns null when the charset is not supported; an illegal '%' sequence throws
     * IllegalArgumentException to the caller.
     */
    public static String decode(String content, String encodeType) {
        String decodeContent = null;
        try {
            decodeContent = URLDecoder.decode(content, encodeType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodeContent;
    }

    /**
     * Returns true only when the content has none of the raw reserved characters and decoding
     * changes it.
     */
    public static boolean isEncoded(String content, String encodeType) {
        boolean result = false;
        if (!TextUtils.isEmpty(content)) {
            Log.d("wlf", "isEncoded，check content：" + content);
            for (EncodeInfo info : SPECIAL_CHARACTER_ENCODER_MAP) {
                // Any raw reserved character ('+', '#', '/', '?', '&', '=') means the content is
                // treated as not encoded. '%' is not in the table, as it is how encoded content is
                // written, so "a%20b" goes on to the decode below.
                if (info != null && content.contains(info.needEncode)) {
                    return result;
                }
            }
            String decodeContent = null;
            try {
                decodeContent = URLDecoder.decode(content, encodeType);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                // A '%' that starts no escape means the content is not encoded.
                return result;
            }
            // Decoding to the same text, ignoring case, means nothing was escaped: "abc" returns
            // false, while "a%2Cb" decodes to "a,b" and returns true.
            if (decodeContent != null && decodeContent.equalsIgnoreCase(content)) {
                return result;
            } else {
                result = true;
            }
        }
        return result;
    }

    private static class EncodeInfo {
        public final String needEncode;
        public final String encoded;

        public EncodeInfo(String needEncode, String encoded) {
            this.needEncode = needEncode;
            this.encoded = encoded;
        }
    }


    /**
     * Height in dp for AdSize; the width comes from the list's width converted to dp.
     */
    private static final int NATIVE_EXPRESS_AD_HEIGHT = 150;

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Appends an ad only when ads are enabled, by the hello_world string resource equalling "1" or
     * AppRater.getcount returning true, and objects.size() is a multiple of
     * MainActivity.ITEMS_PER_AD. An exception from either check counts as disabled.
     */
    private void addNativeExpressAds() {
        boolean res1 = false;
        boolean res2 = false;
        try {
            res1 = context.getResources().getString(R.string.hello_world).equals("1");
            res2 = AppRater.getcount(context);
        } catch (Exception ex) {
        }
        if (res1 || res2) {
            // A Native Express ad should be added.
            if (objects.size() % MainActivity.ITEMS_PER_AD == 0) {
                final NativeExpressAdView adView = new NativeExpressAdView(context);
                objects.add(adView);
                // Loading is deferred to a list post, because the ad width comes from
                // list.getWidth().
                setUpAndLoadNativeExpressAds(objects.size() - 1);
            }
        }


    }

    /**
     * The same enabling test as the appending form, but keyed on the given index instead of the
     * list size.
     */
    private void addNativeExpressAds(int pos) {
        boolean res1 = false;
        boolean res2 = false;
        try {
            res1 = context.getResources().getString(R.string.hello_world).equals("1");
            res2 = AppRater.getcount(context);
        } catch (Exception ex) {
        }
        if (res1 || res2) {
            // A Native Express ad should be added.
            if (pos % MainActivity.ITEMS_PER_AD == 0) {
                final NativeExpressAdView adView = new NativeExpressAdView(context);
                // Inserting shifts every later item, and callers then loop past the shifted
                // entries. Run PutTaskPositions afterwards to fix positions.
                objects.add(pos, adView);
                setUpAndLoadNativeExpressAds(pos);
            }
        }


    }

    /**
     * Shows a text input dialog prefilled with text; confirming only toasts the entered text back.
     */
    void showdialogname(String text) {
        new LovelyTextInputDialog(context, R.style.EditTextTintTheme)
                .setTopColorRes(R.color.darkDeepOrange)
                .setTitle(R.string.text_input_title)
                .setMessage(R.string.text_input_message)
                .setInitialInput(text)
                .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                    @Override
                    public void onTextInputConfirmed(String text) {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Deferred with list.post so the list has been measured; the index is resolved only when the
     * runnable runs, so objects must not shift before then. Example: a 1080 px wide list at
     * density 3.0 gives an ad 360 dp wide and 150 dp high.
     */
    private void setUpAndLoadNativeExpressAds(final int index) {
        if (list != null) {
            list.post(new Runnable() {
                @Override
                public void run() {
                    // Set the ad size and ad unit ID for the Native Express ad at this position.
                    final float scale = context.getResources().getDisplayMetrics().density;
                    NativeExpressAdView adView =
                            (NativeExpressAdView) objects.get(index);
                    // Set the ad size to wrap the width of the list view.
                    AdSize adSize = new AdSize((int) (list.getWidth() / scale), NATIVE_EXPRESS_AD_HEIGHT);
                    adView.setAdSize(adSize);
                    adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                    loadNativeExpressAd(index);
                }
            });
        }
    }

    /**
     * Sets an {@link AdListener} on the {@link NativeExpressAdView} at the given index and loads it.
     */
    public void loadNativeExpressAd(final int index) {
        // An index past the end is ignored, and a non-ad entry there throws ClassCastException.
        // Load results are only logged, so a failed ad leaves its row with an empty ad view.
        if (index < objects.size()) {
            Object item = objects.get(index);
            if (!(item instanceof NativeExpressAdView)) {
                throw new ClassCastException("Expected item at index " + index + " to be a Native"
                        + " Express ad.");
            }

            final NativeExpressAdView adView = (NativeExpressAdView) item;

            // Log the result of loading this ad.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("MainActivity", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                            + " load the next Native Express ad in the items list."
                            + errorCode);
                }
            });

            // Load the Native Express ad.
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
