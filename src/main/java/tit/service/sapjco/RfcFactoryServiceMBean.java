package tit.service.sapjco;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

/** 
 * RFC Factory MBean. <br>
 */
public interface RfcFactoryServiceMBean extends ServiceBaseMBean {
	/** RFC 클래스를 설정한다. */
	public void setRfcClassName(String className);
	/** RFC 클래스를 가져온다. */
	public String getRfcClassName();
	/** SAP Connection Service ServiceName 설정. */
	public void setJcoConnectionServiceName(ServiceName service);
	/** SAP Connection Service ServiceName 값을 구한다. */
	public ServiceName getJcoConnectionServiceName();
}
