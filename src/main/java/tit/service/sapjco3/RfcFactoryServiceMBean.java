package tit.service.sapjco3;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

/**
 * Management view of the RFC class name and the connection factory service name, both read in
 * startService.
 */
public interface RfcFactoryServiceMBean extends ServiceBaseMBean
{ 
    
	  /**
     * rfc Class 명 설정
     */
	public void setRfcClassName(String pRfcClassName);

    /**
     * rfc Class 명 조회
     */
    public  String getRfcClassName();
         
	/**
	 * sap rfc connection 을 생성하는 Factory Service 명
	 */
	public void setJcoConnectionServiceName(ServiceName pJCoConnectionPoolName);

	/**
	 * sap rfc connection 을 생성하는 Factory Service 명
	 */
	public ServiceName getJcoConnectionServiceName();

}
