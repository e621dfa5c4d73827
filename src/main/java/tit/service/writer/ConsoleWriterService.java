/*
 * Prints each record's text as one line to standard output or standard error, chosen by the Output
 * property. The stream is picked in startService, so a change to Output takes effect only at the
 * next start, and write has no stream before start or after stop.
 */
package tit.service.writer;

import java.io.PrintStream;

import tit.base.ServiceBase;

public class ConsoleWriterService extends ServiceBase
    implements ConsoleWriterServiceMBean, RecordWriter {

    private String mOutputKind = OUTPUT_STDOUT;
    private PrintStream mOutputStream;

    public void setOutput(String anOutputKind) {
        // Only the two MBean constants are accepted; any other value, including null, throws and
        // keeps the current choice.
        if (!OUTPUT_STDOUT.equals(anOutputKind) &&
            !OUTPUT_STDERR.equals(anOutputKind))
            throw new IllegalArgumentException(anOutputKind);
        mOutputKind = anOutputKind;
    }

    public String getOutput() {
        return mOutputKind;
    }

    public void startService()  {
        if (mOutputKind.equals(OUTPUT_STDERR))
            mOutputStream = System.err;
        else
            mOutputStream = System.out;
    }
    
    public void stopService()  {
        mOutputStream = null;
    }

    public void write(Record aRecord) {
        mOutputStream.println(aRecord.toString());
    }

}
