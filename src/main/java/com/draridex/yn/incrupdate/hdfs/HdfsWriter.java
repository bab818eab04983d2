package com.draridex.yn.incrupdate.hdfs;

import java.io.IOException;
import java.io.InputStream;

import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;

/**
 * Writes a stream into one file of a file system, as a new file or appended to it.
 */
public class HdfsWriter {

	private static final int BUFFER_SIZE = 4096;

	private FileSystem fSystem;
	private String fileFullName;

	public HdfsWriter(FileSystem fSystem, String fileFullName) throws ParameterException {
		if (fSystem == null) {
			throw new ParameterException("FileSystem is null, call loadFileSystem first.");
		}
		if (fileFullName == null || fileFullName.isEmpty()) {
			throw new ParameterException("file name is empty.");
		}
		this.fSystem = fSystem;
		this.fileFullName = fileFullName;
	}

	/**
	 * Creates or overwrites the file with the stream's bytes.
	 */
	public void doWrite(InputStream in) throws IOException {
		try (FSDataOutputStream out = fSystem.create(new Path(fileFullName), true)) {
			IOUtils.copyBytes(in, out, BUFFER_SIZE);
		}
	}

	/**
	 * Appends the stream's bytes to the file.
	 */
	public void doAppend(InputStream in) throws IOException {
		try (FSDataOutputStream out = fSystem.append(new Path(fileFullName))) {
			IOUtils.copyBytes(in, out, BUFFER_SIZE);
		}
	}
}
