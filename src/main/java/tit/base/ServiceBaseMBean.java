package tit.base;

/**
 * 서비스 정의 파일로 관리되는 모든 서비스의 공통 속성.
 */
public interface ServiceBaseMBean
{
   String getServiceName();

   int getState();

   ServiceName getSystemMessageRecordFactoryServiceName();

   void setSystemMessageRecordFactoryServiceName(ServiceName name);
}
