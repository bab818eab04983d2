/*
 * Serves JDBC through dynamic proxies: each connection gets a Session holding the current
 * database, and its statements send use to executeUpdate and the three read forms to executeQuery,
 * answered from local ORC folders instead of a Hive server and metastore.
 */
package hivestub;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.orc.OrcFile;
import org.apache.orc.TypeDescription;
import org.h2.tools.SimpleResultSet;

import com.draridex.yn.incrupdate.prop.PropertiesUtil;

/**
 * STAND-IN for HiveServer2, which can't run here. A JDBC driver for jdbc:hive2: URLs that answers
 * the four statements HiveUtil sends from the warehouse folder storage.directory of
 * hive-jdbc.properties, where a table is a folder &lt;storage.directory&gt;/&lt;db&gt;.db/&lt;table&gt;/ of ORC
 * files (the host and port of the URL are not used):
 * use &lt;db&gt;; show tables; desc &lt;db&gt;.&lt;table&gt; (columns of the ORC schema);
 * select INPUT__FILE__NAME from &lt;db&gt;.&lt;table&gt; limit 1 (the full path of one file).
 * Anything else is an SQLException.
 */
public class HiveStubDriver implements Driver {

    private static final String URL_PREFIX = "jdbc:hive2:";
    private static final Pattern USE = Pattern.compile("use\\s+(\\w+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHOW_TABLES = Pattern.compile("show\\s+tables", Pattern.CASE_INSENSITIVE);
    private static final Pattern DESC = Pattern.compile("desc\\s+(?:(\\w+)\\.)?(\\w+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE_NAME = Pattern.compile(
            "select\\s+INPUT__FILE__NAME\\s+from\\s+(?:(\\w+)\\.)?(\\w+)\\s+limit\\s+1", Pattern.CASE_INSENSITIVE);

    static {
        try {
            DriverManager.registerDriver(new HiveStubDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        File warehouse = new File(PropertiesUtil.getProperties("hive-jdbc.properties").getProperty("storage.directory"));
        Session session = new Session(warehouse);
        return (Connection) proxy(Connection.class, (p, method, args) -> {
            switch (method.getName()) {
                // This stub's connection supports only createStatement, close and isClosed. Close
                // does nothing and isClosed always returns false, while Hive's connection closes
                // its server session and also offers prepared statements and metadata.
                case "createStatement":
                    return proxy(Statement.class, (sp, sm, sargs) -> session.statement(sm.getName(), sargs));
                case "close":
                    return null;
                case "isClosed":
                    return false;
                default:
                    throw new SQLFeatureNotSupportedException("Hive stand-in: Connection." + method.getName());
            }
        });
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(HiveStubDriver.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /**
     * One connection's current database and the statements run on it.
     */
    private static class Session {
        private final File warehouse;
        private String database = "default";

        Session(File warehouse) {
            this.warehouse = warehouse;
        }

        Object statement(String method, Object[] args) throws SQLException {
            switch (method) {
                // Statements here support only executeUpdate and executeQuery, and close has no
                // effect, whereas Hive's statements also support execute and fetch-size settings.
                case "executeUpdate":
                    return executeUpdate(((String) args[0]).trim());
                case "executeQuery":
                    return executeQuery(((String) args[0]).trim());
                case "close":
                    return null;
                case "isClosed":
                    return false;
                default:
                    throw new SQLFeatureNotSupportedException("Hive stand-in: Statement." + method);
            }
        }

        int executeUpdate(String sql) throws SQLException {
            Matcher use = USE.matcher(sql);
            if (!use.matches()) {
                throw new SQLException("Hive stand-in does not run: " + sql);
            }
            if (!databaseDir(use.group(1)).isDirectory()) {
                throw new SQLException("Database does not exist: " + use.group(1));
            }
            database = use.group(1);
            return 0;
        }

        ResultSet executeQuery(String sql) throws SQLException {
            Matcher m;
            if (SHOW_TABLES.matcher(sql).matches()) {
                SimpleResultSet rs = resultSet("tab_name");
                File[] tables = databaseDir(database).listFiles(File::isDirectory);
                if (tables != null) {
                    Arrays.sort(tables);
                    for (File table : tables) {
                        rs.addRow(table.getName());
                    }
                }
                return rs;
            }
            if ((m = DESC.matcher(sql)).matches()) {
                File[] files = dataFiles(tableDir(m.group(1), m.group(2)));
                if (files.length == 0) {
                    throw new SQLException("No ORC file to read the columns of " + m.group(2) + " from");
                }
                // Columns come from the first data file's ORC schema with an empty comment, where
                // Hive reads them and their comments from the metastore.
                SimpleResultSet rs = resultSet("col_name", "data_type", "comment");
                TypeDescription schema = schema(files[0]);
                for (int i = 0; i < schema.getFieldNames().size(); i++) {
                    rs.addRow(schema.getFieldNames().get(i), schema.getChildren().get(i).toString(), "");
                }
                return rs;
            }
            if ((m = FILE_NAME.matcher(sql)).matches()) {
                SimpleResultSet rs = resultSet("input__file__name");
                File[] files = dataFiles(tableDir(m.group(1), m.group(2)));
                if (files.length > 0) {
                    rs.addRow("file://" + files[0].getAbsolutePath());
                }
                return rs;
            }
            throw new SQLException("Hive stand-in does not run: " + sql);
        }

        private File databaseDir(String db) {
            return new File(warehouse, db + ".db");
        }

        private File tableDir(String db, String table) throws SQLException {
            File dir = new File(databaseDir(db == null ? database : db), table);
            if (!dir.isDirectory()) {
                throw new SQLException("Table not found: " + (db == null ? database : db) + "." + table);
            }
            return dir;
        }
    }

    /**
     * The table's data files by name; names starting with "." or "_" are hidden, as in Hive.
     */
    private static File[] dataFiles(File tableDir) {
        File[] files = tableDir.listFiles(f -> f.isFile() && !f.getName().startsWith(".") && !f.getName().startsWith("_"));
        Arrays.sort(files);
        return files;
    }

    private static TypeDescription schema(File file) throws SQLException {
        try {
            return OrcFile.createReader(new Path(file.getAbsolutePath()), OrcFile.readerOptions(new Configuration())).getSchema();
        } catch (IOException e) {
            throw new SQLException("Cannot read the ORC schema of " + file, e);
        }
    }

    private static SimpleResultSet resultSet(String... columns) {
        SimpleResultSet rs = new SimpleResultSet();
        for (String column : columns) {
            rs.addColumn(column, Types.VARCHAR, Integer.MAX_VALUE, 0);
        }
        return rs;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    /**
     * No connection properties are described here, while the Hive driver lists host, port and
     * database.
     */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
