package tit.service.core.ctx;

import java.util.Properties;

import tit.base.ServiceBase;

/**
 * <pre>
 * 속성 Values (key=value 줄) 로 지정한 값을 제공하는 문맥 서비스.
 * </pre>
 */
public class DefaultContextService extends ServiceBase implements Context
{
   private Properties mValues = new Properties();

   public void setValues(Properties values)
   {
      mValues = values;
   }

   public Object get(String key)
   {
      return mValues.get(key);
   }
}
