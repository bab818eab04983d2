package com.draridex.yn.incrupdate.hdfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.draridex.yn.incrupdate.TestEnv;

public class HdfsApiTest {

    private static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        root = TestEnv.setUp("hdfs-api");
    }

    @Test
    public void writeAppendReadTraverseAndDelete() throws Exception {
        HdfsApi api = new HdfsApi();
        api.loadFileSystem();
        String dir = root + "/files";
        assertTrue(api.mkdir(dir));
        assertTrue(api.mkdir(dir + "/sub"));

        api.writerOrAppend(dir, "a.txt", "first\n");
        api.writerOrAppend(dir, "a.txt", "second\n");
        api.write(dir + "/sub", "b.txt", "bb");
        assertEquals("first\nsecond\n", api.readReturnStr(dir + "/a.txt"));

        Map<String, Long> files = api.traversePathReSets(dir);
        assertEquals(2, files.size());
        assertEquals(Long.valueOf(13), files.get("file:" + dir + "/a.txt"));
        assertEquals(Long.valueOf(2), files.get("file:" + dir + "/sub/b.txt"));

        api.deletes(String.join(",", files.keySet()));
        assertFalse(api.exist(dir + "/a.txt"));
        assertFalse(api.exist(dir + "/sub/b.txt"));
        assertTrue(api.rmdir(dir));
        assertFalse(api.exist(dir));
        assertFalse(api.rmdir(dir));
    }

    @Test(expected = ParameterException.class)
    public void writeWithoutFileSystemIsRefused() throws Exception {
        new HdfsApi().write(root + "/c.txt", "text");
    }
}
