/*
 * A read-only view of JVM, OS, memory and thread figures, with memory in bytes; the default
 * service answers each call with a fresh reading.
 */
package tit.service.core.ctx;

/**
 * 서버(JVM, OS, 메모리, 쓰레드) 정보.
 */
public interface ServerInfo
{
   String getJavaVersion();

   String getJavaVendor();

   String getJavaVMName();

   String getJavaVMVersion();

   String getJavaVMVendor();

   String getOSName();

   String getOSVersion();

   String getOSArch();

   String getHostName();

   long getTotalMemory();

   long getUsedMemory();

   long getFreeMemory();

   long getMaxMemory();

   int getAvailableProcessors();

   int getActiveThreadCount();

   int getActiveThreadGroupCount();
}
