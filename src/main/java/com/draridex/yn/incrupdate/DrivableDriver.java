package com.draridex.yn.incrupdate;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.mapreduce.Job;

/**
 * 可驾驶化
 *
 */
public interface DrivableDriver {

	/**
	 * 配置文件名
	 */
	public static final String YARN_SITE = "yarn-site.xml";
	public static final String MAPRED_SITE = "mapred-site.xml";
	
	
	/**
	 * 作业配置初始化
	 * @return 
	 * @throws Exception
	 */
	Configuration confInit() throws Exception;
	
	/**
	 * 作业初始化
	 * @param conf 作业配置对象
	 * @return
	 * @throws Exception
	 */
	Job jobInit(Configuration conf) throws Exception;
	
	/**
	 * 作业运行
	 * @param job 作业对象
	 * @return
	 * @throws Exception 
	 */
	boolean jobRun(Job job) throws Exception;
	
	/**
	 * Entry point for a full run; implementations decide how confInit, jobInit and jobRun are
	 * chained.
	 */
	void process() throws Exception;
	
}
