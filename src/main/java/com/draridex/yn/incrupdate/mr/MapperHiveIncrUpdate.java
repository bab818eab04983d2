/*
 * Turns each ORC row into a shuffle pair: the key is the value of the column named by table.id,
 * and the value is every column value in schema order joined by tabs. Rows without an id value are
 * counted under LINESKIP and dropped; written rows are counted under SOURCE. setup() reads
 * table.id before any map() call.
 */
package com.draridex.yn.incrupdate.mr;

import java.io.IOException;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.orc.TypeDescription;
import org.apache.orc.mapred.OrcStruct;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapperHiveIncrUpdate extends
        Mapper<NullWritable, OrcStruct,  Text, Text> {
    private Logger logger = LoggerFactory.getLogger(MapperHiveIncrUpdate.class);

    /**
     * The driver reads all five counters by these names after the job.
     */
    public static enum Counter {
        SOURCE,LINESKIP,REPETITION,DISTINC,SUCCESS,
    }


    /**
     * Stays null when table.id is not set; then no field name matches, and every row is skipped.
     */
    private String tableId = null;
    public static final String TABLE_ID_KEY = "table.id";


    @Override
    protected void setup(Context context) throws IOException,
            InterruptedException {

        Configuration conf = context.getConfiguration();
        this.tableId = conf.get(TABLE_ID_KEY);
        System.out.println("tableId :" + tableId);
    }


    @Override
    public void map(NullWritable key,
                    OrcStruct value,
                    Context context) throws IOException,
            InterruptedException {

        TypeDescription typeDescription = value.getSchema();
        List<String> fieldNames = typeDescription.getFieldNames();

        // 检验结构
        Text systemid = null;
        StringBuilder bf = new StringBuilder();
        for (String fieldName : fieldNames){

            if (fieldName.equals(tableId)){
                // The cast requires the id column to hold strings; any other ORC type throws
                // ClassCastException.
                systemid = (Text) value.getFieldValue(fieldName);
            }
            WritableComparable fieldValue = value.getFieldValue(fieldName);

            //  处理空字段
            if (fieldValue == null || fieldValue.toString().isEmpty()){
                logger.warn("fieldName [{}] value is null", fieldName);
                // Empty or null values become a single space, so column positions stay aligned,
                // e.g. "a", null, "c" gives "a\t \tc\t" with a trailing tab.
                bf.append(" ").append("\t");
            }else{
                bf.append(fieldValue.toString()).append("\t");
            }

        }

        // data length less than 1
        if (bf.length() < 1){
            logger.warn("data length less than 1 !!!!!!!!!!!");
            // 计数器处理
            context.getCounter(Counter.LINESKIP).increment(1);
            return;
        }

        // 处理空ID
        if (systemid == null){
            logger.warn("systemid is null !!!!!!!!!!!!!!!!!");
            context.getCounter(Counter.LINESKIP).increment(1);
            return;
        }


        Text fieldValues = new Text(bf.toString());
        context.getCounter(Counter.SOURCE).increment(1);
        context.write(systemid, fieldValues);

    }
}
