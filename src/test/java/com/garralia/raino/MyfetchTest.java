/*
 * Robolectric tests that drive Myfetch against TestServer's canned pages: a watch-page click that
 * lists qualities and downloads the picked one, three other page layouts parsed through the
 * listener callback, and failing get_video_info answers. Each test gets a fresh server in setUp
 * and stops it in tearDown, which also opens every gate, so the next test can bind the same port.
 * The server matches a key against the full request URI before the bare path, so a page meant for
 * one exact query must be stored under that whole URI.
 */
package com.garralia.raino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garralia.raino.model.VideoCash;
import com.garralia.raino.model.VideoData;
import com.garralia.raino.netowrking.Myfetch;
import com.garralia.raino.stats.utls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import dmax.dialog.SpotsDialog;
import mathe.asdlibs.database.elements.Task;

@RunWith(RobolectricTestRunner.class)
public class MyfetchTest {
    /**
     * Replaced for every test; the pages it serves and the requests it records belong to that test
     * alone.
     */
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Form-encodes in UTF-8, so spaces become "+": enc("My Clip") gives "My+Clip".
     */
    private static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    /**
     * One stream entry whose url carries the itag and whose sig is "s" plus that itag; the first
     * test expects the downloaded URL to end in "itag=18&signature=s18".
     */
    private static String stream(String itag) throws Exception {
        return "type=" + enc("video/mp4; codecs=\"avc1\"") + "&url=" + enc("http://127.0.0.1/video.mp4?itag=" + itag) + "&sig=s" + itag;
    }

    /**
     * A get_video_info answer with three progressive streams, one adaptive stream and a manifest.
     */
    private static String videoInfo() throws Exception {
        // The stream list is encoded once more as a whole, commas included, so it stays one field
        // of the answer; once that field is decoded, commas split the entries, whose own fields
        // are still encoded once.
        return "status=ok&title=" + enc("My Clip") + "&length_seconds=10"
                + "&url_encoded_fmt_stream_map=" + enc(stream("18") + "," + stream("22") + "," + stream("36"))
                + "&adaptive_fmts=" + enc(stream("137"))
                + "&dashmpd=" + enc("http://manifest.googlevideo.com/api/manifest/dash/id/1");
    }

    @Test
    public void watchPageButtonListsQualitiesAndDownloadsThePickedOne() throws Exception {
        // Stored with its query, so only this exact request gets the answer.
        server.pages.put("/get_video_info?video_id=vid1", videoInfo());
        App app = new App();
        app.open("http://www.youtube.com/watch?v=vid1");
        ShadowChoreographer.setPaused(true);
        app.fab().performClick();
        // Straight after the click the newest dialog is the SpotsDialog spinner, still showing
        // while the info is fetched.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof SpotsDialog && spinner.isShowing());

        // The list dialog must replace the spinner, which by then is hidden.
        App.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertFalse(spinner.isShowing());
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Only two qualities are listed, although the answer holds three progressive streams and
        // one adaptive stream.
        assertEquals(Arrays.asList("mp4 (480 x 360) ", "mp4 (1280 x 720 HD) "), list.getItems());

        // The rows are clicked only once the recycler has laid both of them out.
        App.waitUntil(() -> list.getRecyclerView().getChildCount() == 2);
        // Row 0 is the 480 x 360 entry, which comes from itag 18.
        list.getRecyclerView().getChildAt(0).performClick();
        App.idle();
        assertEquals(0, app.pager().getCurrentItem());
        // The picked quality becomes row 0 of the downloads list, and its URL carries sig renamed
        // to signature.
        Task task = (Task) utls.downloads.getItem(0);
        assertEquals("http://127.0.0.1/video.mp4?itag=18&signature=s18", task.url);
        // State 5 is "completed" in the Task state list.
        App.waitUntil(() -> utls.downloads.getStatus(task.id) == 5);
        // The saved file must hold exactly the bytes /video.mp4 served.
        assertArrayEquals(TestServer.VIDEO, Files.readAllBytes(new File(task.save_address1, task.name).toPath()));
    }

    @Test
    public void otherSitesDeliverTheirQualities() throws Exception {
        // The page declares flv, mp4 and html5 in that order; the asserts below expect mp4 first,
        // then flv, then html5.
        server.pages.put("/add", "var flv   = 'http://127.0.0.1/a.flv';\nvar mp4   = 'http://127.0.0.1/a.mp4';\n"
                + "var html5 = 'http://127.0.0.1/a5.mp4';\nvar image = \"http://127.0.0.1/a.jpg\";\nvar video_title = \"Add Clip\";");
        // Each mediaURL is followed by a "__gda__" value, which the test expects appended as
        // "?__gda__=g1" and "?__gda__=g2"; the second link is expected at height 720.
        server.pages.put("/m", "<meta property=\"og:title\" content=\"M Clip\"/><meta property=\"og:image\" content=\"http://127.0.0.1/m.jpg?s=1\"/>"
                + "<embed flashvars\" value=" + enc("\"mediaURL\":\"http:\\/\\/127.0.0.1\\/m1.mp4\",\"__gda__\",\"value\":\"g1\","
                + "\"mediaURL\":\"http:\\/\\/127.0.0.1\\/m2.mp4\",\"__gda__\",\"value\":\"g2\"") + "/>");
        // An embed player whose qualities object holds a 380 and a 720 entry; the test expects the
        // 720 entry to be described as "1280 x 720 HD".
        server.pages.put("/embed/video/x7", "<script>var playerV5 = dmp.create(document.getElementById('player'), "
                + "{\"metadata\":{\"title\":\"D Clip\",\"poster_url\":\"http://127.0.0.1/d.jpg\",\"qualities\":{"
                + "\"380\":[{\"url\":\"http://127.0.0.1/d380.mp4\"}],\"720\":[{\"url\":\"http://127.0.0.1/d720.mp4\"}]}}});</script>");
        App app = new App();
        BlockingQueue<List<VideoData>> results = new LinkedBlockingQueue<>();
        // The listener puts each report on a queue so that the test thread can wait for it with a
        // timeout.
        Myfetch fetch = new Myfetch(app.activity, new VideoCash(), new Myfetch.extractorlistener() {
            @Override
            public void OnThreadResult(List<VideoData> report, VideoCash vd) {
                results.add(report);
            }

            @Override
            public boolean OnStartThread(int length) {
                return false;
            }
        });

        fetch.GenreteVedioUrls("http://127.0.0.1/add", "Add");
        // poll gives null after 10 seconds, so a result that never comes fails on the next line
        // with a NullPointerException.
        List<VideoData> add = results.poll(10, TimeUnit.SECONDS);
        assertEquals("Add Clip", add.get(0).VedioTitle);
        assertEquals("http://127.0.0.1/a.mp4", add.get(0).DownloadUrl);
        assertEquals("http://127.0.0.1/a.flv", add.get(1).DownloadUrl);
        assertEquals("http://127.0.0.1/a5.mp4", add.get(2).DownloadUrl);

        fetch.GenreteVedioUrls("http://127.0.0.1/m", "M");
        List<VideoData> m = results.poll(10, TimeUnit.SECONDS);
        assertEquals(2, m.size());
        assertEquals("M Clip", m.get(0).VedioTitle);
        assertEquals("http://127.0.0.1/m1.mp4?__gda__=g1", m.get(0).DownloadUrl);
        assertEquals("http://127.0.0.1/m2.mp4?__gda__=g2", m.get(1).DownloadUrl);
        assertEquals(720, m.get(1).hight_vedio);

        // Only a bare id is passed; the sole page served for it is stored under /embed/video/x7.
        fetch.GenreteVedioUrls("x7", "D");
        List<VideoData> d = results.poll(10, TimeUnit.SECONDS);
        assertEquals(2, d.size());
        assertEquals("D Clip", d.get(0).VedioTitle);
        assertEquals("http://127.0.0.1/d380.mp4", d.get(0).DownloadUrl);
        // Expected with a capital "Mp4", unlike the "mp4" rows of the quality list in the first
        // test.
        assertEquals("Mp4 (1280 x 720 HD) ", d.get(1).DescribeVedio());

        // each request's worker thread ends once it has delivered
        App.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getName().endsWith("Myfetch$GenrateUrlThread")));
    }

    @Test
    public void restrictedVideoGoesToTheResolverAndShowsNoList() throws Exception {
        // Fails with a reason that the asserts below send to the resolver.
        server.pages.put("/get_video_info?video_id=r1", "status=fail&reason=" + enc("This video is restricted") + "&title=R&length_seconds=5");
        App app = new App();
        app.open("http://www.youtube.com/watch?v=r1");
        ShadowChoreographer.setPaused(true);
        app.fab().performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The spinner closes without any list appearing; a toast reports that nothing was found.
        App.waitUntil(() -> !spinner.isShowing());
        assertTrue(spinner instanceof SpotsDialog);
        assertEquals("No video found", ShadowToast.getTextOfLatestToast());
        // One request only: this reason gets no retry for the detail page.
        assertEquals(1, server.requests.size());

        // any other reason asks again for the detail page
        server.pages.put("/get_video_info?video_id=o1", "status=fail&reason=" + enc("Sign in"));
        // The retry URL adds el=detailpage and the other parameters; since it is stored under the
        // full URI, the query must match exactly.
        server.pages.put("/get_video_info?video_id=o1&el=detailpage&ps=default&eurl=&gl=US&hl=en", videoInfo());
        Myfetch fetch = new Myfetch(app.activity, new VideoCash(), null);
        // Called directly, DownloadWebPagef returns the list itself; the retried answer gives five
        // entries, more than the two the watch-page list showed.
        assertEquals(5, fetch.DownloadWebPagef("http://www.youtube.com/get_video_info?video_id=o1").size());

        // the same reason again after that goes to the resolver
        server.pages.put("/get_video_info?video_id=o2", "status=fail&reason=" + enc("Removed"));
        server.pages.put("/get_video_info?video_id=o2&el=detailpage&ps=default&eurl=&gl=US&hl=en", "status=fail&reason=" + enc("Removed"));
        // Two failures in a row end at the resolver, and the resolver used in these tests returns
        // an empty list.
        assertEquals(0, fetch.DownloadWebPagef("http://www.youtube.com/get_video_info?video_id=o2").size());
        // Both the first request and the detail-page retry reached the server.
        assertEquals(2, server.requests.stream().filter(request -> request.contains("o2")).count());
    }
}
