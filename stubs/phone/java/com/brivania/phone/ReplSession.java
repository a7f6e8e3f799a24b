/*
 * Stands in for the phone and the user's fingers (host code, not app code). Not a test: its name
 * does not match surefire's includes; ReplMain runs it. It turns on the Phone and reads commands
 * from standard input, one a line, until quit.
 */
package com.brivania.phone;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReplSession {
    @Test
    public void repl() throws Exception {
        Phone phone = new Phone(true);
        phone.launch();
        System.out.println("> ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; System.out.flush()) {
            if (line.trim().isEmpty()) continue;
            if (line.trim().equals("quit")) break;
            phone.run(line);
        }
        System.out.println("> bye");
    }
}
