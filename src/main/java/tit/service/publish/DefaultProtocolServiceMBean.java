/*
 * Management interface for DefaultProtocolService; it adds nothing beyond ServiceBaseMBean.
 */
package tit.service.publish;

import tit.base.ServiceBaseMBean;

public interface DefaultProtocolServiceMBean extends ServiceBaseMBean
{
}
