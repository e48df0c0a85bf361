// Replacement for the download library mathe.asdlibs, which no registry serves: downloads each
// task over HTTP on its own thread into the save folder, resuming from the bytes already on disk.
package mathe.asdlibs;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mathe.asdlibs.database.TasksDataSource;
import mathe.asdlibs.database.elements.Task;
import mathe.asdlibs.report.listener.DownloadManagerListener;

public class DownloadManager {
    private static final int PROGRESS_INTERVAL_MS = 250;

    public TasksDataSource tasksDataSource;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, Download> running = new ConcurrentHashMap<>();
    private final Map<Integer, DownloadManagerListener> listeners = new HashMap<>();
    private String saveFolder;

    public DownloadManager(Context context) {
        tasksDataSource = new TasksDataSource(context);
    }

    /**
     * Both folders lie under external storage. Each download is one stream written straight into
     * the save folder, so the chunk folder and the chunk count are not used.
     */
    public void init(String chunkFolder, String saveFolder, int maxChunks) {
        File folder = new File(Environment.getExternalStorageDirectory(), saveFolder);
        folder.mkdirs();
        this.saveFolder = folder.getAbsolutePath();
        // A task that an earlier run left going is paused, so that it can be resumed.
        for (Task task : tasksDataSource.getAllTasks()) {
            if (task.state == -1 || task.state == 1 || task.state == 2) {
                task.state = 3;
                tasksDataSource.update(task);
            }
        }
    }

    /**
     * Stores a new task, not started.
     */
    public Task addTask(String name, String url, boolean overwrite, boolean priority, String extension, DownloadManagerListener listener) {
        Task task = new Task();
        task.name = name;
        task.url = url;
        task.state = -1;
        task.extension = extension;
        task.save_address = task.save_address1 = saveFolder;
        tasksDataSource.insert(task);
        listeners.put(task.id, listener);
        return task;
    }

    public void startDownload(Task task) throws IOException {
        File folder = new File(task.save_address1);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't make " + folder);
        }
        Download download = new Download(task, listeners.get(task.id));
        running.put(task.id, download);
        download.start();
    }

    /**
     * Restarts a stored task and returns the Task its callbacks carry.
     */
    public Task startDownload(int id, DownloadManagerListener listener) throws IOException {
        Task task = tasksDataSource.getTaskInfo(id);
        listeners.put(id, listener);
        startDownload(task);
        return task;
    }

    /**
     * Does nothing to a task that isn't running.
     */
    public void pauseDownload(int id) {
        Download download = running.get(id);
        if (download != null) {
            download.paused = true;
        }
    }

    public int getStatus(int id) {
        return tasksDataSource.getTaskInfo(id).state;
    }

    public long getTotal(int id) {
        return tasksDataSource.getTaskInfo(id).size;
    }

    public long getSoFar(int id) {
        Task task = tasksDataSource.getTaskInfo(id);
        return new File(task.save_address1, task.name).length();
    }

    /**
     * Stops the task and drops it from the store; the saved file stays.
     */
    public void delete(int id, boolean deleteTask) {
        Download download = running.remove(id);
        if (download != null) {
            download.listener = null;
            download.paused = true;
        }
        listeners.remove(id);
        tasksDataSource.delete(id);
    }

    /**
     * Pauses every running download.
     */
    public void unBindService() {
        for (Download download : running.values()) {
            download.paused = true;
        }
    }

    private class Download extends Thread {
        private final Task task;
        private volatile DownloadManagerListener listener;
        private volatile boolean paused;

        Download(Task task, DownloadManagerListener listener) {
            this.task = task;
            this.listener = listener;
        }

        @Override
        public void run() {
            File file = new File(task.save_address1, task.name);
            long sofar = file.length();
            long total = 0;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(task.url).openConnection();
                if (sofar > 0) {
                    connection.setRequestProperty("Range", "bytes=" + sofar + "-");
                }
                int code = connection.getResponseCode();
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " for " + task.url);
                }
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    sofar = 0;
                }
                long length = connection.getContentLengthLong();
                total = length < 0 ? 0 : sofar + length;
                task.size = total;
                report(1, sofar, total, null);

                long start = System.currentTimeMillis();
                long startBytes = sofar;
                long last = start;
                long lastBytes = sofar;
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file, sofar > 0);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while (!paused && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        sofar += n;
                        long now = System.currentTimeMillis();
                        if (now - last >= PROGRESS_INTERVAL_MS) {
                            task.speed = kbPerSecond(sofar - lastBytes, now - last);
                            task.percent = total > 0 ? (int) (100 * sofar / total) : 0;
                            last = now;
                            lastBytes = sofar;
                            report(2, sofar, total, null);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (paused) {
                    report(3, sofar, total, null);
                } else {
                    task.size = sofar;
                    task.percent = 100;
                    task.speed = kbPerSecond(sofar - startBytes, System.currentTimeMillis() - start);
                    report(4, sofar, total, null);
                    report(5, sofar, total, null);
                }
            } catch (IOException e) {
                report(6, sofar, total, e);
            } finally {
                running.remove(task.id, this);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private int kbPerSecond(long bytes, long ms) {
            return (int) (bytes * 1000 / 1024 / Math.max(1, ms));
        }

        /**
         * Stores the new state, then hands it to the listener on the main thread.
         */
        private void report(final int state, final long sofar, final long total, final Exception error) {
            task.state = state;
            tasksDataSource.update(task);
            final int percent = task.percent;
            final int speed = task.speed;
            main.post(new Runnable() {
                @Override
                public void run() {
                    DownloadManagerListener l = listener;
                    if (l == null) {
                        return;
                    }
                    switch (state) {
                        case 1:
                            l.OnDownloadStarted(task, sofar, total);
                            break;
                        case 2:
                            l.onDownloadProcess(task, 0, percent, sofar, speed);
                            break;
                        case 3:
                            l.OnDownloadPaused(task, sofar, total);
                            break;
                        case 4:
                            l.OnDownloadFinished(task, sofar, total);
                            break;
                        case 5:
                            l.OnDownloadCompleted(task);
                            break;
                        default:
                            l.connectionLost(task, error);
                            break;
                    }
                }
            });
        }
    }
}
