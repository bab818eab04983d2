/*
 * Runs one incremental update for a single Hive table as a MapReduce job that reads ORC input,
 * groups rows by a record id and writes ORC output to a temporary directory beside the table.
 * process() reads settings from PropertiesUtil, builds the Configuration in confInit() and inserts
 * a log row. Only when CheckIncrFile reports incremental data does it call jobInit() and then
 * jobRun(); with no data, the row is inserted already marked "1" and no job runs. jobRun() copies
 * the job counters into the same log object, advances the table's incremental window and deletes
 * the processed input on success, and rewrites the log row on every path. The table name and
 * Configuration are static, so main() or process(String) must set both before process() runs.
 */
package com.draridex.yn.incrupdate.mr;

import com.draridex.yn.incrupdate.DrivableDriver;
import com.draridex.yn.incrupdate.check.CheckIncrFile;
import com.draridex.yn.incrupdate.hdfs.HdfsApi;
import com.draridex.yn.incrupdate.hive.HiveUtil;
import com.draridex.yn.incrupdate.incr.dao.HiveIncrUpdatePzxxDao;
import com.draridex.yn.incrupdate.incr.model.HiveIncrUpdatePzxx;
import com.draridex.yn.incrupdate.logs.dao.HiveIncrUpdateLogDao;
import com.draridex.yn.incrupdate.logs.model.HiveIncrUpdateLog;
import com.draridex.yn.incrupdate.mr.output.OrcFileOutput;
import com.draridex.yn.incrupdate.prop.PropertiesUtil;
import com.draridex.yn.incrupdate.security.SecurityUtil;
import com.draridex.yn.incrupdate.uuid.UUIDUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.util.GenericOptionsParser;
import org.apache.orc.mapred.OrcStruct;
import org.apache.orc.mapreduce.OrcInputFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DriverHiveIncrUpdate implements DrivableDriver {

    private Logger logger = LoggerFactory.getLogger(DriverHiveIncrUpdate.class);
    private Properties properties;

    /**
     * Static so that main and process(String) can set it before creating the instance whose
     * confInit() extends it; each of those entry points replaces it with a new object.
     */
    public static Configuration conf;
    /**
     * Because it is static, every driver instance in the same JVM sees the last table name that
     * was set.
     */
    private static String tableName;
    private HdfsApi hdfsApi;
    private String tablePath;
    private String inputPaths;
    /**
     * These keys are filled at the start of process(), so confInit() and jobInit() depend on
     * process() running first.
     */
    private String ORC_REDUCE_SCHEMA_KEY;
    private String JOB_QUEUE_NAME_KEY;
    private String ORC_JOB_NAME_PREFIX;
    private String TABLE_FIELD_DATATYPE_SPLIT;
    private String TABLE_FIELD_DATA_FORMAT;
    private String ORC_MAPREDUCE_OUTPUT_TMP_SUFFIX;

    private HiveIncrUpdateLog hiveIncrUpdateLog;
    private String result;

    private HiveIncrUpdateLogDao hiveIncrUpdateLogDao;
    //任务状态 2:运行中 0:失败 1:成功
    private String TASK_RUNNABLE_STATUS = "2";
    private String TASK_FAILED_STATUS = "0";
    private String TASK_SUCCESS_STATUS = "1";

    /**
     * Milliseconds captured in confInit(). It serves as the ORC file name prefix and, after a
     * successful job, as the new end of the incremental window written by updateIncrDate.
     */
    private long zlcq_jssj;

    /**
     * Left at 0 and only used as the fallback in getInt("reduces.num", ...); confInit() sets that
     * key first.
     */
    private int reduceNum;


    /**
     * 作业入口方法
     * @param args    参数 为 表名
     * @throws Exception
     */
    public static void main(String[] args) throws Exception{
        conf = new Configuration();
        String[] otherArgs = new GenericOptionsParser(conf, args).getRemainingArgs();
        // Counts only the arguments left after Hadoop generic options are stripped, e.g. "-D k=v
        // mytable" leaves ["mytable"], which passes.
        if(otherArgs.length < 1) {
            throw new RuntimeException("参数必须大于1");
        }
        //表名
        tableName = otherArgs[0];


        // The new instance reads the static conf and tableName assigned just above.
        DriverHiveIncrUpdate incrUpdate = new DriverHiveIncrUpdate();
        incrUpdate.process();
    }

    /**
     * 作业程序入口方法
     * @throws Exception
     */
    public void process(String tableName) throws Exception {
        // Replaces the shared Configuration and table name, then delegates to a fresh instance, so
        // the object this is called on keeps none of the run state.
        conf = new Configuration();
        DriverHiveIncrUpdate.tableName = tableName;
        DriverHiveIncrUpdate incrUpdate = new DriverHiveIncrUpdate();
        incrUpdate.process();
    }

    @Override
    public void process() throws Exception {

        // Loaded before confInit() because it reads the queue name, id field and time field from
        // these properties.
        this.properties = PropertiesUtil.getProperties();

        this.ORC_REDUCE_SCHEMA_KEY = "orc.mapred.output.schema";
        this.JOB_QUEUE_NAME_KEY = properties.getProperty("job.queue.name.key");
        this.ORC_JOB_NAME_PREFIX = properties.getProperty("orc.job.name.prefix");
        this.ORC_MAPREDUCE_OUTPUT_TMP_SUFFIX = properties.getProperty("orc.mapreduce.output.tmp.suffix");
        this.TABLE_FIELD_DATATYPE_SPLIT = properties.getProperty("table.field.datatype.split");
        this.TABLE_FIELD_DATA_FORMAT = properties.getProperty("table.field.data.format");

        // confInit() modifies and returns the static Configuration, so this local refers to that
        // same object.
        Configuration conf = confInit();


        // 添加task运行反馈  日志表
        hiveIncrUpdateLog = new HiveIncrUpdateLog();
        hiveIncrUpdateLogDao = new HiveIncrUpdateLogDao();

        // This id stays on the object that jobRun() later passes to update, tying the insert and
        // update to one run.
        hiveIncrUpdateLog.setSystemid(UUIDUtil.getUUIdBy32());
        hiveIncrUpdateLog.setJobname(ORC_JOB_NAME_PREFIX + tableName);
        hiveIncrUpdateLog.setTableName(tableName);
        hiveIncrUpdateLog.setTaskname(tableName);
        result = TASK_RUNNABLE_STATUS;


        /** 更新任务标志*/
        boolean isIncrData = false;
        // The check runs before the insert, so a run with no data is recorded as success at insert
        // time and never updated afterwards.
        if (CheckIncrFile.isIncr(conf, tableName)){
            isIncrData = true;
        }else {
            //无增量数据  任务成功
            result = TASK_SUCCESS_STATUS;
        }
        hiveIncrUpdateLog.setResult(result);
        // The insert outcome is only printed; a failed insert does not stop the job.
        boolean addSuccess = hiveIncrUpdateLogDao.add(hiveIncrUpdateLog);
        System.out.println("插入日志表："+(addSuccess?"成功":"失败"));

        /**   不是增量数据不进行job*/
        if (isIncrData) {
            Job job = jobInit(conf);
            jobRun(job);
        }else{
            System.out.println(tableName+"无增量数据");
        }
    }

    /**
     * 初始化作业配置：加载集群配置、安全验证，设置输出目录、队列、主键、字段类型及分区数
     * @return
     * @throws Exception
     *
     */
    @Override
    public Configuration confInit() throws Exception {

        // Built from the static conf before the site files and security settings below are
        // applied.
        this.hdfsApi = new HdfsApi(conf);



        //加载 mapred-site.xml 与 yarn-site.xml
        conf.addResource(new Path(PropertiesUtil.CONFIG_PATH+MAPRED_SITE));
        conf.addResource(new Path(PropertiesUtil.CONFIG_PATH+YARN_SITE));

        //-----------------------------------------安全验证-----------------------------------------
        SecurityUtil.security(conf);

        // 本次增量抽取结束时间，同时作为orc文件名前缀
        this.zlcq_jssj = System.currentTimeMillis();
        // The same value is stored in the field and in conf, so the file prefix and the recorded
        // window end match exactly.
        conf.setLong("orc.file.name.prefix", this.zlcq_jssj);
        // 保存表的路径
        this.tablePath = HiveUtil.getTablePath(tableName);
        // Configuration.set does not accept a null value, so a missing table path is stored as an
        // empty string.
        conf.set("orc.mapreduce.output.directory", tablePath == null ? "" : tablePath);
        conf.set("table.field.data.format", TABLE_FIELD_DATA_FORMAT);
        //设置运行 MR 队列
        conf.setStrings(JOB_QUEUE_NAME_KEY, new String[]{properties.getProperty("job.queue.name")});


        // 待校验去重关键字
        conf.setStrings(MapperHiveIncrUpdate.TABLE_ID_KEY,  new String[]{ properties.getProperty("table.id.field") });
        // 保存时间字段
        conf.setStrings("table.gxsj",  new String[]{ properties.getProperty("table.gxsj.field") });
        // 获取orc字段类型
        conf.set(ORC_REDUCE_SCHEMA_KEY, HiveUtil.getFieldsAndDatatypeByOrc(tableName));
        conf.set("table.field.datatype.split", TABLE_FIELD_DATATYPE_SPLIT);
        conf.setInt("reduces.num", CheckIncrFile.getPartitionNum(tableName));
        return conf;
    }


    /**
     * 初始化job
     * @param conf
     * @return
     * @throws Exception
     */
    @Override
    public  Job jobInit(Configuration conf) throws Exception {



        // Job.getInstance copies the configuration, so later changes to conf do not reach the job;
        // job-specific settings below go through job.
        Job job = Job.getInstance(conf);
        job.setJobName(ORC_JOB_NAME_PREFIX+tableName);
        job.setJarByClass(DriverHiveIncrUpdate.class);

        //  设置mapper&reducer
        job.setMapperClass(MapperHiveIncrUpdate.class);
        job.setReducerClass(ReduceHiveIncrUpdate.class);

        //  设置输入输出格式
        job.setMapOutputKeyClass(Text.class);
        job.setMapOutputValueClass(Text.class);

        job.setOutputKeyClass(NullWritable.class);
        job.setOutputValueClass(OrcStruct.class);
        job.setInputFormatClass(OrcInputFormat.class);


        //----------------------------------------- 2.1 待处理目录-----------------------------------------
        // 获取输入目录
        inputPaths = HiveUtil.getHdfsFileInputPaths(conf, tableName);
        FileInputFormat.addInputPaths(job, inputPaths);

        //----------------------------------------- 2.2 结果目录-----------------------------------------
        String outputPath = tablePath + ORC_MAPREDUCE_OUTPUT_TMP_SUFFIX;
        hdfsApi.loadFileSystem();
        if (hdfsApi.exist(outputPath)){
            hdfsApi.delete(outputPath);
        }

        // 特定输出目录 输出格式
        job.setOutputFormatClass(OrcFileOutput.class);
        OrcFileOutput.setOutputPath(job, new Path(outputPath));

        // 设置 reduce 任务数量
        job.setNumReduceTasks(conf.getInt("reduces.num", reduceNum));

        //排除java.lang.ClassNotFoundException
        String mrDependenciesJarsPath = properties.getProperty("mr.dependencies.jars.path");
        // Adds a trailing separator when missing, e.g. "/libs" becomes "/libs/", while "/libs/" is
        // left as is.
        String lastCharStr = mrDependenciesJarsPath.substring(mrDependenciesJarsPath.
                length()-1,mrDependenciesJarsPath.length());
        // With jars "a.jar:b.jar" and path "/libs", the loop below adds /libs/a.jar and
        // /libs/b.jar to the task classpath.
        String[] mrDependenciesJars = properties.getProperty("mr.dependencies.jars").split(":");
        if (!lastCharStr.equals("/") && !lastCharStr.equals("\\")  ) {
            mrDependenciesJarsPath +="/";
        }
        for (String jarName:mrDependenciesJars) {
            job.addFileToClassPath(new Path(mrDependenciesJarsPath+jarName));
        }
        return job;
    }

    @Override
    public boolean jobRun(Job job) throws Exception {

        boolean flag = false;

        try  {
            // Blocks until the job ends, printing progress, and returns whether it succeeded.
            flag = job.waitForCompletion(true);

            System.out.println("------------------------------------------");
            System.out.println("任务名称："+job.getJobName());
            System.out.println("任务编号："+job.getJobID().toString());
            System.out.println("任务类型：hive incr data ");
            System.out.println("任务成功："+(job.isSuccessful()?"是":"否"));
            // The mapper shown increments only SOURCE and LINESKIP; all five are read from the
            // same enum.
            long SOURCE = job.getCounters().findCounter(MapperHiveIncrUpdate.Counter.SOURCE).getValue();
            long SUCCESS = job.getCounters().findCounter(MapperHiveIncrUpdate.Counter.SUCCESS).getValue();
            long LINESKIP = job.getCounters().findCounter(MapperHiveIncrUpdate.Counter.LINESKIP).getValue();
            long REPETITION = job.getCounters().findCounter(MapperHiveIncrUpdate.Counter.REPETITION).getValue();
            long DISTINC = job.getCounters().findCounter(MapperHiveIncrUpdate.Counter.DISTINC).getValue();
            System.out.println("源数据行数："+SOURCE);
            System.out.println("跳过行数："+LINESKIP);
            System.out.println("重复行数："+REPETITION);
            System.out.println("去重行数："+DISTINC);
            System.out.println("成功写入数据："+SUCCESS);
            // Recorded whatever the outcome, whereas the other counts are stored only on success.
            hiveIncrUpdateLog.setSourceRows(SOURCE);

            // 判断任务执行结果
            if (job.isSuccessful()) {

                //任务成功后更新增量时间至配置表
                updateIncrDate(tableName, zlcq_jssj);

                //记录日志
                hiveIncrUpdateLog.setFailedRows(LINESKIP);
                hiveIncrUpdateLog.setSuccessRows(SUCCESS);
                hiveIncrUpdateLog.setDistinctRows(DISTINC);
                hiveIncrUpdateLog.setRepeatedRows(REPETITION);
                result = TASK_SUCCESS_STATUS;

                // 删除增量待处理数据
                hdfsApi.deletes(inputPaths);
                hdfsApi.close();
            } else {
                //任务失败后 不更新增量时间
                result = TASK_FAILED_STATUS;

                //记录日志
                hiveIncrUpdateLog.setErrorInfo(job.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
            result = TASK_FAILED_STATUS;
            //记录日志
            hiveIncrUpdateLog.setErrorInfo(e.getMessage());
        }finally {

            //更新日志
            hiveIncrUpdateLog.setResult(result);
            hiveIncrUpdateLog.setLastupdatedTime(new Date());
            // Replaces the prefix-plus-table job name set in process() with the cluster job id,
            // when one exists.
            if(job != null && job.getJobID()!=null) {
                hiveIncrUpdateLog.setJobname(job.getJobID().toString());
            }

            // Always runs, so the row inserted in process() ends with result 0 or 1 whenever
            // jobRun() is reached.
            boolean updateSuccess = hiveIncrUpdateLogDao.update(hiveIncrUpdateLog);
            System.out.println("更新日志表："+(updateSuccess?"成功":"失败"));
        }

        // This is the job's own outcome, so it can be true even when the logged result is failed
        // because a later step threw.
        return flag;
    }



    /**
     * 更新最新表信息
     * @param name
     * @param maxCDateTimestamp
     */
    private void updateIncrDate(String name, long maxCDateTimestamp){
        // 更新本次最新时间
        HiveIncrUpdatePzxxDao pzxxDao = new HiveIncrUpdatePzxxDao();

        // Shifts the window forward: the stored end becomes the new start and the time captured in
        // confInit() becomes the new end. If findByTableName returns null, the next line throws
        // NullPointerException, which jobRun() records as a failure.
        HiveIncrUpdatePzxx pzxx = pzxxDao.findByTableName(name);
        long zlcq_kssj = pzxx.getZlcq_jssj().getTime();
        pzxx.setZlcq_kssj(new Timestamp(zlcq_kssj));
        pzxx.setZlcq_jssj(new Timestamp(maxCDateTimestamp));

        pzxxDao.update(pzxx);
    }


}
