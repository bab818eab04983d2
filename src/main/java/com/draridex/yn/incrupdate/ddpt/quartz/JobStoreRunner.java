/*
 * Starts a Quartz scheduler, either bare or with a test job and cron trigger.
 */
package com.draridex.yn.incrupdate.ddpt.quartz;

import java.util.ArrayList;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class JobStoreRunner {


	/**
	 * Schedules nothing itself: it starts the scheduler that StdSchedulerFactory builds from its
	 * properties, so jobs run only if that scheduler already holds them.
	 */
	public void task() throws SchedulerException{
		SchedulerFactory schedulerFactory = new StdSchedulerFactory();
		Scheduler scheduler = schedulerFactory.getScheduler();
		
		scheduler.start();
	}
	

	
	
	
	
	public void taskTest() throws SchedulerException{
		
		// The scheduler is started before the job is added; the trigger still fires once
		// scheduleJob registers it.
		Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
		
		// and start it off
		scheduler.start();
		
		JobDetail job = JobBuilder.newJob(HiveIncrJob.class)
		      .withIdentity("job2", "group2").build();
		
		// Fires at second 0 of every minute.
		CronScheduleBuilder builder = CronScheduleBuilder.cronSchedule("0 * * * * ? *");
		
		// None of this trigger data sets "tablename", so each firing of HiveIncrJob finds a null
		// table and only prints its log line.
		Trigger trigger = TriggerBuilder
		.newTrigger()
		.withIdentity("trigger2", "group2")
		.withSchedule(builder)
		.usingJobData("jobSays", "Hello World1111111111111111!")
		.usingJobData("myFloatValue", 3.1412222f)
		.usingJobData("myStateData", String.valueOf(new ArrayList()))
		.build();
		
		scheduler.scheduleJob(job, trigger);
	}
	
    public static void main(String[] args) {
        try {
        	
            JobStoreRunner qRunner = new JobStoreRunner(); 
            qRunner.task();

            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
