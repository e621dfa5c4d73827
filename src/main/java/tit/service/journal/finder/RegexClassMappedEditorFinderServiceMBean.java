/*
 * Management interface that sets and reads a parent editor finder service name and a SortedMap of
 * editor mappings. The map's key and value types are not declared.
 */
package tit.service.journal.finder;

import java.util.SortedMap;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

public interface RegexClassMappedEditorFinderServiceMBean extends ServiceBaseMBean {
  public void setParentEditorfinderServiceName(ServiceName servicename);
  public ServiceName getParentEditorfinderServiceName();

  public void setEditorMapping(SortedMap _mapping);
  public SortedMap getEditorMapping();
}
