/*
 * One piece of a file name that renders itself as text, optionally using a record and a context.
 */
package tit.service.writer;

import tit.service.core.ctx.Context;

public interface FileNameElement {

    String toString(Record aReocrd);
    String toString(Record aReocrd, boolean isOutputkey, Context aContext);
}
