/*
 * Reduce step of the incremental update. For each id key it splits every incoming row on the
 * configured separator and parses the update-time column with the configured date pattern, keeping
 * the row with the newest time. setup reads the output schema, separator, date pattern and
 * update-time column name from the job configuration, and fails unless that column is in the
 * schema. The kept row's fields are converted, column by column according to the schema type, into
 * Hadoop writables inside an OrcStruct. The mapper's counters record distinct ids, dropped repeats
 * and written rows.
 */
package com.draridex.yn.incrupdate.mr;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.common.type.HiveDecimal;
import org.apache.hadoop.hive.serde2.io.DateWritable;
import org.apache.hadoop.hive.serde2.io.HiveDecimalWritable;
import org.apache.hadoop.io.BooleanWritable;
import org.apache.hadoop.io.ByteWritable;
import org.apache.hadoop.io.DoubleWritable;
import org.apache.hadoop.io.FloatWritable;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.ShortWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.orc.TypeDescription;
import org.apache.orc.mapred.OrcStruct;
import org.apache.orc.mapred.OrcTimestamp;

/**
 * Keeps one row per id: of the tab-joined rows the mapper sends for an id, the one with the newest
 * update-time field, turned back into an OrcStruct of the output schema.
 */
public class ReduceHiveIncrUpdate extends Reducer<Text, Text, NullWritable, OrcStruct> {

    /**
     * The mapper writes this for a null or empty field.
     */
    private static final String NULL_FIELD = " ";

    private TypeDescription schema;
    private String fieldSplit;
    private SimpleDateFormat dateFormat;
    private int gxsjIndex;

    @Override
    protected void setup(Context context) throws IOException, InterruptedException {
        Configuration conf = context.getConfiguration();
        this.schema = TypeDescription.fromString(conf.get("orc.mapred.output.schema"));
        this.fieldSplit = conf.get("table.field.datatype.split");
        this.dateFormat = new SimpleDateFormat(conf.get("table.field.data.format"));
        // This is the position of the update-time column in the schema's field list. The split
        // fields are indexed by it, so the mapper must emit fields in schema order.
        this.gxsjIndex = schema.getFieldNames().indexOf(conf.get("table.gxsj"));
        if (gxsjIndex < 0) {
            throw new IOException("update time field [" + conf.get("table.gxsj") + "] is not in " + schema);
        }
    }

    @Override
    protected void reduce(Text key, Iterable<Text> values, Context context) throws IOException, InterruptedException {
        String[] newest = null;
        long newestTime = Long.MIN_VALUE;
        long rows = 0;
        for (Text value : values) {
            rows++;
            // fieldSplit is used as a regular expression. The limit -1 keeps trailing empty
            // fields, so a row ending in empty values still has one entry per column.
            String[] fields = value.toString().split(fieldSplit, -1);
            long time = updateTime(fields[gxsjIndex]);
            // Only a strictly later time replaces the kept row, so among equal times the first row
            // the iterator gives wins. For example, times 10:00, 12:00, 12:00 keep the second row.
            // If no time parses, the first row is kept.
            if (newest == null || time > newestTime) {
                newest = fields;
                newestTime = time;
            }
        }
        context.getCounter(MapperHiveIncrUpdate.Counter.DISTINC).increment(1);
        // Each id yields one output row. An id seen three times adds 1 to the distinct counter and
        // 2 to the repeat counter.
        context.getCounter(MapperHiveIncrUpdate.Counter.REPETITION).increment(rows - 1);

        context.write(NullWritable.get(), toStruct(newest));
        context.getCounter(MapperHiveIncrUpdate.Counter.SUCCESS).increment(1);
    }

    /**
     * A null or unreadable update time counts as the oldest.
     */
    private long updateTime(String field) {
        // Long.MIN_VALUE makes such a row lose to any row with a parsed time.
        if (NULL_FIELD.equals(field)) {
            return Long.MIN_VALUE;
        }
        try {
            // DateFormat.parse reads from the start of the text and ignores any trailing
            // characters. Only text that cannot be parsed from its start falls to the catch.
            return dateFormat.parse(field).getTime();
        } catch (ParseException e) {
            return Long.MIN_VALUE;
        }
    }

    private OrcStruct toStruct(String[] fields) throws IOException {
        OrcStruct struct = new OrcStruct(schema);
        List<TypeDescription> types = schema.getChildren();
        for (int i = 0; i < types.size(); i++) {
            String field = fields[i];
            // Only the single-space marker becomes a null column. Any other text, an empty one
            // included, goes through toWritable, where an empty numeric field throws
            // NumberFormatException.
            struct.setFieldValue(i, NULL_FIELD.equals(field) ? null : toWritable(types.get(i), field));
        }
        return struct;
    }

    private WritableComparable toWritable(TypeDescription type, String field) throws IOException {
        // The standard parsers are used, so a malformed number stops the task with
        // NumberFormatException. DATE text must be in the form Date.valueOf accepts, and TIMESTAMP
        // text in the form Timestamp.valueOf accepts.
        switch (type.getCategory()) {
            case BOOLEAN:
                return new BooleanWritable(Boolean.parseBoolean(field));
            case BYTE:
                return new ByteWritable(Byte.parseByte(field));
            case SHORT:
                return new ShortWritable(Short.parseShort(field));
            case INT:
                return new IntWritable(Integer.parseInt(field));
            case LONG:
                return new LongWritable(Long.parseLong(field));
            case FLOAT:
                return new FloatWritable(Float.parseFloat(field));
            case DOUBLE:
                return new DoubleWritable(Double.parseDouble(field));
            case STRING:
            case CHAR:
            case VARCHAR:
                return new Text(field);
            case DATE:
                return new DateWritable(Date.valueOf(field));
            case TIMESTAMP:
                return new OrcTimestamp(field);
            case DECIMAL:
                return new HiveDecimalWritable(HiveDecimal.create(field));
            // Any other category, such as binary or a nested list, map or struct, stops the task
            // with this error.
            default:
                throw new IOException("unsupported field type " + type);
        }
    }
}
