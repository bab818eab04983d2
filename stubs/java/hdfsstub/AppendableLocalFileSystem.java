package hdfsstub;

import java.io.IOException;
import java.io.InputStream;

import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.LocalFileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.util.Progressable;

/**
 * STAND-IN for HDFS's append on the local file system that stands in for HDFS here (fs.file.impl
 * in conf/core-site.xml). Hadoop's checksummed local file system refuses to append; this one
 * rewrites the file with its old bytes first, so that what is written next lands after them.
 */
public class AppendableLocalFileSystem extends LocalFileSystem {

    @Override
    public FSDataOutputStream append(Path f, int bufferSize, Progressable progress) throws IOException {
        byte[] old;
        try (InputStream in = open(f, bufferSize)) {
            old = in.readAllBytes();
        }
        FSDataOutputStream out = create(f, true, bufferSize, progress);
        out.write(old);
        return out;
    }
}
