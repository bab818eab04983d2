/*
 * TimerTask that launches an external process from the properties shell.command and task.sh, used
 * as program and argument. It neither waits for the process nor reads its output, so "end" prints
 * right after launch.
 */
package com.draridex.yn.incrupdate.ddpt.timetask;

import com.draridex.yn.incrupdate.prop.PropertiesUtil;

import java.io.IOException;
import java.util.Properties;
import java.util.TimerTask;

public class TimeTaskThread extends TimerTask {
	
	
    @Override
    public void run() {
        System.out.println("TimeTaskThread start!");
        Properties properties = PropertiesUtil.getProperties();
        String[] cmdScript = new String[]{properties.getProperty("shell.command"),properties.getProperty("task.sh")};
        try {
			Runtime.getRuntime().exec(cmdScript);
		} catch (IOException e) {
			e.printStackTrace();
		}
        System.out.println("TimeTaskThread end!");
    }
}
