/*
 * Checks that an exception thrown on a separate thread makes the app show its crash toast and
 * close its last activity. It also checks that a crash report naming the exception reaches the
 * console that Sms.listen starts.
 */
package com.brivania.app.base;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivania.app.StandIn;
import com.brivania.app.module.login.Sms;
import com.brivania.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionIsToldReportedAndEndsTheApp() throws Exception {
        Sms.listen();
        Phone phone = StandIn.phone();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crash in a worker");
        }, "worker");
        worker.start();
        // join makes sure the exception has been thrown before the phone's clock is run.
        worker.join();
        assertTrue(phone.run("wait 500").contains("toast: 抱歉，程序异常退出"));
        // No top activity means the app was closed.
        assertNull(phone.top());
        // The report arrives later than the toast, so the console is polled until it matches or
        // StandIn.until times out.
        StandIn.until(() -> Sms.console().matches("(?s).*crash report \\d+ \\(android\\): java.lang.IllegalStateException: crash in a worker.*"));
    }
}
