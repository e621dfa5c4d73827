/*
 * Management interface for DefaultQueueWriteAction that adds nothing to ServiceBaseMBean.
 */
package tit.service.xplatform.action;

import tit.base.ServiceBaseMBean;

public interface DefaultQueueWriteActionMBean extends ServiceBaseMBean {
}
