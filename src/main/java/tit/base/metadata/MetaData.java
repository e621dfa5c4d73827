/*
 * Static helpers for reading a DOM configuration tree: they find direct child elements by tag name
 * and read trimmed text or attributes, falling back to null or a default for missing nodes.
 */
package tit.base.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML 설정 파일(DOM)을 읽기 위한 도우미.
 */
public class MetaData
{
   /**
    * element 의 바로 아래 자식 중 tagName 인 Element 들. element 가 null 이면 비어 있다.
    */
   public static Iterator getChildrenByTagName(Element element, String tagName)
   {
      // Only direct children are matched, by exact tag name; they are copied into a list, so the
      // iterator is unaffected by later DOM changes.
      List list = new ArrayList();
      if (element != null)
      {
         for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
         {
            if (node instanceof Element && tagName.equals(((Element) node).getTagName()))
               list.add(node);
         }
      }
      return list.iterator();
   }

   /**
    * tagName 인 첫 자식, 없으면 null.
    */
   public static Element getOptionalChild(Element element, String tagName)
   {
      Iterator iter = getChildrenByTagName(element, tagName);
      return iter.hasNext() ? (Element) iter.next() : null;
   }

   /**
    * Behaves like getOptionalChild: the first match is returned and any later ones are ignored.
    */
   public static Element getUniqueChild(Element element, String tagName)
   {
      return getOptionalChild(element, tagName);
   }

   /**
    * 텍스트(CDATA 포함) 내용을 앞뒤 공백을 없애고 돌려준다.
    */
   public static String getElementContent(Element element)
   {
      return element == null ? null : element.getTextContent().trim();
   }

   public static String getElementContent(Element element, String defaultValue)
   {
      String content = getElementContent(element);
      // Whitespace-only text trims to empty and so also yields defaultValue.
      return content == null || content.equals("") ? defaultValue : content;
   }

   public static String getOptionalChildContent(Element element, String tagName)
   {
      return getElementContent(getOptionalChild(element, tagName));
   }

   public static boolean getOptionalChildBooleanContent(Element element, String tagName)
   {
      // Boolean.valueOf is true only for true in any letter case; a missing child gives null and
      // therefore false.
      return Boolean.valueOf(getOptionalChildContent(element, tagName)).booleanValue();
   }

   public static String getOptionalAttribute(Element element, String name)
   {
      // hasAttribute is checked because DOM getAttribute does not return null for a missing
      // attribute, so absent and present-but-empty stay distinct here.
      return element != null && element.hasAttribute(name) ? element.getAttribute(name) : null;
   }

   public static boolean getOptionalBooleanAttribute(Element element, String name, boolean defaultValue)
   {
      String value = getOptionalAttribute(element, name);
      // An absent attribute gives defaultValue; a present value other than true gives false, so
      // yes gives false.
      return value == null ? defaultValue : Boolean.valueOf(value).booleanValue();
   }

   public static String getUniqueAttribute(Element element, String name)
   {
      return getOptionalAttribute(element, name);
   }
}
