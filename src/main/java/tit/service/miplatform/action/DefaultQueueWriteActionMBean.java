package tit.service.miplatform.action;

import tit.base.ServiceBaseMBean;

/**
 * DefaultQueueWriteAction MBean
 */
public interface DefaultQueueWriteActionMBean extends ServiceBaseMBean {

}
