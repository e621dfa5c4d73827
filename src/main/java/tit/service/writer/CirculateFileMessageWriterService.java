/*
 * Writes each record's text plus a newline to a file. It can reopen a name resolved for each
 * record, or keep one stream that rotates by size across numbered files. startService checks the
 * encoding and path, builds the FileName from file, prefix and postfix, and opens the shared
 * stream when streams stay open. write then uses that stream under the object's lock, and
 * stopService closes it. In shared-stream mode startService must run before write, because fos
 * stays null until then.
 */
package tit.service.writer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import tit.base.ServiceManagerFactory;
import tit.service.core.ctx.Context;

public class CirculateFileMessageWriterService 
    extends OneWriteFileMessageWriterService implements RecordWriter ,
    CirculateFileMessageWriterMBean {

    /**
     * The size is checked before each write, so a file can pass this threshold by up to one
     * record: at 9999990 bytes, a 50-byte record is still written to the same file.
     */
    protected int maxFileSize  = 10000000;
    /**
     * Must be at least 1, because the file index is taken modulo this count.
     */
    protected int maxFileCount = 100;
    /**
     * Index of the file the shared stream writes to: 0 means the base name, and n means name.n.
     */
    protected int currFileCount = 0;
    /**
     * Read when startService opens the shared stream; false truncates the existing file.
     */
    protected boolean isAppend = true;
    private boolean isFirst = false;

    public int getMaxFileCount() {
        return maxFileCount;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileCount(int count) {
        maxFileCount = count;
    }

    public void setMaxFileSize(int size) {
        maxFileSize = size;
    }

    public boolean isAppendMode() {
        return isAppend;
    }

    public void setAppendMode(boolean isAppend) {
        this.isAppend = isAppend;
    }

    /**
     * When streams stay open, the one output file is opened here once; without AppendMode it is
     * truncated.
     */
    public void startService() throws Exception {
        if (encoding != null) {
            // unsupported encodings fall back to the platform default
            try {
                new String().getBytes(encoding);
            } catch (UnsupportedEncodingException e) {
                encoding = null;
            }
        }
        // An empty or missing path stops start-up before any directory or stream is touched.
        if (this.file == null || this.file.length() == 0)
            throw new IllegalArgumentException("file must be specified.");

        File file = new File(this.file);
        // Missing parent directories are created; a parent that cannot be created aborts start-up.
        if ((file.getParentFile() != null) && 
            (!file.getParentFile().exists())) {
            if (!file.getParentFile().mkdirs())
                throw new IllegalArgumentException("file is illegal path." + 
                                                   this.file);
        }
        fileName = new FileName(this.file, filePrefix, filePostfix);
        // A shared stream needs one fixed name, so a name with %key% parts is rejected here; the
        // name is resolved with no record.
        if (!isEveryTimeCloseStream) {
            if (!fileName.isStatic())
                throw new IllegalArgumentException("Dynamic filename!");
            fos = new FileOutputStream(fileName.toString(null), isAppend);
        }
        // The context, when one is named, supplies values for keyed name parts that a record
        // lacks.
        if (contextServiceName != null)
            context = (Context)ServiceManagerFactory.getServiceObject(contextServiceName);
    }

    public void stopService() throws Exception {
        // Nulling the stream after closing means a second stopService call does nothing.
        if (fos != null) {
            fos.close();
            fos = null;
        }
    }
      
    /**
     * In close-each-time mode the name is resolved per record and opened for append, so dynamic
     * names spread records across files. The shared stream, once it holds MaxFileSize bytes, moves
     * on to the next of MaxFileCount files (file.1 up to file.(count-1), then file again), emptied.
     */
    public synchronized void write(Record record) throws RecordWriteException {
        FileOutputStream outputStream = null;;
        try {
            String outFileName = null;
            if (isEveryTimeCloseStream) {
                // Keyed parts are filled from the record; when isOutputKey is false the matched
                // elements are removed from the record, so they are left out of the written line.
                outFileName = fileName.toString(record, isOutputKey, context);
                outputStream = new FileOutputStream(outFileName, true);
            } else {
                // The channel size is the current file length, including any content that was
                // already there when the file was opened for append.
                if (fos.getChannel().size() >= maxFileSize) {
                    fos.close();
                    // With maxFileCount 3, the files cycle through file.1, file.2, file, file.1,
                    // and so on.
                    currFileCount = (currFileCount + 1) % maxFileCount;
                    String name = fileName.toString(null);
                    // Rotated files are opened without append, so a name that is reused starts
                    // empty.
                    fos = new FileOutputStream(currFileCount == 0 ? name : name + "." + currFileCount);
                }
                outputStream = fos;
            }

            if (isFirst) {
                if (!isAppend && outFileName == null)
                    fileName.toString(null);
                isFirst = false;
            }
            // Without an encoding the platform default charset is used; the newline is always
            // encoded in the default charset.
            if (encoding == null)
                outputStream.write(record.toString().getBytes());
            else
                outputStream.write(record.toString().getBytes(encoding));
            outputStream.write("\n".getBytes());

        } catch (IOException ioe) {
            throw new RecordWriteException(ioe);
        } finally { 
            // Only per-record streams are closed here; the shared stream stays open for the next
            // write.
            if (isEveryTimeCloseStream && outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
