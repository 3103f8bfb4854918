/*
 * Starts one ChatBackend process per JVM over a temporary copy of stubs/data and sends the app's
 * HTTP traffic to it through the http.proxyHost and http.proxyPort system properties. unreachable
 * and answering only rewrite the proxy port, so they redirect every later request in the JVM until
 * start runs again and restores the shared port. waitFor alternates Robolectric main-looper idling
 * with real sleeps, so background network threads can finish and their callbacks reach the main
 * thread.
 */
package com.AllaVia.Activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs stubs/ChatBackend.java over a copy of stubs/data and points the JVM's proxy at it. */
final class Backend {
    /**
     * This is the temporary folder that tests read to check uploads and edit to change the country
     * list.
     */
    static Path data;
    static String port;

    static synchronized void start() throws Exception {
        // Only the first call starts the process, and the synchronized guard keeps it to one per
        // JVM; later calls just reset the proxy properties.
        if (port == null) {
            data = Files.createTempDirectory("backend");
            for (File f : new File("stubs/data").listFiles()) Files.copy(f.toPath(), data.resolve(f.getName()));
            // A socket is bound briefly to learn a free port, then closed so the child process can
            // bind it.
            try (ServerSocket s = new ServerSocket(0)) {
                port = String.valueOf(s.getLocalPort());
            }
            String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
            Process p = new ProcessBuilder(java, "stubs/ChatBackend.java", port, data.toString()).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            // This blocks until the child prints its listening line, so no test sends a request
            // before the server is up.
            new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    /** Points the app at a port where nothing answers. */
    static void unreachable() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
    }

    /** Points the app at a server that answers every request with this status. */
    static void answering(int status) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 sends the status with no body.
        server.createContext("/", ex -> { ex.sendResponseHeaders(status, -1); ex.close(); });
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Lets the network answer and the main looper deliver it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 500 rounds of 20 ms of looper time plus a 20 ms sleep, about 20
        // seconds in all, before it fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
