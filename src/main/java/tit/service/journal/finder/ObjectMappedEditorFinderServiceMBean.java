/*
 * Management interface that takes a parent editor finder service name and a Properties set of
 * editor entries.
 */
package tit.service.journal.finder;

import java.util.Properties;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

public interface ObjectMappedEditorFinderServiceMBean extends ServiceBaseMBean {
  public void setParentEditorfinderServiceName(ServiceName servicename);
  public void setEditorProperties(Properties _prop);
}
