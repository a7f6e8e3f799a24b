package com.brivania.app.module.login;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in server's console, where its SMS codes and crash reports show: read as the user reads the phone. */
public final class Sms {
    /**
     * Keeps everything printed since listen and is never cleared, so code() reads the latest
     * match.
     */
    private static final ByteArrayOutputStream SEEN = new ByteArrayOutputStream();
    private static boolean sListening;

    private Sms() {
    }

    /** Starts reading the console; call it before the app asks for a code. */
    public static synchronized void listen() throws UnsupportedEncodingException {
        // Wraps System.out once only; a second wrap would capture each byte twice.
        if (!sListening) {
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    // Every byte still goes to the original console as well.
                    out.write(b);
                    synchronized (SEEN) {
                        SEEN.write(b);
                    }
                }
            }, true, "UTF-8"));
            sListening = true;
        }
    }

    /** The console so far. */
    public static String console() {
        synchronized (SEEN) {
            return new String(SEEN.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The last code sent to the mobile. */
    public static String code(String mobile) {
        // The last match wins, so a resent code replaces the earlier one.
        Matcher m = Pattern.compile("SMS to " + mobile + ": 您的验证码是(\\d+)").matcher(console());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        if (code == null) {
            // Fails at once if no SMS reached that mobile.
            throw new AssertionError("no SMS to " + mobile);
        }
        return code;
    }
}
