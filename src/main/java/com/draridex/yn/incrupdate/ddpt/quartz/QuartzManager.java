/*
 * Registers a job class with a cron trigger on the default Quartz scheduler, and takes it off
 * again. Both methods fetch the same default scheduler on each call, so a job added by one is
 * found by the other through matching job and trigger names and groups. Any SchedulerException is
 * rethrown wrapped in a RuntimeException.
 */
package com.draridex.yn.incrupdate.ddpt.quartz;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Adds and removes cron jobs on the scheduler of the default Quartz configuration (quartz.properties).
 */
public class QuartzManager {

	/**
	 * 添加定时任务，tablename 放入任务数据中，调度器未启动时启动
	 */
	public static void addJob(String jobName, String jobGroupName, String triggerName, String triggerGroupName,
			Class<? extends Job> jobClass, String cron, String tablename) {
		try {
			Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
			JobDetail jobDetail = JobBuilder.newJob(jobClass).withIdentity(jobName, jobGroupName)
					.usingJobData("tablename", tablename).build();
			Trigger trigger = TriggerBuilder.newTrigger().withIdentity(triggerName, triggerGroupName)
					.withSchedule(CronScheduleBuilder.cronSchedule(cron)).build();
			// The job and its trigger are stored together in one call. If a job with the same name
			// and group already exists, Quartz refuses it, and that refusal surfaces as the
			// RuntimeException below.
			scheduler.scheduleJob(jobDetail, trigger);
			// The scheduler is started only when it is not yet running; jobs added later go onto
			// the one already started.
			if (!scheduler.isStarted()) {
				scheduler.start();
			}
		} catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 移除定时任务：停止触发器并删除任务
	 */
	public static void removeJob(String jobName, String jobGroupName, String triggerName, String triggerGroupName) {
		try {
			Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
			TriggerKey triggerKey = TriggerKey.triggerKey(triggerName, triggerGroupName);
			// Pausing the trigger first keeps it from firing while it is being unscheduled and the
			// job deleted.
			scheduler.pauseTrigger(triggerKey);
			scheduler.unscheduleJob(triggerKey);
			scheduler.deleteJob(JobKey.jobKey(jobName, jobGroupName));
		} catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}
}
