/*
 * Management interface adding setters for category service names, a default priority and a
 * Properties table of priorities to ServiceBaseMBean.
 */
package tit.service.core.logger;

import java.util.Properties;

import tit.base.ServiceBaseMBean;

public interface LogServiceMBean extends ServiceBaseMBean
{
   void setCategoryServiceNames(String[] names);

   void setDefaultPriority(int priority);

   void setPriorities(Properties priorities);
}
