// Replacement for the download library mathe.asdlibs, which no registry serves: what a download
// reports to its listener. Every call comes on the main thread.
package mathe.asdlibs.report.listener;

import mathe.asdlibs.database.elements.Task;

public interface DownloadManagerListener {

    void OnDownloadStarted(Task task, long sofar, long total);

    void onDownloadProcess(Task task, int connectionIndex, double progress, long currentOffset, int speed);

    void connectionLost(Task task, Exception e);

    void OnDownloadPaused(Task task, long sofar, long total);

    void OnDownloadFinished(Task task, long sofar, long total);

    void OnDownloadRebuildStart(Task task);

    void OnDownloadRebuildFinished(Task task);

    void OnDownloadCompleted(Task task);
}
