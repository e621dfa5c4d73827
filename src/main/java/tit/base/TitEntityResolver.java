package tit.base;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 외부 DTD 를 읽지 않도록 빈 엔티티를 돌려준다. (검증을 하지 않으므로 DTD 가 필요 없다.)
 */
public class TitEntityResolver implements EntityResolver
{
   public InputSource resolveEntity(String publicId, String systemId)
   {
      return new InputSource(new StringReader(""));
   }
}
