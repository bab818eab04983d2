/*
 * Checks that InitIncrPzxx adds one config row per table folder in the warehouse, even when run
 * twice. The window end comes from the oldest data file's name, or zero for a folder without
 * files, and items and orders get a Quartz job carrying the table name. It also checks that
 * registering one table again picks up a changed cron from its row. Finally, a database folder
 * that cannot be opened must raise an error.
 */
package com.draridex.yn.incrupdate.incr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.apache.hadoop.conf.Configuration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

import com.draridex.yn.incrupdate.TestEnv;
import com.draridex.yn.incrupdate.incr.dao.HiveIncrUpdatePzxxDao;
import com.draridex.yn.incrupdate.incr.model.HiveIncrUpdatePzxx;

public class InitIncrPzxxTest {

    private static final Object[][] ROWS = {{"1", "apple", 10, "2024-01-01 10:00:00"}};

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.setUp("init-pzxx");
        // File names are millisecond times. items gets two files one second apart, so its window
        // end must be the older one, 1700000000000.
        TestEnv.writeOrc("items", 1700000000000L, ROWS);
        TestEnv.writeOrc("items", 1700000001000L, ROWS);
        TestEnv.writeOrc("orders", 1700000500000L, ROWS);
        // a table without files yet
        TestEnv.tableDir("empty").mkdirs();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        StdSchedulerFactory.getDefaultScheduler().shutdown();
    }

    @Test
    public void configuresEachTableOnceAndRegistersItsJob() throws Exception {
        InitIncrPzxx.main(new String[0]);
        // The second run must add no rows, which the three-row query below verifies.
        InitIncrPzxx.main(new String[0]);

        assertEquals(Arrays.asList("empty", "items", "orders"),
                TestEnv.query("select tablename from HIVE_INCR_UPDATE_PZXX order by tablename"));
        HiveIncrUpdatePzxxDao dao = new HiveIncrUpdatePzxxDao();
        HiveIncrUpdatePzxx items = dao.findByTableName("items");
        assertEquals("1", items.getBatchid());
        // 0 0 22 * * ? fires every day at 22:00:00.
        assertEquals("0 0 22 * * ?", items.getZlcq_pl());
        assertEquals(1700000000000L, items.getZlcq_jssj().getTime());
        // the same batch runs at the same hour
        assertEquals("0 0 22 * * ?", dao.findByTableName("orders").getZlcq_pl());
        // A table without files gets the epoch, 0 ms, as its window end.
        assertEquals(0L, dao.findByTableName("empty").getZlcq_jssj().getTime());

        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        for (String table : Arrays.asList("items", "orders")) {
            // Jobs are keyed by table name in group "1", the batch id.
            assertEquals(table, scheduler.getJobDetail(JobKey.jobKey(table, "1")).getJobDataMap().getString("tablename"));
        }

        // a changed cron in the row is taken over when the table's job is registered again
        items.setZlcq_pl("0 30 2 * * ?");
        dao.update(items);
        // The two-argument form handles only the named table, reading its cron from the row again.
        InitIncrPzxx.initIncrUpdatePzxx(new Configuration(), "items");
        CronTrigger trigger = (CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("trigger-items", "1"));
        assertEquals("0 30 2 * * ?", trigger.getCronExpression());
        assertEquals("items", scheduler.getJobDetail(JobKey.jobKey("items", "1")).getJobDataMap().getString("tablename"));

        // a database that cannot be opened is an error, not a database without tables
        File db = TestEnv.tableDir("items").getParentFile();
        // Renaming incr.db away leaves the warehouse without the database folder; the rename back
        // in finally restores it for later code.
        File moved = new File(db.getPath() + ".moved");
        db.renameTo(moved);
        try {
            // The single-argument form covers every table of the database, so the missing folder
            // must surface as a RuntimeException.
            InitIncrPzxx.initIncrUpdatePzxx(new Configuration());
            fail("no error for a database that cannot be opened");
        } catch (RuntimeException expected) {
        } finally {
            moved.renameTo(db);
        }
    }
}
