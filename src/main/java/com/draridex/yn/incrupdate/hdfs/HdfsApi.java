/*
 * Wraps a Hadoop FileSystem for HDFS file and directory work: create, delete, write, append, read
 * and recursive listing. Construction builds or takes a Configuration and adds core-site.xml and
 * hdfs-site.xml from PropertiesUtil.CONFIG_PATH, failing with FileNotFoundException when either is
 * absent. fSystem stays null until loadFileSystem is called, so that call must come before any
 * method that uses it; krb5Security, which works on the same conf, is called before it to log in
 * with Kerberos. The string overloads turn text or a directory plus name into a full path and
 * stream, and funnel into InputStream methods that hand the stream to HdfsWriter and always close
 * it.
 */
package com.draridex.yn.incrupdate.hdfs;

import com.draridex.yn.incrupdate.prop.PropertiesUtil;
import com.draridex.yn.incrupdate.security.SecurityByKrb5;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.directory.shared.kerberos.exceptions.KerberosException;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.DistributedFileSystem;

public class HdfsApi {
	
	/**
	 * Set only by loadFileSystem and released by close(); every file operation below dereferences
	 * it.
	 */
	public  FileSystem fSystem;
	public Configuration conf = null;
	
	public static final String CORE_SITE = "core-site.xml";
	public static final String HDFS_SITE = "hdfs-site.xml";
	
	/**
	 * Starts from a new Configuration, since conf is null here.
	 */
	public HdfsApi() throws IOException{
		init();
	}
	/**
	 * confLoad adds the site files to the passed conf, so its own settings are kept.
	 */
	public HdfsApi(Configuration conf) throws IOException{
		this.conf = conf;
		init();
	}

	public Configuration getConf() {
		return conf;
	}
	
	private void init() throws IOException{
		if(conf == null){
			conf = new Configuration();
		}
		confLoad();
	}
	public void loadFileSystem() throws IOException{
		// FileSystem.get resolves the file system from fs.defaultFS in conf, so the site files
		// must already be added, which the constructors do.
		fSystem = FileSystem.get(conf);
	}
	/**
	 * Checks both files before adding either, so a missing file leaves conf without any site
	 * resource.
	 */
	private void confLoad() throws IOException{
        File coreSite =  new File(PropertiesUtil.CONFIG_PATH + CORE_SITE);
        File hdfsSite =  new File(PropertiesUtil.CONFIG_PATH + HDFS_SITE);
        if(!coreSite.exists()){
            throw new FileNotFoundException(PropertiesUtil.CONFIG_PATH + CORE_SITE + "is not exists");
        }
        if(!hdfsSite.exists()){
            throw new FileNotFoundException(PropertiesUtil.CONFIG_PATH + HDFS_SITE + "is not exists");
        }
        conf.addResource(new Path(PropertiesUtil.CONFIG_PATH + CORE_SITE));
        conf.addResource(new Path(PropertiesUtil.CONFIG_PATH + HDFS_SITE));
	}
	 /**
	  * Kerberos and IO errors are printed, not thrown, so a failed login shows up only when later
	  * HDFS calls are rejected.
	  */
	 public void krb5Security(){
	        try {
	            SecurityByKrb5.getInstance().securityKrb5(this.conf);
	        } catch (IOException |KerberosException e) {
	            e.printStackTrace();
	        }
	    }
	
	/**
	 * Null-safe so finally blocks can call it before the stream or reader was ever opened.
	 */
	private void close(Closeable stream) throws IOException{
		if(stream != null){
			stream.close();
		}
	}
	public void close() throws IOException{
		if(fSystem!= null){
			fSystem.close();
		}
	}
	
	
	public boolean exist(String dst) throws IOException{
		return fSystem.exists(new Path(dst));
	}
	
	private boolean createPath(Path filePath) throws IOException{
		if(!fSystem.exists(filePath)){
			fSystem.mkdirs(filePath);
			return true;
		}
		return false;
	}
	/**
	 * Returns false when it has just created an empty file and true when the path already existed;
	 * the new file's stream is closed at once.
	 */
	public boolean create(String fileFullPath) throws IOException{
		if(!exist(fileFullPath)){
			fSystem.create(new Path(fileFullPath)).close();
			return false;
		}
		return true;
	}
	private void create(Path path) throws IOException{
		if(!fSystem.exists(path)){
			fSystem.create(path).close();
		}
	}
	
	/**
	 * mkdir
	 * @param dst
	 * @throws IOException
	 */
	public boolean mkdir(String dst) throws IOException{
		// Returns true only when the directory was missing and mkdirs was called; an existing path
		// returns false and prints nothing.
		Path destPath = new Path(dst);
		if(!createPath(destPath)){
			return false;
		}
		System.out.println("success to create path " + dst);
		return true;
	}

	/**
	 * rmdir
	 * @param dst
	 * @throws IOException
	 */
	public boolean rmdir(String dst) throws IOException{
		// Deletes recursively; returns false for a missing path without calling delete.
		Path destPath = new Path(dst);
		if(!deletePath(destPath)){
			return false;
		}
		System.out.println("success to delete path " + dst);
		return true;
	}
	
	/**
	 * delete path
	 * @param filePath
	 * @return 
	 * @throws IOException
	 */
	private boolean deletePath(Path filePath) throws IOException{
		if(!fSystem.exists(filePath)){
			return false;
		}
		return fSystem.delete(filePath, true);
	}

	public void delete(String filePath,String fileName) throws IOException{
		String fileFullName = filePath + "/" + fileName;
		delete(fileFullName);
	}
	/**
	 * Recursive delete. A false result prints "path no existed", although FileSystem.delete also
	 * returns false for other reasons.
	 */
	public void delete(String fileFullName) throws IOException{
		if(fSystem.delete(new Path(fileFullName), true)){
			System.out.println("success to delete the file " + fileFullName);
		}else{
			System.out.println("failed to delete the file " + fileFullName + ", path no existed");
		}
	}
	/**
	 * Splits on commas with no trimming, so "a, b" tries to delete " b".
	 */
	public void deletes(String fileFullNames) throws IOException{
		String[] files = fileFullNames.split(",");
		for(String file : files){
			delete(file);
		}
	}
	
	public void copyFile(String src, String dst) throws IOException {
        fSystem.copyFromLocalFile(new Path(src), new Path(dst));
	}
	
	/**
	 *write
	 * @param filePath path
	 * @param fileName filename
	 * @param in  inputStream
	 * @throws IOException
	 */
	public void write(String filePath,String fileName,InputStream in) throws IOException, ParameterException{
		String fileFullName = filePath + "/" + fileName;
		write(fileFullName, in);
	}
	/**
	 * HdfsWriter receives the shared fSystem. The finally block closes the caller's stream whether
	 * or not the write succeeds.
	 */
	public void write(String fileFullName, InputStream in) throws IOException, ParameterException{

        try {
        	HdfsWriter writer = new HdfsWriter(fSystem, fileFullName);
			writer.doWrite(in);
			System.out.println("success to write.");
		} finally{
			close(in);
		}
	}
	
	public void write(String filePath, String fileName, String text) throws IOException, ParameterException {
		// getBytes() uses the platform default charset.
		InputStream in = new ByteArrayInputStream(text.getBytes());
		String fileFullName = filePath + "/" + fileName;
		write(fileFullName, in);
	}
	public void write(String fileFullName, String text) throws IOException, ParameterException {
		InputStream in = new ByteArrayInputStream(text.getBytes());
		write(fileFullName, in);
	}
	
	
	
	/**
	 * The text is converted to bytes with the platform default charset before appending to
	 * dstPath/fileName.
	 */
	public void append(String dstPath, String fileName,String text) throws Exception {
		InputStream in = new ByteArrayInputStream(text.getBytes());
		
		String fileFullName = dstPath + "/" + fileName;
		append(fileFullName, in);
	}
	private void append(String dstPath, String fileName,InputStream in) throws Exception {
		String fileFullName = dstPath + "/" + fileName;
		append(fileFullName, in);
	}
	
	/**
	 * append file
	 * @param fileFullName
	 * @param in
	 * @throws Exception
	 */
	private void append(String fileFullName, InputStream in) throws Exception {

        // Same ownership as write: the stream is closed here even when doAppend fails.
        try {
        	HdfsWriter writer = new HdfsWriter(fSystem, fileFullName);
			writer.doAppend(in);
		} finally{
			close(in);
		}
	}

	/**
	 *  conditional writer and append
	 *  if fileFullName existed, this method will call method append()
	 *  and if not existed, this method will call method write()
	 * @param filePath the path where is the file
	 * @param fileName the name of file
	 * @param text
	 * @throws Exception
	 */
	public void writerOrAppend(String filePath, String fileName,String text) throws Exception {
		InputStream in = new ByteArrayInputStream(text.getBytes());
		writerOrAppend(filePath, fileName, in);
	}
	
	/**
	 * conditional writer and append
	 * @param fileFullName
	 * @param text
	 * @throws Exception
	 */
	public void writerOrAppend(String fileFullName,String text) throws Exception {
		InputStream in = new ByteArrayInputStream(text.getBytes());
		writerOrAppend(fileFullName, in);
	}
	
	public void writerOrAppend(String filePath, String fileName,InputStream in) throws Exception {
		String fileFullName = filePath + "/" + fileName;
		writerOrAppend(fileFullName, in);
	}
	
	/**
	 * The exists check and the write are two separate calls, so another writer can create the file
	 * in between.
	 */
	public void writerOrAppend(String fileFullName,InputStream in) throws Exception {
		if(exist(fileFullName)){
			append(fileFullName, in);
		}else{
			write(fileFullName, in);
		}
		System.out.println("success to writer or append into {" + fileFullName + "}.");
	}


	
	
	/**
	 * read
	 * @param filePath
	 * @param fileName
	 * @throws IOException
	 */
	public void read(String filePath,String fileName) throws IOException{
		String fileFullName = filePath + "/" + fileName;
		read(fileFullName);
	}
	/**
	 * Prints the whole file line by line to stdout and returns nothing. The reader uses the
	 * platform default charset.
	 */
	public void read(String fileFullName) throws IOException{
		Path path = new Path(fileFullName);
		FSDataInputStream in = null;
		BufferedReader reader = null;
		StringBuilder strBuffer = new StringBuilder();
		try {
			in = fSystem.open(path);
			reader = new BufferedReader(new InputStreamReader(in));
			String sTempOneLine;
			while ((sTempOneLine = reader.readLine()) != null) {
				strBuffer.append(sTempOneLine).append("\n");
			}
			System.out.println("result is : \n" + strBuffer.toString());
			System.out.println("success to read.");
		} finally{
			close(reader);
			close(in);
		}
	}
	/**
	 * Each line gets a trailing "\n", so "a\nb" without a final newline comes back as "a\nb\n",
	 * and an empty file gives "". The content is also printed to stdout.
	 */
	public String readReturnStr(String fileFullName) throws IOException{
		Path path = new Path(fileFullName);
		FSDataInputStream in = null;
		BufferedReader reader = null;
		StringBuilder strBuffer = new StringBuilder();
		try {
			in = fSystem.open(path);
			reader = new BufferedReader(new InputStreamReader(in));
			String sTempOneLine;
			while ((sTempOneLine = reader.readLine()) != null) {
				strBuffer.append(sTempOneLine).append("\n");
			}
			String resultStr = strBuffer.toString();
			System.out.println("result is : \n" + resultStr);
			System.out.println("success to read.");
			return resultStr;
		} finally{
			// The reader is closed before the raw stream it wraps; both are closed on success and
			// on failure.
			close(reader);
			close(in);
		}
	}
	
	/**
	 * recover lease
	 * @param path
	 * @throws IOException
	 */
	public void recoverLease(String path) throws IOException {
        System.out.println("调用 recoverLease ");

        // Uses its own FileSystem from conf instead of fSystem, so it works without
        // loadFileSystem. The cast fails with ClassCastException if the default file system is not
        // HDFS.
        DistributedFileSystem fs = (DistributedFileSystem)DistributedFileSystem.get(conf);
        fs.recoverLease(new Path(path));
        System.out.println("调用 recoverLease success");

    }
	
	/**
	 * traverse path
	 * @param dirPath
	 * @return generic path
	 * @throws IOException
	 */
	public FileStatus[] traversePath(String dirPath) throws IOException {
		// Lists only the direct children, and throws IOException when the directory is missing.
		if (!exist(dirPath)) {
			throw new IOException("HDFS traverse path [" + dirPath + "] not exist");
		}
		Path path = new Path(dirPath);
		return fSystem.listStatus(path);
	}
	
	
	/**
	 * Recursively collects all files under the path with their lengths.
	 * @param dirPath
	 * @return file path (without fs.defaultFS prefix) to length
	 */
	public Map<String, Long> traversePathReSets(String dirPath) {
		// A missing path throws RuntimeException out of this method, since the catch only handles
		// the IOException that exist itself may raise.
		try {
			if (!exist(dirPath)) {
				throw new RuntimeException("HDFS path [" + dirPath + "] not exist !");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		LinkedList<String> hdfsPaths = new LinkedList<>();
		Map<String, Long> resultMap = new HashMap<>();
		hdfsPaths.add(dirPath);
		// Breadth-first walk: directories go to the tail of the queue and are listed in turn until
		// it empties.
		while (true) {
			if (hdfsPaths.isEmpty()) {
				break;
			}
			String firstPath = hdfsPaths.removeFirst();
			FileStatus[] listStatus = new FileStatus[0];
			// A listing failure is printed and leaves an empty array, so that directory's contents
			// are skipped.
			try {
				listStatus = fSystem.listStatus(new Path(firstPath));
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (FileStatus fileStatus : listStatus) {
				Path fileFullPath = fileStatus.getPath();
				String fileFullPathStr = fileFullPath.toString();
				String fs = conf.get("fs.defaultFS");
				fileFullPathStr = fileFullPathStr.replace(fs, "");

				if (fileStatus.isFile()) {
					try {
						// getContentSummary gives the length in bytes; a failure here prints and
						// omits the file from the map.
						resultMap.put(fileFullPathStr, fSystem.getContentSummary(fileFullPath).getLength());
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (fileStatus.isDirectory()) {
					hdfsPaths.add(fileFullPathStr);
				}
			}
		}

		return resultMap;
	}


	
}
