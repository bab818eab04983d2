/*
 * Tests the timer entry points. It checks that a TimeTaskThread run starts the shell script named
 * by the task.sh setting. It also checks that TimeTask.main prints the given schedule time and
 * refuses a wrong number of arguments.
 */
package com.draridex.yn.incrupdate.ddpt.timetask;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.draridex.yn.incrupdate.TestEnv;

public class TimeTaskTest {

    private static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        root = TestEnv.setUp("time-task");
    }

    @Test
    public void runStartsTheConfiguredScript() throws Exception {
        File done = new File(root, "done");
        File script = new File(root, "task.sh");
        // The script writes a marker file whose appearance shows it ran. The marker may appear
        // only after run returns, hence the wait below.
        Files.write(script.toPath(), ("echo ran > " + done + "\n").getBytes());
        TestEnv.setProperty("hive-incr-update.properties", "task.sh", script.getPath());

        new TimeTaskThread().run();
        // Waits up to 100 × 100 ms, which is 10 seconds.
        for (int i = 0; i < 100 && !done.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.exists());
    }

    @Test
    public void scheduleTimeIsPrintedOnTheTwentyFourHourClock() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // System.out is swapped for a buffer and restored in finally, so later output prints
        // normally even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            TimeTask.main(new String[]{"86400", "15:30:00"});
        } finally {
            System.setOut(console);
        }
        // The printed line must end with 15:30:00 exactly as given, not folded onto a 12-hour
        // clock.
        assertTrue(out.toString(), out.toString().trim().endsWith(" 15:30:00"));
    }

    @Test(expected = RuntimeException.class)
    public void wrongArgumentCountIsRefused() {
        TimeTask.main(new String[]{"86400"});
    }
}
