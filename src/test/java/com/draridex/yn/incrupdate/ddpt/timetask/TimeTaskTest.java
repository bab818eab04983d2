package com.draridex.yn.incrupdate.ddpt.timetask;

import static org.junit.Assert.assertTrue;

import java.io.File;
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
        Files.write(script.toPath(), ("echo ran > " + done + "\n").getBytes());
        TestEnv.setProperty("hive-incr-update.properties", "task.sh", script.getPath());

        new TimeTaskThread().run();
        for (int i = 0; i < 100 && !done.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.exists());
    }

    @Test(expected = RuntimeException.class)
    public void wrongArgumentCountIsRefused() {
        TimeTask.main(new String[]{"86400"});
    }
}
