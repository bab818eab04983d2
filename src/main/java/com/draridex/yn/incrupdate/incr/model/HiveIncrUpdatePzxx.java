/*
 * Holds one incremental-extraction configuration record as plain fields, each with a getter and
 * setter pair: target database and table, their descriptive names, an extraction time window, a
 * parallelism value, a partition count, a flag and creation and update timestamps. No method
 * checks or converts its value, and the Date fields are returned as the same objects passed to the
 * setters.
 */
package com.draridex.yn.incrupdate.incr.model;

import java.util.Date;

/** 
 * @desc 更新配置信息实体类 
 *  
 */  
public class HiveIncrUpdatePzxx {  
    /** 
     * 任务ID 主键  
     */  
    private String systemid;  
    /** 
     * 作业ID(systemid)  
     */  
    private String batchid;  
    /** 
     * 数据库名(目标数据库)  
     */  
    private String dbname;  
    /** 
     * 表名  
     */  
    private String tablename;  
    /** 
     * 表中文名  
     */  
    private String tablename_zwm;  
    
    /** 
     * 表所属系统  
     */  
    private String table_ssxt;  
    /** 
     * 抽取开始时间 
     */  
    private Date zlcq_kssj;  
    /** 
     * 抽取结束时间  
     */  
    private Date zlcq_jssj;  
    /** 
     * 并行度  
     */  
    private String zlcq_pl;  
    /** 
     * 分区数量 
     */  
    private int partition_num = 1;  
    /**
     * Starts at 0 rather than null, so getScbz returns 0 until a setter call changes it.
     */
    private Integer scbz = 0;  
    /** 
     * 创建时间  
     */  
    private Date createdtime;  
    /** 
     * 最后更新时间 
     */  
    private Date lastupdatedtime;  
    
	public String getSystemid() {
		return systemid;
	}
	public void setSystemid(String systemid) {
		this.systemid = systemid;
	}
	public String getBatchid() {
		return batchid;
	}
	public void setBatchid(String batchid) {
		this.batchid = batchid;
	}
	public String getDbname() {
		return dbname;
	}
	public void setDbname(String dbname) {
		this.dbname = dbname;
	}
	public String getTablename() {
		return tablename;
	}
	public void setTablename(String tablename) {
		this.tablename = tablename;
	}
	public String getTablename_zwm() {
		return tablename_zwm;
	}
	public void setTablename_zwm(String tablename_zwm) {
		this.tablename_zwm = tablename_zwm;
	}

	public String getTable_ssxt() {
		return table_ssxt;
	}
	public void setTable_ssxt(String table_ssxt) {
		this.table_ssxt = table_ssxt;
	}
	public Date getZlcq_kssj() {
		return zlcq_kssj;
	}
	public void setZlcq_kssj(Date zlcq_kssj) {
		this.zlcq_kssj = zlcq_kssj;
	}
	public Date getZlcq_jssj() {
		return zlcq_jssj;
	}
	public void setZlcq_jssj(Date zlcq_jssj) {
		this.zlcq_jssj = zlcq_jssj;
	}
	public String getZlcq_pl() {
		return zlcq_pl;
	}
	public void setZlcq_pl(String zlcq_pl) {
		this.zlcq_pl = zlcq_pl;
	}
	/**
	 * partition_num is a primitive int that starts at 1, so it can never be null and stays 1
	 * unless set.
	 */
	public int getPartition_num() {
		return partition_num;
	}
	public void setPartition_num(int partition_num) {
		this.partition_num = partition_num;
	}
	/**
	 * scbz is a boxed Integer, so setScbz(null) makes this getter return null, unlike
	 * getPartition_num.
	 */
	public Integer getScbz() {
		return scbz;
	}
	public void setScbz(Integer scbz) {
		this.scbz = scbz;
	}
	public Date getCreatedtime() {
		return createdtime;
	}
	public void setCreatedtime(Date createdtime) {
		this.createdtime = createdtime;
	}
	public Date getLastupdatedtime() {
		return lastupdatedtime;
	}
	public void setLastupdatedtime(Date lastupdatedtime) {
		this.lastupdatedtime = lastupdatedtime;
	}
    
}
