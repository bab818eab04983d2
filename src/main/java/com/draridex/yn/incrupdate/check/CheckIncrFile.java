/*
 * Decides whether a table is due for an incremental update and reads its configured partition
 * count. Both methods look up the table's config record through a new DAO on each call. isIncr
 * also combines the record with the table's HDFS file listing and newest update time.
 */
package com.draridex.yn.incrupdate.check;

import com.draridex.yn.incrupdate.hive.HiveUtil;
import com.draridex.yn.incrupdate.incr.dao.HiveIncrUpdatePzxxDao;
import com.draridex.yn.incrupdate.incr.model.HiveIncrUpdatePzxx;

import org.apache.hadoop.conf.Configuration;

public class CheckIncrFile{
	
	public static boolean isIncr(Configuration conf,String tablename){
		
		HiveIncrUpdatePzxxDao pzxxDao = new HiveIncrUpdatePzxxDao();
		HiveIncrUpdatePzxx pzxx = pzxxDao.findByTableName(tablename);
		
		// 上一个周期最大更新时间，转long型进行比较
		long zlcq_jssj_long = pzxx.getZlcq_jssj().getTime();
		
		// 获取hdfs上的文件列表
		String hdfsOrcFiles = HiveUtil.getHdfsFileNames(conf,tablename);
		String[] hdfsOrcFiles_split = hdfsOrcFiles.split(",");
		
		// null when the table has no file, which the length check below stops before it is read.
		Long maxTime = HiveUtil.getMaxUpdateTime(conf,tablename);
		
		// True only when the comma-joined listing has at least two entries and maxTime exceeds the
		// previous cycle's end by more than 999. Against an end of 5000, a maxTime of 6000 passes
		// and 5999 does not. A single file name or an empty listing splits to one entry, so the
		// result is false and maxTime is never unboxed.
		return hdfsOrcFiles_split.length>1&&(maxTime-zlcq_jssj_long)>999;
	}
	
	public static int getPartitionNum(String tablename){
		
		HiveIncrUpdatePzxxDao pzxxDao = new HiveIncrUpdatePzxxDao();
		HiveIncrUpdatePzxx pzxx = pzxxDao.findByTableName(tablename);
		return pzxx.getPartition_num();
	}


}
