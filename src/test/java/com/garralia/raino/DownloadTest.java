/*
 * Robolectric tests of the download list. Each test starts a TestServer and a fresh App, then adds
 * tasks through utls.downloads or the browser's button. It waits with App.waitUntil while download
 * threads run, then checks rows, dialogs, saved bytes and intents. The slow.mp4 tests release its
 * stages one at a time through the server's gates.
 */
package com.garralia.raino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.garralia.raino.adabter.DownlodItem;
import com.garralia.raino.stats.utls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import mathe.asdlibs.database.elements.Task;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private TestServer server;
    private App app;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        app = new App();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Task add(String name, String path) {
        utls.downloads.AddNewDownload(name, "http://127.0.0.1/" + path, 6, true, "mp4", false);
        App.idle();
        return (Task) utls.downloads.getItem(utls.downloads.getCount() - 1);
    }

    /**
     * Polls the adapter's status for the task id until it equals state. The tests wait for 5
     * before reading a saved file.
     */
    private void waitForState(Task task, int state) {
        App.waitUntil(() -> utls.downloads.getStatus(task.id) == state);
    }

    private View row(int position) {
        return app.list().getChildAt(position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private static File file(Task task) {
        return new File(task.save_address1, task.name);
    }

    private static byte[] saved(Task task) throws Exception {
        return Files.readAllBytes(file(task).toPath());
    }

    /**
     * Taps a button of the first row and returns the dialog it opens.
     */
    private AlertDialog dialogFrom(int button) {
        row(0).findViewById(button).performClick();
        App.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void buttonDownloadsTheMediaFoundOnThePage() throws Exception {
        // Tab 1 is the browser. A reported .mp4 resource shows the button, and tapping it must
        // switch back to page 0 and add one task.
        app.tapTab(1);
        app.open("http://127.0.0.1/page");
        app.client().onLoadResource(app.browser(), "http://127.0.0.1/video.mp4");
        app.fab().performClick();
        App.idle();

        assertEquals(0, app.pager().getCurrentItem());
        assertEquals(1, utls.downloads.getCount());
        Task task = (Task) utls.downloads.getItem(0);
        waitForState(task, 5);
        assertArrayEquals(TestServer.VIDEO, saved(task));
    }

    @Test
    public void rowShowsProgressThenTheSavedFile() throws Exception {
        Task task = add("clip", "slow.mp4");
        // Releasing the first gate is expected to let the first half of the file arrive, which the
        // length wait checks.
        server.gates[0].countDown();
        App.waitUntil(() -> text(0, R.id.message).equals("Connected"));
        App.waitUntil(() -> file(task).length() == TestServer.VIDEO.length / 2);

        Thread.sleep(300); // progress is reported at most every 250 ms
        server.gates[1].countDown();
        App.waitUntil(() -> text(0, R.id.message).startsWith("Donwloading"));
        // The pattern requires a two-digit percent from 10 to 99 and a whole-number speed.
        assertTrue(text(0, R.id.message).matches("Donwloading [1-9]\\d % , Speed \\d+ Kb/s"));
        assertTrue(text(0, R.id.percent).matches("[1-9]\\d%"));

        server.gates[2].countDown();
        App.waitUntil(() -> text(0, R.id.message).startsWith("saved to "));
        // Once the download is done, the message names the folder, the size shows the whole file
        // and the percent reaches 100.
        assertEquals("saved to " + task.save_address1, text(0, R.id.message));
        assertEquals(Formatter.formatFileSize(app.activity, TestServer.VIDEO.length), text(0, R.id.size));
        assertEquals("100%", text(0, R.id.percent));
        assertArrayEquals(TestServer.VIDEO, saved(task));
        // The first broadcast asks the media scanner to scan exactly the saved file.
        Intent scan = shadowOf(app.activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file(task)), scan.getData());
    }

    @Test
    public void pauseAsksFirstAndResumeCompletesTheFile() throws Exception {
        Task task = add("clip", "slow.mp4");
        server.gates[0].countDown();
        App.waitUntil(() -> file(task).length() == TestServer.VIDEO.length / 2);

        // The row's image button asks before pausing, and the positive answer pauses.
        AlertDialog confirm = dialogFrom(R.id.Img_clic);
        assertEquals("Pause this download?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        // The second gate opens only after the pause, so the task stops with part of the file
        // kept.
        server.gates[1].countDown();
        waitForState(task, 3);
        App.waitUntil(() -> text(0, R.id.message).equals("Paused"));
        long kept = file(task).length();
        assertTrue(kept > 0 && kept < TestServer.VIDEO.length);

        row(0).findViewById(R.id.Img_clic).performClick();
        waitForState(task, 5);
        // The second request asks for a range starting at the kept length, for example bytes=1000-
        // after 1000 bytes.
        assertEquals("/slow.mp4 bytes=" + kept + "-", server.requests.get(1));
        assertArrayEquals(TestServer.VIDEO, saved(task));
    }

    @Test
    public void finishedRowOpensAndSharesTheFile() throws Exception {
        Task task = add("clip", "video.mp4");
        waitForState(task, 5);
        Uri file = Uri.fromFile(file(task));

        // On a finished row, the same button opens the file as video/mp4.
        row(0).findViewById(R.id.Img_clic).performClick();
        Intent open = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(file, open.getData());
        assertEquals("video/mp4", open.getType());

        row(0).findViewById(R.id.share).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds an ACTION_SEND carrying the file uri.
        Intent share = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(file, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void removeKeepsOrDeletesTheFileAsChosen() throws Exception {
        Task kept = add("one", "video.mp4");
        Task deleted = add("two", "video.mp4");
        waitForState(kept, 5);
        waitForState(deleted, 5);

        dialogFrom(R.id.remove).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        App.idle();
        assertEquals(2, utls.downloads.getCount());

        AlertDialog dialog = dialogFrom(R.id.remove);
        assertEquals("Remove this video from the list?", shadowOf(dialog).getMessage().toString());
        // Row 0 is "one", added first. The positive answer drops it from the list but leaves its
        // file.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(1, utls.downloads.getCount());
        assertTrue(file(kept).exists());

        // Row 0 is now "two"; the negative answer removes it and deletes its file.
        dialogFrom(R.id.remove).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertEquals(0, utls.downloads.getCount());
        assertFalse(file(deleted).exists());
        // A fresh adapter reads zero rows, so the removals were stored and not only held in
        // memory.
        assertEquals(0, new DownlodItem(app.activity).getCount());
    }

    @Test
    public void downloadsAreListedAgainAfterARestart() {
        Task done = add("one", "video.mp4");
        waitForState(done, 5);
        add("two", "slow.mp4");

        // A DownlodItem built from the activity alone reloads the stored tasks. The done one comes
        // back with state 5 and name "one.mp4". The slow one, whose gates were never released,
        // comes back with state 3.
        DownlodItem again = new DownlodItem(app.activity);
        assertEquals(2, again.getCount());
        assertEquals(5, ((Task) again.getItem(0)).state);
        assertEquals("one.mp4", ((Task) again.getItem(0)).name);
        assertEquals(3, ((Task) again.getItem(1)).state);
    }

    @Test
    public void serverErrorLosesTheConnection() {
        Task task = add("clip", "missing.mp4");
        // The test expects the server to answer missing.mp4 with an error, which ends the task at
        // state 6.
        waitForState(task, 6);
    }
}
