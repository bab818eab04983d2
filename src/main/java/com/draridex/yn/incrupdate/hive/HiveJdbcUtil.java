package com.draridex.yn.incrupdate.hive;

import com.draridex.yn.incrupdate.prop.PropertiesUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * The fields below are read once, when the class loads, from hive-jdbc.properties. A missing key
 * leaves its field null, and a null field appears as "null" when joined into the URL.
 */
public class HiveJdbcUtil {
    // 读取 jdbc 消息
    public static Properties properties = PropertiesUtil.getProperties("hive-jdbc.properties");
    // Hive连接使用的驱动
    public static String driver = properties.getProperty("driver");
    // ip
    public static String ip = properties.getProperty("ip");
    // 端口
    public static String port = properties.getProperty("port");
    // 库名
    public static String dbName = properties.getProperty("db.name");
    // 用户名
    public static String dbUserName = properties.getProperty("db.username");
    // 密码
    public static String dbPassword = properties.getProperty("db.password");
    // 存储位置
    public static String storageDirectory = properties.getProperty("storage.directory");


    /**
     * 返回 hive jdbc 链接
     * @return
     */
    public static Connection connection() {
        /**
         * 写connection字符串，这里面分别是ip,端口和kerberos principal
         */
        String url = "jdbc:hive2://" + ip + ":" + port + "/;principal=hive/hadoop01@HADOOP.COM";
        // A driver class that cannot be loaded or a failed connection is thrown to the caller.
        Connection conn = null;
        try {
            /**
             * 加载Driver类
             */
            Class.forName(driver);
            /**
             * 得到hive连接
             */
            conn = DriverManager.getConnection(url, dbUserName, dbPassword);
        } catch (ClassNotFoundException | SQLException e) {
            throw new RuntimeException(e);
        }
        return conn;
    }

    /**
     * 在给定连接上执行查询语句
     *
     * @param conn
     *            Connection链接
     * @param sqlstring
     *            执行的查询语句
     * @return 返回查询结果集合Resultset，失败时为 null
     */
    public static ResultSet executeQuery(Connection conn, String sqlstring) {
        // The statement is left open because closing it would also close the result set returned
        // to the caller.
        Statement st = null;
        ResultSet rs = null;
        try {
            st = conn.createStatement();
            rs = st.executeQuery(sqlstring);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rs;
    }

}
