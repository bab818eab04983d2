/*
 * Exercises HdfsApi on the local file system under the test root. It covers making and removing
 * folders, writing and appending text, reading it back, and listing file sizes recursively. It
 * also covers deleting a comma-separated list, create closing the file it makes, keeping a
 * caller's Configuration, and refusing writes before a file system is loaded.
 */
package com.draridex.yn.incrupdate.hdfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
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
        // The second writerOrAppend call appended to a.txt rather than replacing it.
        assertEquals("first\nsecond\n", api.readReturnStr(dir + "/a.txt"));

        Map<String, Long> files = api.traversePathReSets(dir);
        assertEquals(2, files.size());
        // Keys are full paths with the file: scheme. a.txt holds 6 + 7 = 13 bytes, from "first\n"
        // plus "second\n".
        assertEquals(Long.valueOf(13), files.get("file:" + dir + "/a.txt"));
        assertEquals(Long.valueOf(2), files.get("file:" + dir + "/sub/b.txt"));

        // The map's keys, joined by commas, form the list that deletes takes.
        api.deletes(String.join(",", files.keySet()));
        assertFalse(api.exist(dir + "/a.txt"));
        assertFalse(api.exist(dir + "/sub/b.txt"));
        // rmdir returns true for an existing folder and false once the folder is gone.
        assertTrue(api.rmdir(dir));
        assertFalse(api.exist(dir));
        assertFalse(api.rmdir(dir));
    }

    @Test
    public void createClosesTheNewFile() throws Exception {
        HdfsApi api = new HdfsApi();
        api.loadFileSystem();
        // create returns false when it makes a new file and true when the file already exists.
        assertFalse(api.create(root + "/first.txt"));
        com.sun.management.UnixOperatingSystemMXBean os =
                (com.sun.management.UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // Descriptors are counted after the first create, so one-time set-up does not skew the
        // count. An equal count after the second create shows that it closed its stream. This
        // needs a Unix JVM whose MXBean reports the count.
        long open = os.getOpenFileDescriptorCount();
        assertFalse(api.create(root + "/second.txt"));
        assertEquals(open, os.getOpenFileDescriptorCount());
        assertTrue(api.create(root + "/second.txt"));
    }

    @Test
    public void keepsTheCallersConfiguration() throws Exception {
        Configuration conf = new Configuration();
        conf.set("hadoop.security.authentication", "kerberos");
        HdfsApi api = new HdfsApi(conf);
        assertSame(conf, api.getConf());
        assertEquals("kerberos", api.getConf().get("hadoop.security.authentication"));
        // The given Configuration is changed in place: HdfsApi sets the local file system
        // implementation on it.
        assertEquals("hdfsstub.AppendableLocalFileSystem", conf.get("fs.file.impl"));
    }

    @Test(expected = ParameterException.class)
    public void writeWithoutFileSystemIsRefused() throws Exception {
        // No loadFileSystem call comes first, so the write must be refused with
        // ParameterException, as HdfsWriter does for a null file system.
        new HdfsApi().write(root + "/c.txt", "text");
    }
}
