/*
 * Management interface for the discarding writer service; it adds nothing beyond the base service
 * operations.
 */
package tit.service.writer;

import tit.base.ServiceBaseMBean;

public interface CallbackWriterServiceMBean extends ServiceBaseMBean {

}
