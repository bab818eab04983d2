/*
 * Reads and writes rows of HIVE_INCR_UPDATE_PZXX through JDBC, with one connection per call from
 * JdbcUtil.getConnection() that is released in finally. findById and findByTableName share
 * findByField, which maps the 13 selected columns onto a HiveIncrUpdatePzxx by position. add and
 * update bind the same 13 columns in the same order but apply different defaults for null values.
 * Both report a statement error as false rather than throwing. A failed connection throws
 * RuntimeException in every public method.
 */
package com.draridex.yn.incrupdate.incr.dao;

import com.draridex.yn.incrupdate.incr.model.HiveIncrUpdatePzxx;
import com.draridex.yn.incrupdate.jdbc.JdbcUtil;
import com.draridex.yn.incrupdate.uuid.UUIDUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class HiveIncrUpdatePzxxDao {
	/**
	 * Both queries return only rows with scbz = 0, so a row with any other scbz reads as absent.
	 */
	private String querySQLById = "select systemid,batchid,dbname,tablename,tablename_zwm,table_ssxt,zlcq_kssj,zlcq_jssj,zlcq_pl,scbz,createdtime,lastupdatedtime,partition_num"
			+ " from HIVE_INCR_UPDATE_PZXX " + " where SYSTEMID = ? and scbz = 0";
	private String queryByTablename = "select systemid,batchid,dbname,tablename,tablename_zwm,table_ssxt,zlcq_kssj,zlcq_jssj,zlcq_pl,scbz,createdtime,lastupdatedtime,partition_num"
			+ " from HIVE_INCR_UPDATE_PZXX " + " where tablename = ? and scbz = 0";
	/**
	 * This column order is also the order of the select lists and of the setter indexes in add and
	 * update. A change to one needs the same change in the others.
	 */
	private String insertSQL = "insert into HIVE_INCR_UPDATE_PZXX (systemid,batchid,dbname,tablename,tablename_zwm,table_ssxt,zlcq_kssj,zlcq_jssj,zlcq_pl,scbz,createdtime,lastupdatedtime,partition_num)"
			+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * The 14th placeholder is the where-clause systemid. Parameter 1 sets systemid to the same
	 * value, so the row keeps its key.
	 */
	private String updateSQL = "update HIVE_INCR_UPDATE_PZXX "
			+ " set systemid=?,batchid=?,dbname=?,tablename=?,tablename_zwm=?,table_ssxt=?,zlcq_kssj=?,zlcq_jssj=?,zlcq_pl=?,scbz=?,createdtime=?,lastupdatedtime=?,partition_num=?"
			+ " where systemid=?";

	/**
	 * querySql must have exactly one placeholder, which is bound to fieldStr as a string.
	 */
	public HiveIncrUpdatePzxx findByField(String querySql, String fieldStr) {
		Connection connection = null;
		try {
			connection = JdbcUtil.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException("连接日志配置数据失败");
		}
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		HiveIncrUpdatePzxx hiveIncrUpdatePzxx = null;
		try {
			pstmt = connection.prepareStatement(querySql);
			pstmt.setString(1, fieldStr);
			rSet = pstmt.executeQuery();
			// When several rows match, each pass builds a new object, so the last row read is
			// returned. No matching row leaves the result null.
			while (rSet.next()) {
				hiveIncrUpdatePzxx = new HiveIncrUpdatePzxx();
				hiveIncrUpdatePzxx.setSystemid(rSet.getString(1));
				hiveIncrUpdatePzxx.setBatchid(rSet.getString(2));
				hiveIncrUpdatePzxx.setDbname(rSet.getString(3));
				hiveIncrUpdatePzxx.setTablename(rSet.getString(4));
				hiveIncrUpdatePzxx.setTablename_zwm(rSet.getString(5));
				hiveIncrUpdatePzxx.setTable_ssxt(rSet.getString(6));
				hiveIncrUpdatePzxx.setZlcq_kssj(rSet.getTimestamp(7));
				hiveIncrUpdatePzxx.setZlcq_jssj(rSet.getTimestamp(8));
				hiveIncrUpdatePzxx.setZlcq_pl(rSet.getString(9));
				// getInt reads SQL NULL as 0 and getTimestamp reads it as null.
				hiveIncrUpdatePzxx.setScbz(rSet.getInt(10));
				hiveIncrUpdatePzxx.setCreatedtime(rSet.getTimestamp(11));
				hiveIncrUpdatePzxx.setLastupdatedtime(rSet.getTimestamp(12));
				hiveIncrUpdatePzxx.setPartition_num(rSet.getInt(13));
			}
		} catch (Exception e) {
			// A failure is thrown, so that it is not taken for a missing row.
			throw new RuntimeException(e);
		} finally {
			JdbcUtil.release(connection, pstmt, rSet);
		}
		return hiveIncrUpdatePzxx;
	}

	public HiveIncrUpdatePzxx findById(String systemid) {
		return findByField(querySQLById, systemid);
	}

	public HiveIncrUpdatePzxx findByTableName(String tablename) {
		return findByField(queryByTablename, tablename);
	}

	public boolean add(HiveIncrUpdatePzxx hiveIncrUpdatePzxx) {
		Connection connection = null;
		try {
			connection = JdbcUtil.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException("连接日志配置数据失败");
		}
		PreparedStatement pstmt = null;
		boolean result = false;
		try {
			pstmt = connection.prepareStatement(insertSQL);
			// A null or empty systemid is replaced by UUIDUtil.getUUIdBy32(), kept in the object.
			if (hiveIncrUpdatePzxx.getSystemid() == null || "".equalsIgnoreCase(hiveIncrUpdatePzxx.getSystemid())) {
				hiveIncrUpdatePzxx.setSystemid(UUIDUtil.getUUIdBy32());
			}
			pstmt.setString(1, hiveIncrUpdatePzxx.getSystemid());
			// Null strings in columns 2 to 5 and 9 become empty strings. table_ssxt at index 6 is
			// bound as it is.
			pstmt.setString(2, hiveIncrUpdatePzxx.getBatchid() == null ? "" : hiveIncrUpdatePzxx.getBatchid());
			pstmt.setString(3,hiveIncrUpdatePzxx.getDbname() == null ? "" : hiveIncrUpdatePzxx.getDbname());
			pstmt.setString(4,hiveIncrUpdatePzxx.getTablename() == null ? "" : hiveIncrUpdatePzxx.getTablename());
			pstmt.setString(5,hiveIncrUpdatePzxx.getTablename_zwm() == null ? "" : hiveIncrUpdatePzxx.getTablename_zwm());
			pstmt.setString(6, hiveIncrUpdatePzxx.getTable_ssxt());
			// A null start or end time is stored as epoch 0. A null created or last-updated time
			// defaults to the current time.
			pstmt.setTimestamp(7,new Timestamp(hiveIncrUpdatePzxx.getZlcq_kssj() == null ? new Date(0).getTime() : hiveIncrUpdatePzxx.getZlcq_kssj().getTime()));
			pstmt.setTimestamp(8,new Timestamp(hiveIncrUpdatePzxx.getZlcq_jssj() == null ? new Date(0).getTime() : hiveIncrUpdatePzxx.getZlcq_jssj().getTime()));
			pstmt.setString(9, hiveIncrUpdatePzxx.getZlcq_pl() == null ? "" : hiveIncrUpdatePzxx.getZlcq_pl());
			pstmt.setInt(10, hiveIncrUpdatePzxx.getScbz());
			pstmt.setTimestamp(11, new Timestamp(hiveIncrUpdatePzxx.getCreatedtime() == null ? new Date().getTime() : hiveIncrUpdatePzxx.getCreatedtime().getTime()));
			pstmt.setTimestamp(12, new Timestamp(hiveIncrUpdatePzxx.getLastupdatedtime() == null ? new Date().getTime() : hiveIncrUpdatePzxx.getLastupdatedtime().getTime()));
			pstmt.setInt(13, hiveIncrUpdatePzxx.getPartition_num());
			// Success means at least one inserted row. Any exception is printed and leaves the
			// result false instead of propagating.
			result = pstmt.executeUpdate() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JdbcUtil.release(connection, pstmt, null);
		}
		return result;
	}

	public boolean update(HiveIncrUpdatePzxx hiveIncrUpdatePzxx) {
		Connection connection = null;
		try {
			connection = JdbcUtil.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException("连接日志配置数据失败");
		}
		PreparedStatement pstmt = null;
		boolean result = false;
		try {
			pstmt = connection.prepareStatement(updateSQL);
			// Unlike add, null strings here are bound as null, and a null start or end time
			// becomes the current time instead of epoch 0.
			pstmt.setString(1, hiveIncrUpdatePzxx.getSystemid());
			pstmt.setString(2, hiveIncrUpdatePzxx.getBatchid());
			pstmt.setString(3, hiveIncrUpdatePzxx.getDbname());
			pstmt.setString(4, hiveIncrUpdatePzxx.getTablename());
			pstmt.setString(5, hiveIncrUpdatePzxx.getTablename_zwm());
			pstmt.setString(6, hiveIncrUpdatePzxx.getTable_ssxt());
			pstmt.setTimestamp(7, new Timestamp(hiveIncrUpdatePzxx.getZlcq_kssj() == null ? new Date().getTime() : hiveIncrUpdatePzxx.getZlcq_kssj().getTime()));
			pstmt.setTimestamp(8, new Timestamp(hiveIncrUpdatePzxx.getZlcq_jssj() == null ? new Date().getTime() : hiveIncrUpdatePzxx.getZlcq_jssj().getTime()));
			pstmt.setString(9, hiveIncrUpdatePzxx.getZlcq_pl());
			pstmt.setInt(10, hiveIncrUpdatePzxx.getScbz());
			pstmt.setTimestamp(11, new Timestamp(hiveIncrUpdatePzxx.getCreatedtime() == null ? new Date().getTime() : hiveIncrUpdatePzxx.getCreatedtime().getTime()));
			pstmt.setTimestamp(12, new Timestamp(hiveIncrUpdatePzxx.getLastupdatedtime() == null ? new Date().getTime() : hiveIncrUpdatePzxx.getLastupdatedtime().getTime()));
			pstmt.setInt(13, hiveIncrUpdatePzxx.getPartition_num());
			pstmt.setString(14, hiveIncrUpdatePzxx.getSystemid());
			// False when no row has the given systemid or when the statement throws.
			result = pstmt.executeUpdate() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JdbcUtil.release(connection, pstmt, null);
		}
		return result;
	}

}
