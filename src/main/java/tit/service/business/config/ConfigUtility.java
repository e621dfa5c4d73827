/*
 * A static, synchronized list of Config instances; register appends even duplicates, and
 * unregister removes a single equal entry.
 */
package tit.service.business.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 시작된 Config 서비스를 등록해 둔다.
 */
public class ConfigUtility
{
   private final static List mConfigs = new ArrayList();

   public static synchronized void register(Config config)
   {
      mConfigs.add(config);
   }

   public static synchronized void unregister(Config config)
   {
      mConfigs.remove(config);
   }
}
