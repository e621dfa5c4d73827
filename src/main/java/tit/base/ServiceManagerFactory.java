/*
 * Keeps a process-wide registry of services built from definition XML, plus server properties, and
 * is the static point where services look each other up and get the default logger and message
 * factory. loadManager parses a file and applies its property elements. Then, for each service
 * element, it builds the class, applies attributes through setAttribute, calls create, registers
 * the service and calls start. Started services are listed per URL so that unloadManager can
 * destroy them in reverse. Loads run one at a time under the mLoaded lock, while registration and
 * lookups share the mManagers lock.
 */
package tit.base;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import tit.base.lang.TitClassLoader;
import tit.base.metadata.MetaData;
import tit.beans.BeansUtility;
import tit.beans.ServiceNameEditor;
import tit.beans.SortedMapEditor;
import tit.beans.StringArrayEditor;
import tit.beans.StringEditor;
import tit.beans.URLEditor;
import tit.service.core.logger.LogService;
import tit.service.core.logger.Logger;
import tit.service.core.msg.DefaultMessageRecordFactoryService;
import tit.service.core.msg.MessageRecordFactory;

/**
 * <pre>
 * 서비스 정의 파일을 읽어 서비스를 생성, 기동, 등록하고 이름으로 찾아 준다.
 *
 * &lt;server&gt;
 *   &lt;property name="SESSION_CHECK"&gt;false&lt;/property&gt;
 *   &lt;manager name="default"&gt;
 *     &lt;service name="DefaultJdbcFactoryService" code="클래스명"&gt;
 *       &lt;attribute name="속성명"&gt;값&lt;/attribute&gt;
 *     &lt;/service&gt;
 *   &lt;/manager&gt;
 * &lt;/server&gt;
 *
 * 서비스는 파일 순서대로 생성, 시작되고 역순으로 중지된다.
 * 속성은 set+속성명 메소드로 설정하며, 문자열은 tit.beans 의 편집기
 * (ServiceName, String, String[], SortedMap, URL), JDK 기본 편집기(기본형),
 * key=value 줄(java.util.Properties)로 변환한다.
 * </pre>
 */
public class ServiceManagerFactory
{
   /** 매니저 이름 -> (서비스 이름 -> 서비스), 로드 순서 */
   private static final Map mManagers = new LinkedHashMap();

   /** 정의 파일 URL -> 그 파일로 시작된 서비스 목록 */
   private static final Map mLoaded = new HashMap();

   /**
    * Filled from property elements and setProperty; BeansUtility.replaceSystemProperty consults it
    * before system properties, and unloading a file does not remove entries.
    */
   private static final Properties mProperties = new Properties();

   /**
    * Maps a parameter type to a tit.beans editor class; setAttribute makes a new editor per value
    * because an editor holds the value it converted.
    */
   private static final Map mEditors = new HashMap();

   private static Logger mDefaultLogger;

   private static MessageRecordFactory mDefaultMessageRecordFactory;

   static
   {
      mEditors.put(ServiceName.class, ServiceNameEditor.class);
      mEditors.put(String.class, StringEditor.class);
      mEditors.put(String[].class, StringArrayEditor.class);
      mEditors.put(SortedMap.class, SortedMapEditor.class);
      mEditors.put(URL.class, URLEditor.class);
   }

   public static String getProperty(String name)
   {
      return mProperties.getProperty(name);
   }

   public static void setProperty(String name, String value)
   {
      mProperties.setProperty(name, value);
   }

   /**
    * 파일 경로(또는 클래스패스 자원, URL)의 정의 파일을 로드한다.
    */
   public static boolean loadManager(String path)
   {
      URL url;
      try
      {
         url = Utility.convertServicePathToURL(path);
      }
      catch (IllegalArgumentException e)
      {
         // A path found nowhere is logged and reported as false without parsing anything.
         getLogger().write("SMF__00002", path, e);
         return false;
      }
      return loadManager(url);
   }

   /**
    * 정의 파일을 로드한다. 서비스 하나라도 기동하지 못하면 false 를 돌려준다.
    */
   public static boolean loadManager(URL url)
   {
      // Holding the lock for the whole load, including every service start, keeps loads sequential
      // and keeps mLoaded consistent with unloadManager.
      synchronized (mLoaded)
      {
         return load(url);
      }
   }

   private static boolean load(URL url)
   {
      Element root;
      try
      {
         root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.toString()).getDocumentElement();
      }
      catch (Exception e)
      {
         // A URL that cannot be read, or XML that cannot be parsed, aborts the load before any
         // property is set or any service is built.
         getLogger().write("SMF__00002", url, e);
         return false;
      }
      // Properties are applied before any service, so ${name} references in later conversions for
      // this file can resolve them.
      for (Iterator it = MetaData.getChildrenByTagName(root, "property"); it.hasNext();)
      {
         Element element = (Element) it.next();
         setProperty(element.getAttribute("name"), BeansUtility.replaceSystemProperty(MetaData.getElementContent(element)));
      }
      // Loading the same URL again appends to the existing list, so a single unload handles the
      // services from both loads.
      List started = (List) mLoaded.get(url.toString());
      if (started == null)
         mLoaded.put(url.toString(), started = new ArrayList());
      boolean result = true;
      for (Iterator it = MetaData.getChildrenByTagName(root, "manager"); it.hasNext();)
      {
         Element managerElement = (Element) it.next();
         String managerName = managerElement.getAttribute("name");
         for (Iterator it2 = MetaData.getChildrenByTagName(managerElement, "service"); it2.hasNext();)
         {
            Element element = (Element) it2.next();
            // Used only in log messages; for example, manager default and service Log give
            // default#Log.
            String name = managerName + '#' + element.getAttribute("name");
            ServiceBase service = null;
            try
            {
               // Needs a no-argument constructor; a class that is not a ServiceBase throws
               // ClassCastException here and leaves service null.
               service = (ServiceBase) Class.forName(element.getAttribute("code"), true, TitClassLoader.getInstance()).getDeclaredConstructor().newInstance();
               service.mServiceName = element.getAttribute("name");
               service.mManagerName = managerName;
               for (Iterator it3 = MetaData.getChildrenByTagName(element, "attribute"); it3.hasNext();)
               {
                  Element attribute = (Element) it3.next();
                  setAttribute(service, attribute.getAttribute("name"), attribute.getTextContent());
               }
               // The order is create, then register, then start. A service can therefore be found
               // by name during its own startService and by later services, while findStarted
               // ignores it until it reaches state 3.
               service.create();
               register(service, true);
               service.start();
               // Only services that started are tracked, so one that failed is never stopped or
               // destroyed by unloadManager.
               started.add(service);
               getLogger().write("SMF__00003", name);
            }
            catch (Throwable e)
            {
               // Catching Throwable, including errors from class loading, lets one bad service
               // fail alone while the loop goes on; the service is unregistered by name so lookups
               // no longer return it.
               if (service != null)
                  register(service, false);
               getLogger().write("SMF__00004", name, e);
               result = false;
            }
         }
      }
      // The result is false if any service failed, yet the services that started stay loaded.
      getLogger().write(result ? "SMF__00001" : "SMF__00002", url);
      return result;
   }

   /**
    * 정의 파일로 시작된 서비스를 역순으로 중지, 소멸시키고 등록을 취소한다.
    */
   public static void unloadManager(String path)
   {
      List started;
      synchronized (mLoaded)
      {
         // The path is resolved the same way as in loadManager; an unresolvable path throws
         // IllegalArgumentException, and a file that was never loaded gives null and nothing to
         // do.
         started = (List) mLoaded.remove(Utility.convertServicePathToURL(path).toString());
      }
      // Runs in the reverse of start order; for example, services A, B and C started in that order
      // are destroyed as C, B, A.
      for (int i = started == null ? -1 : started.size() - 1; i >= 0; i--)
      {
         ServiceBase service = (ServiceBase) started.get(i);
         try
         {
            service.destroy();
         }
         catch (Exception e)
         {
            // A failing destroy is logged, and the service is still unregistered below.
            getLogger().write("SMF__00005", service.getServiceName(), e);
         }
         register(service, false);
         getLogger().write("SMF__00005", service.mManagerName + '#' + service.mServiceName);
      }
   }

   /**
    * 서비스를 매니저에 등록하거나 등록을 취소한다. 조회는 로드, 언로드 중에도 막히지 않는다.
    */
   private static void register(ServiceBase service, boolean add)
   {
      synchronized (mManagers)
      {
         // The manager map is created on first use; a second service with the same name in a
         // manager replaces the first in lookups.
         Map manager = (Map) mManagers.get(service.mManagerName);
         if (manager == null)
            mManagers.put(service.mManagerName, manager = new LinkedHashMap());
         if (add)
            manager.put(service.mServiceName, service);
         else
            manager.remove(service.mServiceName);
      }
   }

   /**
    * 문자열 값을 속성의 형으로 변환하여 set 메소드로 설정한다.
    */
   static void setAttribute(Object service, String name, String text) throws Exception
   {
      // getMethods includes inherited public methods in no set order, so among several
      // one-argument overloads of the setter the first convertible one wins.
      Method[] methods = service.getClass().getMethods();
      for (int i = 0; i < methods.length; i++)
      {
         Class[] types = methods[i].getParameterTypes();
         // The match is case-sensitive: attribute DefaultPriority matches setDefaultPriority, but
         // defaultPriority does not.
         if (!methods[i].getName().equals("set" + name) || types.length != 1)
            continue;
         Object value;
         if (types[0] == Properties.class)
         {
            Properties prop = new Properties();
            // XML comments are stripped and ${name} references replaced before the text is read as
            // key=value lines.
            prop.load(new StringReader(BeansUtility.replaceSystemProperty(BeansUtility.xmlComentOut(text))));
            value = prop;
         }
         else
         {
            Class editorClass = (Class) mEditors.get(types[0]);
            // Example: DefaultPriority with text " 30 " has no tit.beans editor for int, so the
            // JDK int editor gets the trimmed 30 and setDefaultPriority(30) is called.
            PropertyEditor editor = editorClass != null ? (PropertyEditor) editorClass.getDeclaredConstructor().newInstance()
                  : PropertyEditorManager.findEditor(types[0]);
            // A parameter type with no editor skips this overload and moves on to the next one.
            if (editor == null)
               continue;
            // Only JDK editors get trimmed text; tit.beans editors receive the text as written.
            editor.setAsText(editorClass != null ? text : text.trim());
            value = editor.getValue();
         }
         // A setter that throws surfaces as InvocationTargetException, which load catches for that
         // service.
         methods[i].invoke(service, new Object[] {value});
         return;
      }
      throw new IllegalArgumentException("Attribute " + name + " is not found in " + service.getClass().getName());
   }

   public static Object getServiceObject(ServiceName name)
   {
      // A manager part limits the search to that manager; otherwise every manager is searched.
      return name == null ? null : find(name.getManagerName(), name.getServiceName());
   }

   public static Object getServiceObject(String name)
   {
      return name == null ? null : getServiceObject(new ServiceName(name));
   }

   public static Object getService(ServiceName name)
   {
      // Returns null for an unknown service, unlike the String variant, which throws.
      return getServiceObject(name);
   }

   public static Object getService(String name) throws ServiceNotFoundException
   {
      Object service = getServiceObject(name);
      if (service == null)
         throw new ServiceNotFoundException(name);
      return service;
   }

   private static Object find(String managerName, String serviceName)
   {
      synchronized (mManagers)
      {
         if (managerName != null)
         {
            Map manager = (Map) mManagers.get(managerName);
            return manager == null ? null : manager.get(serviceName);
         }
         // Without a manager name, the first match in manager load order wins.
         for (Iterator it = mManagers.values().iterator(); it.hasNext();)
         {
            Object service = ((Map) it.next()).get(serviceName);
            if (service != null)
               return service;
         }
         return null;
      }
   }

   private static Object findStarted(Class type)
   {
      synchronized (mManagers)
      {
         for (Iterator it = mManagers.values().iterator(); it.hasNext();)
         {
            for (Iterator it2 = ((Map) it.next()).values().iterator(); it2.hasNext();)
            {
               ServiceBase service = (ServiceBase) it2.next();
               // Only started services count, so one that is starting, stopped or destroyed is
               // skipped; the search follows manager load order, then registration order.
               if (type.isInstance(service) && service.getState() == 3)
                  return service;
            }
         }
         return null;
      }
   }

   /**
    * 시작된 첫 Logger 서비스. 없으면 콘솔에 기록하는 기본 LogService.
    */
   public static Logger getLogger()
   {
      // Looked up on every call, so a LogService is used from the moment it reaches state 3 until
      // it stops.
      Logger logger = (Logger) findStarted(Logger.class);
      if (logger != null)
         return logger;
      synchronized (ServiceManagerFactory.class)
      {
         if (mDefaultLogger == null)
            mDefaultLogger = new LogService();
         return mDefaultLogger;
      }
   }

   /**
    * 시작된 첫 MessageRecordFactory 서비스. 없으면 기본 메시지 파일을 읽은 기본 팩토리.
    */
   public static MessageRecordFactory getMessageRecordFactory()
   {
      MessageRecordFactory factory = (MessageRecordFactory) findStarted(MessageRecordFactory.class);
      if (factory != null)
         return factory;
      synchronized (ServiceManagerFactory.class)
      {
         if (mDefaultMessageRecordFactory == null)
         {
            DefaultMessageRecordFactoryService service = new DefaultMessageRecordFactoryService();
            try
            {
               // startService is called directly rather than start, so the instance stays in state
               // 0; a failure is printed and the factory is used anyway.
               service.startService();
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
            mDefaultMessageRecordFactory = service;
         }
         return mDefaultMessageRecordFactory;
      }
   }
}
