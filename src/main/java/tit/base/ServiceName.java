package tit.base;

import java.io.Serializable;

/**
 * <pre>
 * 서비스 이름. "매니저명#서비스명" 또는 매니저명 없이 "서비스명" 으로 지정한다.
 * 매니저명이 없으면 로드된 모든 매니저에서 찾는다.
 * </pre>
 */
public class ServiceName implements Serializable
{
   private final String mManagerName;

   private final String mServiceName;

   public ServiceName(String name)
   {
      int index = name.indexOf('#');
      mManagerName = index < 0 ? null : name.substring(0, index);
      mServiceName = name.substring(index + 1);
   }

   public String getManagerName()
   {
      return mManagerName;
   }

   public String getServiceName()
   {
      return mServiceName;
   }

   /**
    * 같은 이름의 ServiceName 이나, 같은 문자열 표현을 가진 String 과 같다.
    */
   public boolean equals(Object obj)
   {
      return obj instanceof ServiceName || obj instanceof String ? toString().equals(obj.toString()) : false;
   }

   public int hashCode()
   {
      return toString().hashCode();
   }

   public String toString()
   {
      return mManagerName == null ? mServiceName : mManagerName + '#' + mServiceName;
   }
}
