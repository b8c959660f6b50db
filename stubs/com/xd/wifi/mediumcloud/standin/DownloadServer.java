/*
 * Stand-in for the speed-test download server that speed/SpeedTestTask reads from, for runs and
 * tests on 127.0.0.1 (point the app at it with -Dksd.speed.url=<the URL start returns>).
 * It answers every GET, including SpeedTestTask's absolute-URI request line, with a body of the
 * size it was started with: random bytes generated on the fly, sent with Content-Length, paced at
 * the given rate (0 = as fast as the connection goes). It counts the requests and the body bytes
 * it has written, so a test can compare the speed the app shows with what was sent.
 * Manual run: java ... com.xd.wifi.mediumcloud.standin.DownloadServer <port> <bodyBytes> <bytesPerSecond>
 */
package com.xd.wifi.mediumcloud.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;

public final class DownloadServer {

    private static final String PATH = "/speedtest/download.bin";

    private static HttpServer server;
    private static ExecutorService executor;
    private static long bodyBytes;
    private static long bytesPerSecond;
    private static final AtomicInteger requestCount = new AtomicInteger();
    private static final AtomicLong bytesSent = new AtomicLong();

    private DownloadServer() {
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free one) and returns the download URL, e.g.
     * "http://127.0.0.1:40123/speedtest/download.bin". A server started before is stopped first,
     * and the counters start again from 0.
     */
    public static synchronized String start(int port, long bodyBytes, long bytesPerSecond) throws IOException {
        stop();
        DownloadServer.bodyBytes = bodyBytes;
        DownloadServer.bytesPerSecond = bytesPerSecond;
        requestCount.set(0);
        bytesSent.set(0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", DownloadServer::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Number of GET requests answered since start. */
    public static int getRequestCount() {
        return requestCount.get();
    }

    /** Body bytes written to clients since start (less than requested when a client stops early). */
    public static long getBytesSent() {
        return bytesSent.get();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: DownloadServer <port, 0 = any> <bodyBytes> <bytesPerSecond, 0 = unpaced>");
            System.exit(2);
        }
        System.out.println(start(Integer.parseInt(args[0]), Long.parseLong(args[1]), Long.parseLong(args[2])));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        long size = bodyBytes;
        long rate = bytesPerSecond;
        requestCount.incrementAndGet();
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, size);
        byte[] chunk = new byte[8192];
        Random random = new Random();
        long startNanos = System.nanoTime();
        try (OutputStream out = exchange.getResponseBody()) {
            long sent = 0;
            while (sent < size) {
                random.nextBytes(chunk);
                int n = (int) Math.min(chunk.length, size - sent);
                out.write(chunk, 0, n);
                sent += n;
                bytesSent.addAndGet(n);
                if (rate > 0) {
                    // Wait until the time at which `sent` bytes are due at this rate.
                    LockSupport.parkNanos(startNanos + sent * 1_000_000_000L / rate - System.nanoTime());
                }
            }
        } catch (IOException e) {
            // The client closed the connection before the whole body was read.
        } finally {
            exchange.close();
        }
    }
}
