/*
 * Management interface for a log category: joins LogCategory with the writer's category MBean and
 * adds setters for its name, priority range and labels.
 */
package tit.service.core.logger;

import java.util.Properties;

import tit.service.writer.SimpleCategoryServiceMBean;

public abstract interface SimpleLogCategoryServiceMBean
  extends LogCategory, SimpleCategoryServiceMBean
{
  public abstract void setCategoryName(String categoryName);

  public abstract void setPriorityRange(String priorityRange)
    throws IllegalArgumentException;

  public abstract void setLabels(Properties labels)
    throws IllegalArgumentException;
}
