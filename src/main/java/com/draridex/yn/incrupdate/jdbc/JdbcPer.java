package com.draridex.yn.incrupdate.jdbc;

import com.draridex.yn.incrupdate.prop.PropertiesUtil;

import java.util.Properties;

public class JdbcPer {
	/**
	 * Loaded once, when this class is first used. Every field below is read from it during that
	 * same class initialisation, so a key missing from the file leaves its field null.
	 */
	public static Properties properties = PropertiesUtil.getProperties(
			"jdbc-connection.properties");
	static final String SYSDATE_STRING = "1";

	static final String SYSDATE_DATE = "2";

	// 数据库连接参数
	static String jdbcPoolInitSize = properties
			.getProperty("db.jdbcPoolInitSize");
	/**
	 * 驱动
	 */
	static String dbDriver = properties
			.getProperty("db.driver");
	/**
	 * 地址
	 */
	static final String dbURL = properties
			.getProperty("db.url");
	/**
	 * 用户名
	 */
	static final String dbUsername = properties
			.getProperty("db.username");
	/**
	 * 密码
	 */
	static final String dbPassword = properties
			.getProperty("db.password");
	/**
	 * select value from CONFIG where code = 'IS_LOCAL_MR' 是否使用MR
	 */
	static final String IS_LOCAL_MR_SQL = "select value from CONFIG where code = 'IS_LOCAL_MR' ";
	/**
	 * "select getid() from dual" 获取ORCL序列的语句
	 */
	static final String SELECT_GET_ID = "select getid() from dual";
	/**
	 * select sysdate from dual
	 */
	static final String GET_SYSDATE_SQL = "select sysdate from dual";
}
