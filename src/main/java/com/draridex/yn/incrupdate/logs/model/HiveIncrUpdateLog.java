/*
 * Holds one row of the incremental-update run log: identifiers for the run (a system id, task, job
 * and table names, and a type), row counts taken from the job, error text, failed ids, two
 * timestamps and a result code. It is a plain mutable bean. The driver fills in the identifiers
 * before its first insert, then sets the counts, result and last-updated time on the same instance
 * before an update, so this one object carries state across both writes. Fields not set explicitly
 * start as follows: type, task, job and table names are empty strings, the counts are zero, both
 * timestamps are the construction time and the result is "2"; systemid, errorInfo and failedIds
 * start null.
 */
package com.draridex.yn.incrupdate.logs.model;

import java.sql.SQLException;
import java.util.Date;

public class HiveIncrUpdateLog  {

    private String systemid;
    private String type = "";
    private String taskname = "";
    private String jobname = "";
    private String tablename = "";
    private long sourceRows = 0;
    private long successRows = 0;
    private long repeatedRows = 0;
    private long distinctRows = 0;
    private long failedRows = 0;
    private String errorInfo;
    private String failedIds;
    /**
     * Both timestamps are taken when the object is built; the driver replaces lastupdatedTime just
     * before its update write and leaves createdTime as it is.
     */
    private Date createdTime = new Date();
    private Date lastupdatedTime = new Date();
    /**
     * Codes follow the driver's convention (2 running, 0 failed, 1 success), so a new log starts
     * as running.
     */
    private String result = "2";

    /**
     * The body is empty, but the declared SQLException still forces every caller to catch it or
     * declare it.
     */
    public HiveIncrUpdateLog() throws SQLException {
    }

    public String getSystemid() {
        return systemid;
    }

    public void setSystemid(String systemid) {
        this.systemid = systemid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public String getTablename() {
        return tablename;
    }

    /**
     * Same effect as setTablename, since both write the same field; the driver calls this
     * spelling.
     */
    public void setTableName(String tablename) {
        this.tablename = tablename;
    }

    public long getSourceRows() {
        return sourceRows;
    }

    public void setSourceRows(long sourceRows) {
        this.sourceRows = sourceRows;
    }

    public long getSuccessRows() {
        return successRows;
    }

    public void setSuccessRows(long successRows) {
        this.successRows = successRows;
    }

    public long getRepeatedRows() {
        return repeatedRows;
    }

    public void setRepeatedRows(long repeatedRows) {
        this.repeatedRows = repeatedRows;
    }

    public long getDistinctRows() {
        return distinctRows;
    }

    public void setDistinctRows(long distinctRows) {
        this.distinctRows = distinctRows;
    }

    public long getFailedRows() {
        return failedRows;
    }

    public void setFailedRows(long failedRows) {
        this.failedRows = failedRows;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getFailedIds() {
        return failedIds;
    }

    public void setFailedIds(String failedIds) {
        this.failedIds = failedIds;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public Date getLastupdatedTime() {
        return lastupdatedTime;
    }

    public void setLastupdatedTime(Date lastupdatedTime) {
        this.lastupdatedTime = lastupdatedTime;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }




    @Override
    public String toString() {
        // Produces a bracketed list of name:value pairs, e.g. a fresh object gives
        // [systemid:null,taskname:,type:,... with null strings printed as null and Dates in
        // Date.toString form.
        return "[systemid:"+systemid +
                ",taskname:" + taskname +
                ",type:" + type +
                ",jobname:" + jobname +
                ",tablename:" + tablename +
                ",sourceRows:" + sourceRows +
                ",successRows:" + successRows +
                ",repeatedRows:" + repeatedRows +
                ",distinctRows:" + distinctRows +
                ",failedRows:" + failedRows +
                ",errorInfo:" + errorInfo +
                ",failedIds:"+ failedIds +
                ",createdTime:" + createdTime +
                ",lastupdatedTime:" + lastupdatedTime +
                ",result:"+result+"]";
    }
}
