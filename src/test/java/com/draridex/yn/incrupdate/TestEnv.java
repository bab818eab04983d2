/*
 * Builds an isolated settings and storage tree for one test class, plus helpers to seed and
 * inspect it. setUp copies the project's conf folder and points the database URL, warehouse folder
 * and Quartz store at a fresh H2 database under the test root. It then sets the system properties
 * that make PropertiesUtil and Quartz read these copies, and creates the application and Quartz
 * tables. Every other helper reads the static root and url that setUp assigns, so setUp must run
 * first. The ORC helpers share a four-column schema.
 */
package com.draridex.yn.incrupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.ql.exec.vector.BytesColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.LongColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.TimestampColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.VectorizedRowBatch;
import org.apache.orc.OrcFile;
import org.apache.orc.Reader;
import org.apache.orc.RecordReader;
import org.apache.orc.TypeDescription;
import org.apache.orc.Writer;
import org.h2.tools.RunScript;

/**
 * A test class's own copy of conf/ (database, warehouse and Quartz store under
 * target/test-env/&lt;name&gt;), with the schema created. Each test class runs in its own JVM.
 */
public final class TestEnv {

    /**
     * The columns are id and name as strings, amount as int and gxsj as timestamp. writeOrc fills
     * them by these positions, so row arrays must follow this order.
     */
    public static final TypeDescription SCHEMA =
            TypeDescription.fromString("struct<id:string,name:string,amount:int,gxsj:timestamp>");

    public static File root;
    public static String url;

    /**
     * Call before any class of the project reads its settings.
     */
    public static File setUp(String name) throws Exception {
        // fullyDelete clears whatever an earlier run left, so each run starts with an empty
        // database, warehouse and config copy.
        root = new File("target/test-env/" + name).getAbsoluteFile();
        FileUtil.fullyDelete(root);
        File conf = new File(root, "conf");
        conf.mkdirs();
        // Files.copy fails if the target exists, which the deletion above rules out. Only the top
        // level of conf is copied; a subfolder arrives as an empty folder.
        for (File file : new File("conf").listFiles()) {
            Files.copy(file.toPath(), new File(conf, file.getName()).toPath());
        }
        // MODE=Oracle makes H2 accept Oracle-style SQL. The same url goes into the copied
        // connection settings and the Quartz settings, so the application and Quartz share one
        // database file.
        url = "jdbc:h2:" + root + "/db;MODE=Oracle";
        setProperty("jdbc-connection.properties", "db.url", url);
        setProperty("hive-jdbc.properties", "storage.directory", root + "/warehouse");
        // This must be set before PropertiesUtil is loaded, because its static CONFIG_PATH is read
        // once when the class initialises. That is why setUp has to come before any project class
        // reads settings.
        System.setProperty("incrupdate.conf", conf.getPath());

        Properties quartz = new Properties();
        // The classpath quartz.properties is the base. Only the URL of the data source named incr
        // is replaced, and the result is written to a file under root.
        try (InputStream in = TestEnv.class.getResourceAsStream("/quartz.properties")) {
            quartz.load(in);
        }
        quartz.setProperty("org.quartz.dataSource.incr.URL", url);
        File quartzFile = new File(root, "quartz.properties");
        try (OutputStream out = new FileOutputStream(quartzFile)) {
            quartz.store(out, null);
        }
        // StdSchedulerFactory reads the file this property names when the default scheduler is
        // first created. It therefore has to be set before any scheduler exists in the JVM.
        System.setProperty("org.quartz.properties", quartzFile.getPath());

        // Runs the project's schema script from the working folder, then the H2 tables for
        // Quartz's JDBC job store from the Quartz jar. The last argument false means the first
        // failing statement stops the script. query below uses the same incr credentials.
        RunScript.execute(url, "incr", "incr", "sql/schema.sql", StandardCharsets.UTF_8, false);
        RunScript.execute(url, "incr", "incr", "classpath:org/quartz/impl/jdbcjobstore/tables_h2.sql",
                StandardCharsets.UTF_8, false);
        return root;
    }

    /**
     * Rewrites one key of a copied settings file in place; Properties.store drops the file's
     * comments and key order. It writes under root, so setUp must have run.
     */
    public static void setProperty(String fileName, String key, String value) throws Exception {
        File file = new File(root, "conf/" + fileName);
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        properties.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }

    public static File tableDir(String table) {
        return new File(root, "warehouse/incr.db/" + table);
    }

    /**
     * Writes rows {id, name, amount, gxsj} as the ORC file &lt;time&gt;.orc of the table.
     */
    public static void writeOrc(String table, long time, Object[][] rows) throws Exception {
        File dir = tableDir(table);
        dir.mkdirs();
        Writer writer = OrcFile.createWriter(new Path(new File(dir, time + ".orc").getPath()),
                OrcFile.writerOptions(new Configuration()).setSchema(SCHEMA));
        VectorizedRowBatch batch = SCHEMA.createRowBatch();
        for (Object[] row : rows) {
            // batch.size++ gives the index of the new row before counting it. All rows go into one
            // default batch of 1024, so callers pass fewer rows than that.
            int r = batch.size++;
            ((BytesColumnVector) batch.cols[0]).setVal(r, ((String) row[0]).getBytes());
            // A null name marks the column as having nulls and flags this row. The other columns
            // have no null handling, so their values must be given.
            if (row[1] == null) {
                batch.cols[1].noNulls = false;
                batch.cols[1].isNull[r] = true;
            } else {
                ((BytesColumnVector) batch.cols[1]).setVal(r, ((String) row[1]).getBytes());
            }
            ((LongColumnVector) batch.cols[2]).vector[r] = (Integer) row[2];
            ((TimestampColumnVector) batch.cols[3]).set(r, Timestamp.valueOf((String) row[3]));
        }
        writer.addRowBatch(batch);
        writer.close();
    }

    /**
     * The rows of an ORC file as "id,name,amount,gxsj".
     */
    public static List<String> readOrc(File file) throws Exception {
        List<String> rows = new ArrayList<>();
        // The batch is refilled on each nextBatch call. Every column is printed with
        // stringifyValue, and values are joined by commas with none after the last.
        Reader reader = OrcFile.createReader(new Path(file.getPath()), OrcFile.readerOptions(new Configuration()));
        VectorizedRowBatch batch = reader.getSchema().createRowBatch();
        try (RecordReader records = reader.rows()) {
            while (records.nextBatch(batch)) {
                for (int r = 0; r < batch.size; r++) {
                    StringBuilder row = new StringBuilder();
                    for (int c = 0; c < batch.cols.length; c++) {
                        batch.cols[c].stringifyValue(row, r);
                        row.append(c < batch.cols.length - 1 ? "," : "");
                    }
                    rows.add(row.toString());
                }
            }
        }
        return rows;
    }

    /**
     * The table's data files (hidden checksum files left out), by name.
     */
    public static File[] dataFiles(String table) {
        // Local file system writes leave hidden .crc checksum files beside each ORC file, and the
        // filter drops every name starting with a dot. Sorting by name puts files named by
        // equal-length millisecond times in time order.
        File[] files = tableDir(table).listFiles(f -> !f.getName().startsWith("."));
        java.util.Arrays.sort(files);
        return files;
    }

    /**
     * The first column of each row of a query on the test database.
     */
    public static List<String> query(String sql) throws Exception {
        List<String> values = new ArrayList<>();
        // Each call opens and closes its own connection, so it sees whatever the code under test
        // has committed.
        try (Connection conn = DriverManager.getConnection(url, "incr", "incr");
             Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }
}
