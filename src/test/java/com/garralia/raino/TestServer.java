package com.garralia.raino;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stands for the sites the app reaches: the hosts file that surefire passes points their names at
 * 127.0.0.1, where this listens on port 80. /video.mp4 serves VIDEO with ranges; /slow.mp4 serves
 * it in three parts, each waiting for its gate.
 */
public class TestServer implements HttpHandler {
    /**
     * A fixed seed gives the same 64 KiB on every run, so a test can compare a downloaded file
     * with VIDEO byte for byte.
     */
    public static final byte[] VIDEO = new byte[64 * 1024];

    static {
        new Random(7).nextBytes(VIDEO);
    }

    /**
     * Looked up first by full URI with query, then by path alone.
     */
    public final Map<String, String> pages = new ConcurrentHashMap<>();
    /**
     * Each entry is the URI, followed by a space and the Range header when one was sent.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * One gate per part of /slow.mp4: gates[0] holds back the headers and the first half, gates[1]
     * the next quarter, gates[2] the rest.
     */
    public final CountDownLatch[] gates = {new CountDownLatch(1), new CountDownLatch(1), new CountDownLatch(1)};
    private final HttpServer server;

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this);
        // A pooled executor lets a /slow.mp4 handler wait on a gate without holding up other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        // Opening the gates first lets a handler blocked on /slow.mp4 finish instead of waiting
        // out its 20-second limit.
        for (CountDownLatch gate : gates) {
            gate.countDown();
        }
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestURI() + (range == null ? "" : " " + range));
        try (OutputStream out = exchange.getResponseBody()) {
            if (path.endsWith(".mp4") && range != null) {
                // Expects the open form "bytes=N-": "bytes=1000-" gives 1000 once the non-digits
                // are removed.
                int from = Integer.parseInt(range.replaceAll("\\D", ""));
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (VIDEO.length - 1) + "/" + VIDEO.length);
                // From 1000 this sends Content-Range "bytes 1000-65535/65536" and the remaining
                // 64536 bytes.
                exchange.sendResponseHeaders(206, VIDEO.length - from);
                out.write(VIDEO, from, VIDEO.length - from);
            } else if (path.equals("/video.mp4")) {
                exchange.sendResponseHeaders(200, VIDEO.length);
                out.write(VIDEO);
            } else if (path.equals("/slow.mp4")) {
                // Part ends at 32768, 49152 and 65536 bytes.
                int[] ends = {VIDEO.length / 2, VIDEO.length * 3 / 4, VIDEO.length};
                await(gates[0]);
                exchange.sendResponseHeaders(200, VIDEO.length);
                // from starts at 0 and then takes the previous end, so each part picks up where
                // the last one stopped.
                for (int i = 0, from = 0; i < ends.length; from = ends[i++]) {
                    if (i > 0) {
                        await(gates[i]);
                    }
                    out.write(VIDEO, from, ends[i] - from);
                    // Flushing after each part lets the client receive it while the server waits
                    // at the next gate.
                    out.flush();
                }
            } else {
                String page = pages.get(exchange.getRequestURI().toString());
                page = page != null ? page : pages.get(path);
                byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
                // A missing page gets a 404 with length -1, meaning no body.
                exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : body.length);
                out.write(body);
            }
        } catch (IOException e) {
            // the app stopped reading: a paused download
        }
    }

    private static void await(CountDownLatch gate) {
        try {
            // Waits at most 20 seconds, so a gate never opened still lets the response go on.
            gate.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
