package com.draridex.yn.incrupdate.incr;

import com.draridex.yn.incrupdate.ddpt.quartz.HiveIncrJob;
import com.draridex.yn.incrupdate.ddpt.quartz.QuartzManager;
import com.draridex.yn.incrupdate.hive.HiveJdbcUtil;
import com.draridex.yn.incrupdate.hive.HiveUtil;
import com.draridex.yn.incrupdate.incr.dao.HiveIncrUpdatePzxxDao;
import com.draridex.yn.incrupdate.incr.model.HiveIncrUpdatePzxx;
import com.draridex.yn.incrupdate.prop.PropertiesUtil;
import com.draridex.yn.incrupdate.security.SecurityUtil;
import com.draridex.yn.incrupdate.uuid.UUIDUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.directory.shared.kerberos.exceptions.KerberosException;
import org.apache.hadoop.conf.Configuration;

/**
 * Creates one config row and one scheduled job for each Hive table that has no row yet.
 */
public class InitIncrPzxx {

	private static HiveIncrUpdatePzxxDao pzxxDao = new HiveIncrUpdatePzxxDao();

	// 初始化 INCR 表 信息 
	public static boolean initIncrUpdatePzxx(Configuration conf) {
		// 1.获取所有hive表名
		List<String> tablenameList = HiveUtil.getTablenames();
		int count = 0;
		// Must be a positive integer. A value of zero throws ArithmeticException at the batch
		// division.
		int batchNum = Integer.parseInt(PropertiesUtil.getProperties().getProperty("hive.incr.batch.num"));
		int startHour = 21;
		for (String table : tablenameList) {
			count ++ ;
			HiveIncrUpdatePzxx pzxx = pzxxDao.findByTableName(table);
			// count was already increased, so tables that are skipped still move later tables into
			// higher batches.
			if (pzxx != null) {
				System.out.println("表 【" + table + "】 已经存在配置表中无法重现生成配置信息..");
				continue ;
			}
			pzxx = new HiveIncrUpdatePzxx();
			pzxx.setSystemid(UUIDUtil.getUUIdBy32());
			pzxx.setCreatedtime(new Timestamp(new Date().getTime()));
			pzxx.setLastupdatedtime(new Timestamp(new Date().getTime()));
			pzxx.setTablename(table);
			// 按批次推移执行小时，自动设置cron表达式
			int batch = ( count / batchNum ) + 1;
			// 小时超过 24 时回绕
			int hour = startHour + batch;
			// hour is 21 plus the batch and wraps at 24, so the tables of a batch share an hour:
			// batch 1 runs at 22, batch 2 at 23, batch 3 at 0, and so on.
			if (hour == 24 ) {
				hour = 0;
			} else if (hour > 24) {
				hour %= 24;
			}
			// Quartz cron fields are seconds, minutes, hours, day, month and weekday. The "?"
			// makes the job run daily at hour:00.
			String cronStr = "0 0 " + hour + " * * ?";
			pzxx.setZlcq_pl(cronStr);
			// 将一个大的任务 分出若干次的批次执行
			pzxx.setBatchid(String.valueOf(batch));
			pzxx.setDbname(HiveJdbcUtil.dbName);
			// 2.获取增量文件的最小更新时间

			Long minDateLong = HiveUtil.getMinUpdateTime(conf,table);
			// The leading number of the oldest file name is read as epoch milliseconds. A table
			// without files has none, and add stores epoch 0.
			Date minDate = minDateLong == null ? null : new Date(minDateLong);
			pzxx.setZlcq_jssj(minDate);

			// The row is stored before the job is registered. No job is added without the row.
			if (!pzxxDao.add(pzxx)) {
				System.out.println(table + "添加配置信息失败");
				continue;
			}

			System.out.println(addJob(pzxx) ? table + "添加定时调度JOB成功" : table + "添加定时调度JOB失败" );
		}
		return true;
	}
	// 重新注册指定表的调度任务
	public static boolean initIncrUpdatePzxx(Configuration conf , String tablename) {
		// A null table name rebuilds the config for all tables.
		if (tablename == null) {
			return initIncrUpdatePzxx(conf);
		}
		HiveIncrUpdatePzxxDao pzxxDao = new HiveIncrUpdatePzxxDao();
		// Returns null for an unknown or scbz != 0 table, which has no job to register.
		HiveIncrUpdatePzxx pzxx = pzxxDao.findByTableName(tablename);
		if (pzxx == null) {
			System.out.println("表 【" + tablename + "】 不在配置表中..");
			return false;
		}
		// Removing the job first lets it be added again under the same job and trigger names.
		removeJob(pzxx);
		addJob(pzxx);
		return true;
	}

	private static boolean removeJob (HiveIncrUpdatePzxx pzxx) {
		String tablename = pzxx.getTablename();
		String batchId = pzxx.getBatchid();
		QuartzManager.removeJob(tablename, batchId, "trigger-"+tablename, batchId);
		return true;
	}
	private static boolean removeJob (String tablename) {
		HiveIncrUpdatePzxxDao pzxxDao = new HiveIncrUpdatePzxxDao();
		HiveIncrUpdatePzxx pzxx = pzxxDao.findByTableName(tablename);
		return pzxx != null && removeJob(pzxx);
	}
	private static boolean addJob(HiveIncrUpdatePzxx pzxx) {

		String tablename = pzxx.getTablename();
		String batchId = pzxx.getBatchid();
		QuartzManager.addJob(tablename, batchId, "trigger-"+tablename, batchId, HiveIncrJob.class, pzxx.getZlcq_pl(),tablename);
		return true;
	}

	public static void main(String[] args) {
		Configuration conf = new Configuration();
		try {
			// Security setup runs before any Hive or HDFS access. Its failures are only printed,
			// and the run continues.
			SecurityUtil.security(conf);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KerberosException e) {
			e.printStackTrace();
		}
		InitIncrPzxx.initIncrUpdatePzxx(conf);
	}

}
