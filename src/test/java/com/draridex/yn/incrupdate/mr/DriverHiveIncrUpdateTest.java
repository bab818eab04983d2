/*
 * Runs the whole merge driver on the table orders. Two ORC files are written at base and base plus
 * one hour, and the config row's window ends at base. The run must produce one file holding each
 * id's newest row, move the window and write one log row. A second run finds nothing new and must
 * leave the data and window alone, adding only a log row with no job.
 */
package com.draridex.yn.incrupdate.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.draridex.yn.incrupdate.TestEnv;
import com.draridex.yn.incrupdate.incr.dao.HiveIncrUpdatePzxxDao;
import com.draridex.yn.incrupdate.incr.model.HiveIncrUpdatePzxx;

public class DriverHiveIncrUpdateTest {

    /**
     * Flattens each log row into "result sourcerows successrows repeatedrows distinctrows
     * jobname", ordered by creation and then update time, so a single string checks a whole run.
     */
    private static final String LOG_SQL = "select result||' '||sourcerows||' '||successrows||' '||repeatedrows||' '||distinctrows||' '||jobname"
            + " from HIVE_INCR_UPDATE_LOG where taskname = 'orders' order by createdtime, lastupdatedtime";

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.setUp("driver");
    }

    @Test
    public void mergesNewFilesThenSkipsWhenNothingIsNew() throws Exception {
        // Two hours back puts both file times, base and base plus one hour, before the run's own
        // timestamp.
        long base = System.currentTimeMillis() - 7200_000L;
        TestEnv.writeOrc("orders", base, new Object[][]{
                {"1", "apple", 10, "2024-01-01 10:00:00"},
                {"2", "pear", 20, "2024-01-01 10:00:00"},
                {"3", "plum", 30, "2024-01-01 10:00:00"}});
        TestEnv.writeOrc("orders", base + 3600_000L, new Object[][]{
                {"2", "pear", 25, "2024-01-02 10:00:00"},
                {"3", "plum", 31, "2023-12-31 10:00:00"},
                {"4", null, 40, "2024-01-02 10:00:00"}});
        HiveIncrUpdatePzxxDao dao = new HiveIncrUpdatePzxxDao();
        HiveIncrUpdatePzxx pzxx = new HiveIncrUpdatePzxx();
        pzxx.setSystemid("orders-row");
        pzxx.setTablename("orders");
        pzxx.setZlcq_jssj(new Date(base));
        dao.add(pzxx);

        long start = System.currentTimeMillis();
        DriverHiveIncrUpdate.main(new String[]{"orders"});

        // one ORC file named with the run's timestamp, holding the newest row of each id
        File[] files = TestEnv.dataFiles("orders");
        assertEquals(Arrays.toString(files), 1, files.length);
        long runTime = Long.parseLong(files[0].getName().split("\\.")[0]);
        assertTrue(files[0].getName().endsWith(".orc") && runTime >= start);
        // Id 2 takes the 2024-01-02 row with 25. Id 3 keeps the 2024-01-01 row with 30 because the
        // later file's row is dated 2023-12-31, so the newest row is chosen by the timestamp
        // column, not by file order. Id 4 keeps its null name.
        assertEquals(Arrays.asList(
                "\"1\",\"apple\",10,2024-01-01 10:00:00.0",
                "\"2\",\"pear\",25,2024-01-02 10:00:00.0",
                "\"3\",\"plum\",30,2024-01-01 10:00:00.0",
                "\"4\",null,40,2024-01-02 10:00:00.0"), TestEnv.readOrc(files[0]));

        // the window moved to [old end, run timestamp]
        HiveIncrUpdatePzxx moved = dao.findByTableName("orders");
        assertEquals(base, moved.getZlcq_kssj().getTime());
        assertEquals(runTime, moved.getZlcq_jssj().getTime());
        List<String> log = TestEnv.query(LOG_SQL);
        assertEquals(1, log.size());
        // Six source rows (3 + 3), four written, two repeated ids (2 and 3), four distinct;
        // job_local…_0001 is the id form of a Hadoop local-runner job.
        assertTrue(log.get(0), log.get(0).matches("1 6 4 2 4 job_local\\d+_0001"));

        // run again: no new file, a log row "1" and no job
        DriverHiveIncrUpdate.main(new String[]{"orders"});
        // subList(1, 2) is the second run's row, whose job name is built from the table name
        // because no job ran.
        assertEquals(Arrays.asList("1 0 0 0 0 hive_incr_update_orders"), TestEnv.query(LOG_SQL).subList(1, 2));
        assertEquals(Arrays.asList(files), Arrays.asList(TestEnv.dataFiles("orders")));
        assertEquals(runTime, dao.findByTableName("orders").getZlcq_jssj().getTime());
    }
}
