/*
 * Extends ORC's new-API output format in two places. Task work files get a configured prefix in
 * front of the standard part name. Job commit is extended to move the committed .orc files into
 * the table folder. The committer is created once per format instance and shared by
 * getDefaultWorkFile and the framework, so the work path and the committing object belong to the
 * same committer.
 */
package com.draridex.yn.incrupdate.mr.output;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.JobContext;
import org.apache.hadoop.mapreduce.OutputCommitter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.output.FileOutputCommitter;
import org.apache.orc.mapred.OrcStruct;
import org.apache.orc.mapreduce.OrcOutputFormat;

/**
 * ORC output whose files are named &lt;orc.file.name.prefix&gt;.part-r-NNNNN.orc and, when the job
 * commits, move from the temporary output path into orc.mapreduce.output.directory (the table's
 * own folder). The temporary output path is removed afterwards.
 */
public class OrcFileOutput extends OrcOutputFormat<OrcStruct> {

    public static final String OUTPUT_DIRECTORY = "orc.mapreduce.output.directory";
    public static final String FILE_NAME_PREFIX = "orc.file.name.prefix";

    /**
     * The committer is created on first request and reused afterwards. The synchronized getter
     * keeps two callers from building two committers.
     */
    private FileOutputCommitter committer;

    @Override
    public Path getDefaultWorkFile(TaskAttemptContext context, String extension) throws IOException {
        String prefix = context.getConfiguration().get(FILE_NAME_PREFIX);
        FileOutputCommitter fileCommitter = (FileOutputCommitter) getOutputCommitter(context);
        // OrcOutputFormat asks for the ".orc" extension, so getUniqueFile gives part-r-00003.orc
        // for reducer 3. With prefix 1700000000000, that reducer's file is
        // 1700000000000.part-r-00003.orc.
        return new Path(fileCommitter.getWorkPath(), prefix + "." + getUniqueFile(context, "part", extension));
    }

    @Override
    public synchronized OutputCommitter getOutputCommitter(TaskAttemptContext context) throws IOException {
        if (committer == null) {
            committer = new FileOutputCommitter(OrcOutputFormat.getOutputPath(context), context) {
                @Override
                public void commitJob(JobContext jobContext) throws IOException {
                    // The parent commit first promotes every task's output into the output path.
                    // Only after that are the files there complete and ready to move.
                    super.commitJob(jobContext);
                    moveToTableDirectory(jobContext.getConfiguration(), OrcOutputFormat.getOutputPath(jobContext));
                }
            };
        }
        return committer;
    }

    private static void moveToTableDirectory(Configuration conf, Path outputPath) throws IOException {
        FileSystem fs = outputPath.getFileSystem(conf);
        Path tableDir = new Path(conf.get(OUTPUT_DIRECTORY));
        // Only .orc files are moved. Marker and checksum files, such as _SUCCESS, stay behind and
        // are removed together with the folder.
        for (FileStatus status : fs.listStatus(outputPath, path -> path.getName().endsWith(".orc"))) {
            Path target = new Path(tableDir, status.getPath().getName());
            // rename reports failure by returning false rather than throwing, so the result is
            // checked. Files moved before a failure stay in the table folder, and the output path
            // is then not deleted.
            if (!fs.rename(status.getPath(), target)) {
                throw new IOException("failed to move " + status.getPath() + " to " + target);
            }
        }
        fs.delete(outputPath, true);
    }
}
