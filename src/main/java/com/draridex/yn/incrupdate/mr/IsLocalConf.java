/*
 * Adds settings for submitting a MapReduce job from a non-cluster machine when the flag is true;
 * otherwise it leaves the Configuration untouched. It mutates and returns the same object it was
 * given.
 */
package com.draridex.yn.incrupdate.mr;

import org.apache.hadoop.conf.Configuration;

public class IsLocalConf {

    private static final String CONFIG = "CONFIG";
    private static final String MAPREDUCE_LOCAL_ROW = "MAPREDUCE_LOCAL";
    private static final String[] MAPREDUCE_LOCAL_qualifiers = {"ISLOCAL"};
    private static final String familystr = "CF";

    public static Configuration isMRLocalConf(boolean isLocal ,Configuration conf){


        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>是否是本地执行>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+isLocal);

        if (isLocal){
            conf.set("mapred.remote.os","Linux");
            // Lets a client on another operating system submit jobs to a Linux cluster.
            conf.set("mapreduce.app-submission.cross-platform","true");
            //本地提交作业需先将jar包生成到路径
            conf.set("hiveincr_update.jar","E:\\Workspace\\Sjzl_云南\\云南HIVE增量更新\\hiveincr_update\\apps\\");
            conf.set("hbase.zookeeper.quorum","zookeeper-host.example");
        }
        return conf;
    }
}
