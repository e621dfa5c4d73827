/*
 * Management interface for the console writer; Output takes one of the two constant names below,
 * which select standard output or standard error.
 */
package tit.service.writer;

import tit.base.ServiceBaseMBean;

public interface ConsoleWriterServiceMBean extends ServiceBaseMBean {

    String OUTPUT_STDOUT = "STDOUT";
    String OUTPUT_STDERR = "STDERR";

    void setOutput(String anOutput);

    String getOutput();
}
