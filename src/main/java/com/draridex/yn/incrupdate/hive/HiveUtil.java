/*
 * Reads Hive table metadata and finds a table's data files over JDBC and HDFS. Each query method
 * opens its own connection through HiveJdbcUtil.connection(), releases it in a finally block and
 * wraps SQLException in RuntimeException. getTablePath finds the directory of one data file.
 * getHdfsFileInputPaths lists the files under that directory with HdfsApi, getHdfsFileNames keeps
 * only the file names, and the min and max update-time methods parse the leading number of the
 * sorted names.
 */
package com.draridex.yn.incrupdate.hive;

import com.draridex.yn.incrupdate.hdfs.HdfsApi;
import com.draridex.yn.incrupdate.jdbc.JdbcUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;

public class HiveUtil {

    /**
     * Ends with the dot so that an appended table name forms a qualified statement, e.g. "desc d."
     * plus "t" gives "desc d.t".
     */
    public static final String SHOW_FIELDS_DATATYPE_HQL = "desc "+ HiveJdbcUtil.dbName + "." ;

    /**
     * Runs before SHOW_TABLES on the same statement, so the listed tables come from the configured
     * database.
     */
    public static final String USE_DB = "use "+ HiveJdbcUtil.dbName;

    public static final String SHOW_TABLES = "show tables";


    /**
     * @param tableName
     * @return
     */
    public static LinkedHashMap<String,String> getFieldsAndDatatype(String tableName) {
        // connection() throws when it cannot connect.
        Connection conn = HiveJdbcUtil.connection();
        Statement statement = null;
        ResultSet rs = null;
        // 字段
        String field = null;
        // 字段数据类型
        String datatype = null;
        // 返回线性字典集合 [字段 , 类型]
        LinkedHashMap<String,String> fieldsAndDatatype = null;
        try {
            statement = conn.createStatement();
            // 执行 desc 语句
            rs = statement.executeQuery(SHOW_FIELDS_DATATYPE_HQL + tableName);
            // Created only after the query succeeds. A failed desc throws, while a query with no
            // rows returns an empty map.
            fieldsAndDatatype = new LinkedHashMap<>();
            // Column 1 of each desc row is taken as the field name and column 2 as its type. The
            // LinkedHashMap keeps row order, and a repeated name keeps its first position with the
            // last type.
            while (rs.next()) {
                field = rs.getString(1);
                datatype = rs.getString(2);
                fieldsAndDatatype.put(field,datatype);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            JdbcUtil.release(conn, statement, rs);
        }
        return fieldsAndDatatype;
    }

    /**
     * 获取 使用 ORC 方式保存 数据的表 字段 类型
     * @param tableName
     * @return
     */
    public static String getFieldsAndDatatypeByOrc(String tableName) {
        Map<String,String> fieldsAndDatatype = getFieldsAndDatatype(tableName);
        StringBuilder sb = new StringBuilder();
        sb.append("struct<");
        for (String field : fieldsAndDatatype.keySet()) {
            String datatype = fieldsAndDatatype.get(field);
            sb.append(field).append(":").append(datatype).append(",");
        }
        // Drops the trailing comma before closing, so fields a:int and b:string give
        // "struct<a:int,b:string>".
        String result = sb.substring(0,sb.length() -1 ) + ">";
        return result;
    }

    // 获取 hive 表在HDFS中的路径
    @Deprecated
    public static String getTableHdfsPath(String tableName) {
        // Builds <storage.directory>/<db>.db/<table>. The input paths below come from getTablePath
        // instead.
        return HiveJdbcUtil.storageDirectory + "/" + HiveJdbcUtil.dbName + ".db/" + tableName;
    }

    /**
     * 获取 hive 表 增量 hdfs的路径列表
     * @param tableName
     * @return
     */
    public static String getHdfsFileInputPaths(Configuration conf , String tableName) {
        // Only the directory of a single data file is listed below; null means the select found no
        // row.
        String tableIncrHdfsFilePath = getTablePath(tableName);
        StringBuilder inputPath = new StringBuilder();
        // A table without rows has no file, so there is no input path.
        if (tableIncrHdfsFilePath == null) {
            return "";
        }
        try {
            HdfsApi hdfsApi = new HdfsApi(conf);
            hdfsApi.loadFileSystem();
            Map<String, Long> hdfsPaths = hdfsApi.traversePathReSets(tableIncrHdfsFilePath);
            // Only the keys of the returned map are used. Each is followed by a comma that the
            // final substring removes.
            for (String path : hdfsPaths.keySet()) {
                inputPath.append(path).append(",");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Removes the trailing comma.
        return inputPath.substring(0, inputPath.length() - 1);
    }

    /**
     * 获取 本次转换的 hdfs 文件
     * @param conf
     * @param tableName
     * @return
     */
    public static String getHdfsFileNames(Configuration conf , String tableName) {
        String hiveHdfsFilePaths = getHdfsFileInputPaths(conf, tableName);
        StringBuilder fileNames = new StringBuilder();
        // An empty input splits into one empty element, so the result is empty again, which is
        // what the update-time methods test for. "/x/y/1.orc,/x/y/2.orc" gives "1.orc,2.orc".
        for (String path : hiveHdfsFilePaths.split(",")) {
            fileNames.append(path.substring(path.lastIndexOf("/") + 1 )).append(",");
        }
        return fileNames.substring(0, fileNames.length() - 1);
    }

    /**
     * 获取本次转换的文件的最小更新时间
     * @return
     */
    public static Long getMinUpdateTime(Configuration conf , String tableName) {
        String fileNames = HiveUtil.getHdfsFileNames(conf, tableName);
        // null when the table has no file yet.
        if (fileNames.isEmpty()) {
            return null;
        }
        String[] fileNamesArr = fileNames.split(",");
        // The sort is lexicographic, so the first name holds the smallest number only when the
        // leading numbers have the same digit count. The text before the first dot is parsed, e.g.
        // "120.orc" gives 120.
        Arrays.sort(fileNamesArr);
        return Long.parseLong(fileNamesArr[0].split("\\.")[0]);
    }

    // 获取本次转换的文件最大更新时间
    public static Long getMaxUpdateTime(Configuration conf , String tableName) {
        String fileNames = HiveUtil.getHdfsFileNames(conf, tableName);
        if (fileNames.isEmpty()) {
            return null;
        }
        String[] fileNamesArr = fileNames.split(",");
        Arrays.sort(fileNamesArr);
        // Parses the same way as getMinUpdateTime, but takes the last name after sorting.
        return Long.parseLong(fileNamesArr[fileNamesArr.length - 1].split("\\.")[0]);
    }

    /**
     *  获取到表路径
     * @param tableName
     * @return
     */
    public static String getTablePath(String tableName) {
        Connection conn = HiveJdbcUtil.connection();
        Statement statement = null;
        ResultSet rs = null;
        // INPUT__FILE__NAME is Hive's virtual column holding the full URI of the file a row came
        // from. Because of limit 1 the loop runs at most once.
        String hql = "select INPUT__FILE__NAME from " + HiveJdbcUtil.dbName + "." + tableName + " limit 1";
        String tablePath = null;
        try {
            statement = conn.createStatement();
            rs = statement.executeQuery(hql);

            while (rs.next()) {
                tablePath = rs.getString("input__file__name");
                tablePath = tablePath.substring(tablePath.indexOf("//") + 2,tablePath.lastIndexOf("/"));
                tablePath = tablePath.substring(tablePath.indexOf("/"),tablePath.length());
            }

        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            JdbcUtil.release(conn, statement, rs);
        }
        return tablePath;
    }

    /**
     * 获取所有表名
     * @return
     */
    public static  List<String> getTablenames(){
        Connection conn = HiveJdbcUtil.connection();
        Statement statement = null;
        ResultSet rs = null;
        List<String> tablenameList = new ArrayList<String>();
        try {
            statement = conn.createStatement();
            // 1.切换到配置的库
            boolean useDBSuccess = statement.executeUpdate(USE_DB) == 0;
            if (!useDBSuccess) {
                throw new SQLException("hive user db failed, hql : "+USE_DB);
            } else {
                rs = statement.executeQuery(SHOW_TABLES);
                while (rs.next()) {
                    // Each row of show tables gives one name from its tab_name column.
                    String tablename = rs.getString("tab_name");
                    tablenameList.add(tablename);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            JdbcUtil.release(conn, statement, rs);
        }
        return tablenameList;
    }

}
