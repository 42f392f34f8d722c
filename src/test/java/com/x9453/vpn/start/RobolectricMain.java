package com.x9453.vpn.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.StubApiServer;

/**
 * The start: the stub API server, then the app under Robolectric from its launcher.
 * mvn -q test-compile exec:java
 */
public final class RobolectricMain {
    public static void main(String[] args) throws Exception {
        StubApiServer server = StubApiServer.start(StubApiServer.PORT);
        System.out.println("[main] stub API server on http://127.0.0.1:" + StubApiServer.PORT + "/");
        Result r = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        server.stop();
        // Robolectric's main-thread and AsyncTask threads are not daemons: without exit, the JVM
        // would stay after the app has been shown.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
