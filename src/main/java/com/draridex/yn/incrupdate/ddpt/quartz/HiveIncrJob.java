/*
 * Quartz job that reads "tablename" from the merged job and trigger data and runs
 * DriverHiveIncrUpdate.main with it as the only argument. It skips the run when the key is absent.
 * Any exception is printed and swallowed, so Quartz never sees the job fail.
 */
package com.draridex.yn.incrupdate.ddpt.quartz;

import com.draridex.yn.incrupdate.mr.DriverHiveIncrUpdate;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;

public class HiveIncrJob implements Job {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {

		JobKey key = context.getJobDetail().getKey();
		JobDataMap dataMap = context.getMergedJobDataMap();

		String table = dataMap.getString("tablename");
		try {
			if(table!=null){
				DriverHiveIncrUpdate.main(new String[]{table});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.err.println("Instance " + key + " of tablename: " + table);

	}

}
