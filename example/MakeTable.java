import java.io.File;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.ql.exec.vector.BytesColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.LongColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.TimestampColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.VectorizedRowBatch;
import org.apache.orc.OrcFile;
import org.apache.orc.TypeDescription;
import org.apache.orc.Writer;

import com.draridex.yn.incrupdate.hive.HiveJdbcUtil;
import com.draridex.yn.incrupdate.incr.dao.HiveIncrUpdatePzxxDao;
import com.draridex.yn.incrupdate.incr.model.HiveIncrUpdatePzxx;

/**
 * Example: puts a table in place for the incremental update (see the README). In the warehouse of
 * hive-jdbc.properties it writes table &lt;name&gt; (default "orders") as a base ORC file named two
 * hours ago and a newer ORC file named one hour ago that repeats ids 2 and 3, and adds the table's
 * config row whose window ends at the base file's time (not with a second argument "files", which
 * leaves the row to InitIncrPzxx).
 * Run: java -cp "target/classes:target/lib/*" example/MakeTable.java [name [files]]
 */
public class MakeTable {

    static final TypeDescription SCHEMA = TypeDescription.fromString("struct<id:string,name:string,amount:int,gxsj:timestamp>");

    public static void main(String[] args) throws Exception {
        String table = args.length > 0 ? args[0] : "orders";
        File dir = new File(HiveJdbcUtil.storageDirectory, HiveJdbcUtil.dbName + ".db/" + table);
        dir.mkdirs();
        long base = System.currentTimeMillis() - 2 * 3600_000L;
        write(new File(dir, base + ".orc"), new Object[][]{
                {"1", "apple", 10, "2024-01-01 10:00:00"},
                {"2", "pear", 20, "2024-01-01 10:00:00"},
                {"3", "plum", 30, "2024-01-01 10:00:00"}});
        // id 2 is newer here, id 3 older than in the base file
        write(new File(dir, (base + 3600_000L) + ".orc"), new Object[][]{
                {"2", "pear", 25, "2024-01-02 10:00:00"},
                {"3", "plum", 31, "2023-12-31 10:00:00"},
                {"4", "fig", 40, "2024-01-02 10:00:00"}});
        if (args.length > 1 && args[1].equals("files")) {
            System.out.println("table " + dir + " is in place");
            return;
        }

        HiveIncrUpdatePzxx pzxx = new HiveIncrUpdatePzxx();
        pzxx.setSystemid("");
        pzxx.setBatchid("1");
        pzxx.setDbname(HiveJdbcUtil.dbName);
        pzxx.setTablename(table);
        pzxx.setZlcq_pl("0 0 1 * * ?");
        pzxx.setZlcq_jssj(new Date(base));
        System.out.println("table " + dir + (new HiveIncrUpdatePzxxDao().add(pzxx) ? " and its config row are in place" : ": config row not added"));
    }

    static void write(File file, Object[][] rows) throws Exception {
        Writer writer = OrcFile.createWriter(new Path(file.getAbsolutePath()),
                OrcFile.writerOptions(new Configuration()).setSchema(SCHEMA));
        VectorizedRowBatch batch = SCHEMA.createRowBatch();
        for (Object[] row : rows) {
            int r = batch.size++;
            ((BytesColumnVector) batch.cols[0]).setVal(r, ((String) row[0]).getBytes());
            ((BytesColumnVector) batch.cols[1]).setVal(r, ((String) row[1]).getBytes());
            ((LongColumnVector) batch.cols[2]).vector[r] = (Integer) row[2];
            ((TimestampColumnVector) batch.cols[3]).set(r, Timestamp.valueOf((String) row[3]));
        }
        writer.addRowBatch(batch);
        writer.close();
    }
}
