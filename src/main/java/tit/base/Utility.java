package tit.base;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import tit.beans.BeansUtility;

/**
 * 서비스 정의에서 쓰는 경로를 시스템 경로와 URL 로 바꾼다.
 */
public class Utility
{
   /**
    * ${name} 을 등록된 값으로 바꾸고 파일 구분자를 시스템의 것으로 바꾼다.
    */
   public static String getSystemPath(String path)
   {
      path = BeansUtility.replaceSystemProperty(path);
      return path == null ? null : path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
   }

   /**
    * 경로를 URL 로 바꾼다. URL 형식, 파일, 클래스패스 자원 순서로 찾는다.
    * @throws IllegalArgumentException 어디에서도 찾지 못한 경우
    */
   public static URL convertServicePathToURL(String path)
   {
      path = BeansUtility.replaceSystemProperty(path);
      if (path == null)
         throw new IllegalArgumentException("path is null.");
      if (path.indexOf(":/") > 1)
      {
         try
         {
            return new URL(path);
         }
         catch (MalformedURLException e)
         {
         }
      }
      File file = new File(getSystemPath(path));
      if (file.exists())
      {
         try
         {
            return file.toURI().toURL();
         }
         catch (MalformedURLException e)
         {
            throw new IllegalArgumentException(e.getMessage());
         }
      }
      URL url = Thread.currentThread().getContextClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
      if (url == null)
         throw new IllegalArgumentException(path + " is not found.");
      return url;
   }
}
