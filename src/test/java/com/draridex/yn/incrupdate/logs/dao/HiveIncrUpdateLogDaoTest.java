/*
 * Exercises the log DAO. A row added with only task and job names is read back by id with result
 * "2". It is then updated with a long error text, failed ids, a source row count and result "0",
 * and each changed field must read back unchanged. A second test adds a log without an id and
 * expects add to fill in systemid, so the later update and lookup reach the same row.
 */
package com.draridex.yn.incrupdate.logs.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.draridex.yn.incrupdate.TestEnv;
import com.draridex.yn.incrupdate.logs.model.HiveIncrUpdateLog;

public class HiveIncrUpdateLogDaoTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.setUp("log-dao");
    }

    @Test
    public void addFindAndUpdateLogRowWithClobs() throws Exception {
        HiveIncrUpdateLogDao dao = new HiveIncrUpdateLogDao();
        HiveIncrUpdateLog log = new HiveIncrUpdateLog();
        log.setSystemid("log-1");
        log.setTaskname("orders");
        log.setJobname("hive_incr_update_orders");
        assertTrue(dao.add(log));

        HiveIncrUpdateLog found = dao.findByID("log-1");
        assertEquals("orders", found.getTaskname());
        // Result is never set, so add is expected to default it to "2".
        assertEquals("2", found.getResult());

        // 5000 lines of ASCII and Chinese text, roughly 13 characters each, give over 50,000
        // characters, which must come back identical.
        StringBuilder error = new StringBuilder();
        for (int i = 0; i < 5000; i++) {
            error.append("line ").append(i).append(" 失败\n");
        }
        found.setErrorInfo(error.toString());
        found.setFailedIds("a,b,c");
        found.setSourceRows(6);
        found.setResult("0");
        assertTrue(dao.update(found));

        HiveIncrUpdateLog updated = dao.findByID("log-1");
        assertEquals(error.toString(), updated.getErrorInfo());
        assertEquals("a,b,c", updated.getFailedIds());
        assertEquals(6, updated.getSourceRows());
        assertEquals("0", updated.getResult());
    }

    @Test
    public void logWithoutIdGetsOneThatTheUpdateFinds() throws Exception {
        HiveIncrUpdateLogDao dao = new HiveIncrUpdateLogDao();
        HiveIncrUpdateLog log = new HiveIncrUpdateLog();
        log.setTaskname("items");
        assertTrue(dao.add(log));
        log.setResult("1");
        assertTrue(dao.update(log));
        assertEquals("1", dao.findByID(log.getSystemid()).getResult());
    }
}
