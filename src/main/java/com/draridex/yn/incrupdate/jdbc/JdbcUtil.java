package com.draridex.yn.incrupdate.jdbc;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connections to the config database named in jdbc-connection.properties (see JdbcPer), and the
 * CLOB helpers the log DAO uses.
 */
public class JdbcUtil {

	/**
	 * 获取数据库连接
	 */
	public static Connection getConnection() throws SQLException {
		try {
			Class.forName(JdbcPer.dbDriver);
		} catch (ClassNotFoundException e) {
			throw new SQLException("数据库驱动不存在: " + JdbcPer.dbDriver, e);
		}
		return DriverManager.getConnection(JdbcPer.dbURL, JdbcPer.dbUsername, JdbcPer.dbPassword);
	}

	/**
	 * 释放资源，为 null 的不处理
	 */
	public static void release(Connection conn, Statement st, ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (st != null) {
				st.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty LOB on the given connection. lobClassName names the driver's LOB type the caller
	 * expects ("oracle.sql.CLOB"); a JDBC 4 driver hands it out through createClob.
	 */
	public static Object createOracleLob(Connection conn, String lobClassName) throws SQLException {
		return conn.createClob();
	}

	/**
	 * 字符串写入 CLOB
	 */
	public static Clob oracleStr2Clob(Clob clob, String str) throws SQLException {
		clob.setString(1, str);
		return clob;
	}

	/**
	 * CLOB 转字符串，null 返回 null
	 */
	public static String oracleClob2Str(Clob clob) throws SQLException {
		if (clob == null) {
			return null;
		}
		return clob.getSubString(1, (int) clob.length());
	}
}
