/*
 * Stands in for the phone and the user's fingers (host code, not app code): starts the stand-in
 * servers, points the app's settings at them, then runs ReplSession, which launches the app from
 * its launcher under Robolectric and reads the user's commands from standard input.
 * Start: mvn -q -B test-compile exec:java   (ports: -Dphone.httpPort=8866 -Dphone.roomPort=8867)
 */
package com.brivania.phone;

import com.brivania.server.Server;
import java.net.InetSocketAddress;
import java.net.Socket;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class ReplMain {
    public static void main(String[] args) throws Exception {
        int http = Integer.getInteger("phone.httpPort", 8866), room = Integer.getInteger("phone.roomPort", 8867);
        if (listening(http) || listening(room)) {
            System.out.println("> servers already listening at " + http + "/" + room + ": using them");
        } else {
            Server.start(http, room);
            System.out.println("> servers started: http " + http + ", room " + room);
        }
        Server.trustChatServer();
        // Read by the app's NetConfig when its class loads, so set before the session starts.
        prop("brivania.host", "http://127.0.0.1:" + http + "/");
        prop("brivania.image", "http://127.0.0.1:" + http + "/");
        prop("brivania.room", "ws://127.0.0.1:" + room + "/");
        prop("brivania.chat", "localhost");
        Result r = new JUnitCore().run(ReplSession.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.println("> session " + (r.wasSuccessful() ? "ended" : "FAILED"));
        System.out.flush();
        // Robolectric's non-daemon main thread and the servers would keep the JVM alive.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private static void prop(String key, String value) {
        if (System.getProperty(key) == null) System.setProperty(key, value);
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
