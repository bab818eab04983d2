/*
 * Exercises the DAO for per-table incremental-update rows (table name, batch id, a Quartz-style
 * cron string and a start/end time window) in the pzxx-dao test environment. A row is added, found
 * by table name, has its window moved forward, is updated and then found by id. Finally it is
 * marked deleted, so both finders return null. The steps share one test because each one uses the
 * row the previous step left.
 */
package com.draridex.yn.incrupdate.incr.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.draridex.yn.incrupdate.TestEnv;
import com.draridex.yn.incrupdate.incr.model.HiveIncrUpdatePzxx;

public class HiveIncrUpdatePzxxDaoTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.setUp("pzxx-dao");
    }

    @Test
    public void addFindAndUpdateConfigRow() {
        HiveIncrUpdatePzxxDao dao = new HiveIncrUpdatePzxxDao();
        HiveIncrUpdatePzxx pzxx = new HiveIncrUpdatePzxx();
        // An empty systemid is expected to be replaced on add, since the lookup below asserts a
        // 32-character id.
        pzxx.setSystemid("");
        pzxx.setTablename("orders");
        pzxx.setBatchid("2");
        pzxx.setZlcq_pl("0 0 23 * * ?");
        pzxx.setZlcq_jssj(new Date(1700000000000L));
        assertTrue(dao.add(pzxx));

        HiveIncrUpdatePzxx found = dao.findByTableName("orders");
        assertEquals(32, found.getSystemid().length());
        assertEquals("2", found.getBatchid());
        assertEquals("0 0 23 * * ?", found.getZlcq_pl());
        // The start time is never set, so the test expects it stored as epoch 0 and partition_num
        // to default to 1.
        assertEquals(0L, found.getZlcq_kssj().getTime());
        assertEquals(1700000000000L, found.getZlcq_jssj().getTime());
        assertEquals(1, found.getPartition_num());

        // Moving the window: the old end 1700000000000 becomes the start, and the new end is one
        // hour later, at 1700003600000.
        found.setZlcq_kssj(found.getZlcq_jssj());
        found.setZlcq_jssj(new Date(1700003600000L));
        assertTrue(dao.update(found));
        HiveIncrUpdatePzxx updated = dao.findById(found.getSystemid());
        assertEquals(1700000000000L, updated.getZlcq_kssj().getTime());
        assertEquals(1700003600000L, updated.getZlcq_jssj().getTime());

        // a deleted row (scbz 1) is not found
        updated.setScbz(1);
        assertTrue(dao.update(updated));
        assertNull(dao.findByTableName("orders"));
        assertNull(dao.findById(found.getSystemid()));
    }
}
