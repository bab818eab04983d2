/*
 * Checks end to end that a job registered through QuartzManager fires by itself and runs the
 * update of its table. The setup is two ORC files with the same id one hour apart and a config row
 * whose window ends at the older file. A one-shot cron is set three seconds ahead, then the log
 * table is polled for a run with result 1 and one successful row.
 */
package com.draridex.yn.incrupdate.ddpt.quartz;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;

import com.draridex.yn.incrupdate.TestEnv;
import com.draridex.yn.incrupdate.incr.dao.HiveIncrUpdatePzxxDao;
import com.draridex.yn.incrupdate.incr.model.HiveIncrUpdatePzxx;

public class HiveIncrJobTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.setUp("hive-incr-job");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // shutdown(true) waits for running jobs to finish before the scheduler stops.
        StdSchedulerFactory.getDefaultScheduler().shutdown(true);
    }

    @Test
    public void scheduledJobRunsTheUpdateOfItsTable() throws Exception {
        long base = System.currentTimeMillis() - 7200_000L;
        TestEnv.writeOrc("orders", base, new Object[][]{{"1", "apple", 10, "2024-01-01 10:00:00"}});
        TestEnv.writeOrc("orders", base + 3600_000L, new Object[][]{{"1", "apple", 11, "2024-01-02 10:00:00"}});
        HiveIncrUpdatePzxx pzxx = new HiveIncrUpdatePzxx();
        pzxx.setSystemid("orders-row");
        pzxx.setTablename("orders");
        pzxx.setZlcq_jssj(new Date(base));
        new HiveIncrUpdatePzxxDao().add(pzxx);

        // fires once, three seconds from now (after the scheduler is set up)
        StdSchedulerFactory.getDefaultScheduler();
        // The cron fields are second, minute, hour, day, month, ? and year for a moment three
        // seconds ahead, so the trigger fires exactly once. The scheduler is fetched first so that
        // its set-up time does not use up those three seconds.
        String cron = new SimpleDateFormat("s m H d M ? yyyy").format(new Date(System.currentTimeMillis() + 3000));
        QuartzManager.addJob("orders", "1", "trigger-orders", "1", HiveIncrJob.class, cron, "orders");

        String sql = "select result||' '||successrows from HIVE_INCR_UPDATE_LOG where taskname = 'orders'";
        List<String> log = Collections.emptyList();
        // Polls up to 120 times at half-second intervals, about a minute, until the log shows
        // result 1 with 1 successful row.
        for (int i = 0; i < 120 && !log.equals(Arrays.asList("1 1")); i++) {
            Thread.sleep(500);
            log = TestEnv.query(sql);
        }
        assertEquals(Arrays.asList("1 1"), log);
        // After the run, the table folder holds a single data file in place of the two written
        // above.
        assertEquals(1, TestEnv.dataFiles("orders").length);
    }
}
