/*
 * Reads, inserts and updates rows of HIVE_INCR_UPDATE_LOG, mapping its fifteen columns to and from
 * a HiveIncrUpdateLog object. Each method opens its own connection through JdbcUtil, prepares one
 * statement, and releases its resources in a finally block. A failed connection throws a
 * RuntimeException in all three methods. A failed query in findByID is rethrown, while add and
 * update print the error and return false. ERRORINFO and FAILEDIDS are written through Clob
 * objects that JdbcUtil creates on the same open connection.
 */
package com.draridex.yn.incrupdate.logs.dao;

import com.draridex.yn.incrupdate.jdbc.JdbcUtil;
import com.draridex.yn.incrupdate.logs.model.HiveIncrUpdateLog;
import com.draridex.yn.incrupdate.uuid.UUIDUtil;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class HiveIncrUpdateLogDao {

	/**
	 * Column order here must match the positional indexes 1 to 15 read in findByID; reordering
	 * columns means renumbering those reads.
	 */
	private String querySQL = "select SYSTEMID,TYPE,TASKNAME,JOBNAME,TABLENAME,SOURCEROWS,SUCCESSROWS,REPEATEDROWS,DISTINCTROWS,FAILEDROWS,ERRORINFO,"
		+ "FAILEDIDS,CREATEDTIME,LASTUPDATEDTIME,RESULT from HIVE_INCR_UPDATE_LOG where SYSTEMID = ? ";
	//插入日志信息
	private String insertSQL = "insert into HIVE_INCR_UPDATE_LOG (SYSTEMID,TYPE,TASKNAME,JOBNAME,TABLENAME,SOURCEROWS,SUCCESSROWS,"
		+ "REPEATEDROWS,DISTINCTROWS,FAILEDROWS,ERRORINFO,FAILEDIDS,CREATEDTIME,LASTUPDATEDTIME,RESULT)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	//更新日志信息
	private String updateSQL = "update HIVE_INCR_UPDATE_LOG set TYPE=?,TASKNAME=?,JOBNAME=?,TABLENAME=?,SOURCEROWS=?,"
		+ "SUCCESSROWS=?,REPEATEDROWS=?,DISTINCTROWS=?,FAILEDROWS=?,ERRORINFO=?,FAILEDIDS=?,"
		+ "CREATEDTIME=?,LASTUPDATEDTIME=?,RESULT=? where systemid=?";

	/**
	 * 根据ID获取记录
	 * @param id
	 * @return
	 */
	public HiveIncrUpdateLog findByID(String id){
		// The method never returns null: if no row matches, the caller gets this empty object. A
		// failed query is thrown.
		HiveIncrUpdateLog hiveIncrUpdateLogs = null;
		try {
			hiveIncrUpdateLogs = new HiveIncrUpdateLog();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Connection connection = null;
		try {
			connection = JdbcUtil.getConnection();
		} catch (SQLException e1) {
			e1.printStackTrace();
			throw new RuntimeException("连接日志配置数据失败");
		}
		PreparedStatement pstmt = null;
		//创建一个结果集对象
		ResultSet rSet=null;
		try {
			pstmt = connection.prepareStatement(querySQL);
			pstmt.setString(1,id);
			//获取结果集
			rSet = pstmt.executeQuery();
			// SYSTEMID is matched by equality; if several rows matched, each later row overwrites
			// the fields, so the last row read wins.
			while(rSet.next()){ //将结果集中的数据放入域对象中
				hiveIncrUpdateLogs.setSystemid(rSet.getString(1));
				hiveIncrUpdateLogs.setType(rSet.getString(2));
				hiveIncrUpdateLogs.setTaskname(rSet.getString(3));
				hiveIncrUpdateLogs.setJobname(rSet.getString(4));
				hiveIncrUpdateLogs.setTableName(rSet.getString(5));
				// getLong returns 0 for a SQL NULL, so missing counts come back as 0 rather than
				// failing.
				hiveIncrUpdateLogs.setSourceRows(rSet.getLong(6));
				hiveIncrUpdateLogs.setSuccessRows(rSet.getLong(7));
				hiveIncrUpdateLogs.setRepeatedRows(rSet.getLong(8));
				hiveIncrUpdateLogs.setDistinctRows(rSet.getLong(9));
				hiveIncrUpdateLogs.setFailedRows(rSet.getLong(10));
				// The two CLOB columns are turned into Strings by JdbcUtil before the result set
				// is closed in finally.
				hiveIncrUpdateLogs.setErrorInfo(JdbcUtil.oracleClob2Str(rSet.getClob(11)));
				hiveIncrUpdateLogs.setFailedIds(JdbcUtil.oracleClob2Str(rSet.getClob(12)));
				hiveIncrUpdateLogs.setCreatedTime(rSet.getTimestamp(13));
				hiveIncrUpdateLogs.setLastupdatedTime(rSet.getTimestamp(14));
				hiveIncrUpdateLogs.setResult(rSet.getString(15));
			}
		} catch (Exception e) {
			// Wrapping any exception keeps the method signature unchecked; the finally block still
			// releases the connection first.
			throw new RuntimeException(e);
		}finally{ //释放资源
			JdbcUtil.release(connection, pstmt, rSet);
		}
		return hiveIncrUpdateLogs;
	}


	/**
	 * 添加一条记录
	 * @param hiveIncrUpdateLogs
	 * @return 有记录被插入时返回true
	 */
	public boolean add(HiveIncrUpdateLog hiveIncrUpdateLogs){
		Connection connection = null;
		try {
			connection = JdbcUtil.getConnection();
		} catch (SQLException e1) {
			e1.printStackTrace();
			throw new RuntimeException("连接日志配置数据失败");
		}
		PreparedStatement pstmt = null;
		boolean result = false;
		try {
			pstmt = connection.prepareStatement(insertSQL);
			// A null or empty id gets a new 32-character UUID, kept in the object for a later update.
			if (hiveIncrUpdateLogs.getSystemid() == null || "".equalsIgnoreCase(hiveIncrUpdateLogs.getSystemid())) {
				hiveIncrUpdateLogs.setSystemid(UUIDUtil.getUUIdBy32());
			}
			pstmt.setString(1,hiveIncrUpdateLogs.getSystemid());
			// Null strings in columns 2 to 5 are stored as empty strings, but RESULT at parameter
			// 15 is bound as given.
			pstmt.setString(2,hiveIncrUpdateLogs.getType()==null?"":hiveIncrUpdateLogs.getType());
			pstmt.setString(3,hiveIncrUpdateLogs.getTaskname()==null?"":hiveIncrUpdateLogs.getTaskname());
			pstmt.setString(4,hiveIncrUpdateLogs.getJobname()==null?"":hiveIncrUpdateLogs.getJobname());
			pstmt.setString(5,hiveIncrUpdateLogs.getTablename()==null?"":hiveIncrUpdateLogs.getTablename());
			pstmt.setLong(6,hiveIncrUpdateLogs.getSourceRows());
			pstmt.setLong(7,hiveIncrUpdateLogs.getSuccessRows());
			pstmt.setLong(8,hiveIncrUpdateLogs.getRepeatedRows());
			pstmt.setLong(9,hiveIncrUpdateLogs.getDistinctRows());
			pstmt.setLong(10,hiveIncrUpdateLogs.getFailedRows());
			// A separate Clob is built for each text column on this connection, and it must exist
			// before the statement executes.
			Clob eclob = (Clob)JdbcUtil.createOracleLob(connection, "oracle.sql.CLOB");
			pstmt.setClob(11, JdbcUtil.oracleStr2Clob(eclob,hiveIncrUpdateLogs.getErrorInfo()==null?"":hiveIncrUpdateLogs.getErrorInfo()));
			Clob fclob = (Clob)JdbcUtil.createOracleLob(connection, "oracle.sql.CLOB");
			pstmt.setClob(12, JdbcUtil.oracleStr2Clob(fclob,hiveIncrUpdateLogs.getFailedIds()==null?"":hiveIncrUpdateLogs.getFailedIds()));
			// A null creation or update time is replaced by the current time, so a new log with no
			// times gets both stamps set to about the insert moment.
			pstmt.setTimestamp(13, new Timestamp(hiveIncrUpdateLogs.getCreatedTime()==null?new Date().getTime():hiveIncrUpdateLogs.getCreatedTime().getTime()));
			pstmt.setTimestamp(14, new Timestamp(hiveIncrUpdateLogs.getLastupdatedTime()==null?new Date().getTime():hiveIncrUpdateLogs.getLastupdatedTime().getTime()));
			pstmt.setString(15, hiveIncrUpdateLogs.getResult());
			// Any exception from preparing, binding or executing is printed below, and result
			// stays false.
			result = pstmt.executeUpdate() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{ //释放资源
			JdbcUtil.release(connection, pstmt, null);
		}
		return result;
	}


	/**
	 * 更新记录
	 * @param hiveIncrUpdateLogs
	 * @return 有记录被更新时返回true
	 */
	public boolean update(HiveIncrUpdateLog hiveIncrUpdateLogs){
		Connection connection = null;
		try {
			connection =JdbcUtil.getConnection();
		} catch (SQLException e1) {
			e1.printStackTrace();
			throw new RuntimeException("连接日志配置数据失败");
		}
		PreparedStatement pstmt = null;
		boolean result = false; //用于判断是否数据被修改
		try {
			 pstmt = connection.prepareStatement(updateSQL);
			 Clob clob = (Clob)JdbcUtil.createOracleLob(connection, "oracle.sql.CLOB");
			 Clob fclob = (Clob)JdbcUtil.createOracleLob(connection, "oracle.sql.CLOB");
			// Unlike add, the string fields are bound without replacing null by an empty string.
			pstmt.setString(1, hiveIncrUpdateLogs.getType());
			pstmt.setString(2, hiveIncrUpdateLogs.getTaskname());
			pstmt.setString(3, hiveIncrUpdateLogs.getJobname());
			pstmt.setString(4, hiveIncrUpdateLogs.getTablename());
			pstmt.setLong(5, hiveIncrUpdateLogs.getSourceRows());
			pstmt.setLong(6, hiveIncrUpdateLogs.getSuccessRows());
			pstmt.setLong(7, hiveIncrUpdateLogs.getRepeatedRows());
			pstmt.setLong(8, hiveIncrUpdateLogs.getDistinctRows());
			pstmt.setLong(9, hiveIncrUpdateLogs.getFailedRows());
			pstmt.setClob(10, JdbcUtil.oracleStr2Clob(clob,hiveIncrUpdateLogs.getErrorInfo()==null?"":hiveIncrUpdateLogs.getErrorInfo()));
			pstmt.setClob(11, JdbcUtil.oracleStr2Clob(fclob,hiveIncrUpdateLogs.getFailedIds()==null?"":hiveIncrUpdateLogs.getFailedIds()));
			// A caller that leaves createdTime null replaces the stored creation time with the
			// current time, so keep the value loaded by findByID.
			pstmt.setTimestamp(12, new Timestamp(hiveIncrUpdateLogs.getCreatedTime()==null?new Date().getTime():hiveIncrUpdateLogs.getCreatedTime().getTime()));
			pstmt.setTimestamp(13, new Timestamp(hiveIncrUpdateLogs.getLastupdatedTime()==null?new Date().getTime():hiveIncrUpdateLogs.getLastupdatedTime().getTime()));
			pstmt.setString(14, hiveIncrUpdateLogs.getResult());
			// SYSTEMID is the last parameter because it fills the WHERE clause; a null or unknown
			// id updates no row, and the method returns false.
			pstmt.setString(15, hiveIncrUpdateLogs.getSystemid());
			result = pstmt.executeUpdate() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// No result set was opened for an update, so null is passed in its place.
			JdbcUtil.release(connection, pstmt, null);
		}
		return result;
	}

}
