/*
 * Accepts each record handed to write and discards it without producing any output.
 */
package tit.service.writer;

import tit.base.ServiceBase;

public class CallbackWriterService extends ServiceBase
	implements RecordWriter, CallbackWriterServiceMBean {

	public void write(Record aRecord) throws RecordWriteException {
		// do nothing
	}
}
