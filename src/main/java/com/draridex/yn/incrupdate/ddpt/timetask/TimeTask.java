/*
 * Schedules TimeTaskThread on a java.util.Timer, with the first run at the next occurrence of a
 * given clock time and then a fixed period in seconds.
 */
package com.draridex.yn.incrupdate.ddpt.timetask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public class TimeTask {

    private TimeTask(Long period,String sfm) {
        Date time = getTime(sfm);

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println("The schedule time is:" + sf.format(time));

        // The Timer thread is not a daemon, so it keeps the JVM running after main returns.
        Timer timer = new Timer();
        // The period arrives in seconds and Timer expects milliseconds; for example, 3600 becomes
        // 3600000.
        timer.schedule(new TimeTaskThread(), time,period*1000);
    }

    /**
     * Parses "HH:mm:ss" into today's date at that time, leaving milliseconds at their current
     * value. If that moment has already passed it moves one day ahead; at 10:00, "02:30:00" gives
     * tomorrow 02:30.
     */
    private Date getTime(String sfm) {
       Calendar calendar = Calendar.getInstance();
       
       String[] sfmArr = sfm.split(":");
       
       int hour = Integer.parseInt(sfmArr[0]);
       int minute = Integer.parseInt(sfmArr[1]);
       int second = Integer.parseInt(sfmArr[2]);
        
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE,minute); // Calendar.MINUTE
        calendar.set(Calendar.SECOND,second);// Calendar.SECOND
        
        Date date = calendar.getTime();

        if (date.before(new Date())) {
            date = this.addDay(date, 1);
        }
        return date;
    }

    // 增加或减少天数
    private Date addDay(Date date, int num) {
        Calendar startDT = Calendar.getInstance();
        startDT.setTime(date);
        startDT.add(Calendar.DAY_OF_MONTH, num); // Calendar.DAY_OF_MONTH
        return startDT.getTime();
    }

	/**
	 * Takes exactly two arguments: the period in seconds and the first run time as "HH:mm:ss".
	 */
	public static void main(String[] args) {
		if(args.length!=2){
			throw new RuntimeException("参数不正确，请检查参数配置后重新尝试！");
		}
		new TimeTask(Long.parseLong(args[0]),args[1]);
	}
	
}
