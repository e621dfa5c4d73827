/*
 * Each getter answers with a direct query and keeps no state or cache. The only values it derives
 * are used memory and the two thread counts, which first climb to the top ThreadGroup.
 */
package tit.service.core.ctx;

import java.net.InetAddress;
import java.net.UnknownHostException;

import tit.base.ServiceBase;

/**
 * <pre>
 * 이 JVM 의 ServerInfo: 시스템 속성 (java.*, os.*), Runtime 의 메모리(바이트)와 프로세서 수,
 * 최상위 ThreadGroup 의 활성 쓰레드/쓰레드 그룹 수, 로컬 호스트 이름. 값은 호출할 때마다 읽는다.
 * </pre>
 */
public class DefaultServerInfoService extends ServiceBase implements ServerInfo
{
   public String getJavaVersion()
   {
      return System.getProperty("java.version");
   }

   public String getJavaVendor()
   {
      return System.getProperty("java.vendor");
   }

   public String getJavaVMName()
   {
      return System.getProperty("java.vm.name");
   }

   public String getJavaVMVersion()
   {
      return System.getProperty("java.vm.version");
   }

   public String getJavaVMVendor()
   {
      return System.getProperty("java.vm.vendor");
   }

   public String getOSName()
   {
      return System.getProperty("os.name");
   }

   public String getOSVersion()
   {
      return System.getProperty("os.version");
   }

   public String getOSArch()
   {
      return System.getProperty("os.arch");
   }

   /**
    * 로컬 호스트 이름. 알 수 없으면 빈 문자열.
    */
   public String getHostName()
   {
      try
      {
         return InetAddress.getLocalHost().getHostName();
      }
      catch (UnknownHostException e)
      {
         return "";
      }
   }

   public long getTotalMemory()
   {
      return Runtime.getRuntime().totalMemory();
   }

   public long getUsedMemory()
   {
      Runtime runtime = Runtime.getRuntime();
      // Used memory is total minus free; for example, 256 MB total and 100 MB free give 156 MB. It
      // does not count memory the heap may still grow into, up to getMaxMemory.
      return runtime.totalMemory() - runtime.freeMemory();
   }

   public long getFreeMemory()
   {
      return Runtime.getRuntime().freeMemory();
   }

   public long getMaxMemory()
   {
      // Long.MAX_VALUE when the JVM has no limit, as Runtime documents.
      return Runtime.getRuntime().maxMemory();
   }

   public int getAvailableProcessors()
   {
      return Runtime.getRuntime().availableProcessors();
   }

   public int getActiveThreadCount()
   {
      // activeCount is an estimate, and because it is asked of the root group it covers the
      // threads of every subgroup.
      return rootGroup().activeCount();
   }

   public int getActiveThreadGroupCount()
   {
      return rootGroup().activeGroupCount();
   }

   private static ThreadGroup rootGroup()
   {
      ThreadGroup group = Thread.currentThread().getThreadGroup();
      // The root is the group with no parent, so the counts do not depend on which thread asks.
      while (group.getParent() != null)
         group = group.getParent();
      return group;
   }
}
