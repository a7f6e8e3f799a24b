package com.brivania.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivania.phone.Phone;
import com.brivania.server.Server;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Starts the stand-in server once per test JVM and points the app's settings at it. */
public final class StandIn {
    public static void server() throws Exception {
        // The property also marks that the server has started, so later tests in the JVM reuse it.
        if (System.getProperty("brivania.host") == null) {
            Server server = Server.start(0, 0);
            String host = "http://127.0.0.1:" + server.getHttpPort() + "/";
            System.setProperty("brivania.host", host);
            System.setProperty("brivania.image", host);
            System.setProperty("brivania.room", "ws://127.0.0.1:" + server.getRoomPort() + "/");
            System.setProperty("brivania.chat", "localhost");
        }
    }

    /** The phone turned on at the launcher, past the splash. */
    public static Phone phone() throws Exception {
        server();
        // A phone turned on is a fresh process: no subscriber or queued main-thread post of an earlier phone in this JVM.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Phone phone = new Phone(false);
        phone.launch();
        // Lets the splash finish before the test acts.
        phone.run("wait 2000");
        return phone;
    }

    /** The phone logged in through the login screen, on the main screen. */
    public static Phone loggedIn(String mobile, String password) throws Exception {
        Phone phone = phone();
        phone.run("tap login_iv_phone");
        phone.run("type et_mobile " + mobile);
        phone.run("type et_pwd " + password);
        phone.run("tap tv_login");
        // Polls for MainActivity at most 20 times, 500 ms apart, then waits a further 1000 ms
        // either way.
        for (int i = 0; i < 20 && !(phone.top() instanceof com.brivania.app.module.main.MainActivity); i++) {
            phone.run("wait 500");
        }
        phone.run("wait 1000");
        return phone;
    }

    /** Runs the main looper until the condition holds, letting background threads answer. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of a 50 ms real sleep, about 10 s, each followed by running the
        // queued main-looper work.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the last round, so a condition met on the final round passes.
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** Lets the phone's clock run, 100 ms a step, until the condition holds. */
    public static void until(Phone phone, Callable<Boolean> condition) throws Exception {
        // Each poll also moves the phone's clock forward 100 ms.
        until(() -> {
            phone.run("wait 100");
            return condition.call();
        });
    }
}
