/*
 * Tests whether a log priority falls inside this category's inclusive range and maps priorities to
 * label names. setPriorityRange and setLabels turn "min-max" strings into two-element int arrays
 * through parseRange. isValidPriorityRange and getLabel then check a priority against those arrays
 * with contains.
 */
package tit.service.core.logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import tit.service.writer.SimpleCategoryService;

/**
 * <pre>
 * 우선순위 범위(PriorityRange, 예: "50-299", 양 끝 포함) 안의 로그 메시지를 기록하는 카테고리.
 * Labels 는 범위=이름 줄 (예: 200-299=ERROR) 로 우선순위의 이름을 정한다.
 * </pre>
 */
public class SimpleLogCategoryService extends SimpleCategoryService implements SimpleLogCategoryServiceMBean
{
   private String mCategoryName;

   /**
    * Until setPriorityRange succeeds, every int priority is accepted.
    */
   private int[] mPriorityRange = {Integer.MIN_VALUE, Integer.MAX_VALUE};

   /** int[] 범위 -> 이름 */
   private Map mLabels = new LinkedHashMap();

   public void setCategoryName(String categoryName)
   {
      mCategoryName = categoryName;
   }

   public String getCategoryName()
   {
      return mCategoryName;
   }

   public void setPriorityRange(String priorityRange) throws IllegalArgumentException
   {
      // On a bad range parseRange throws before the assignment, so the previous range stays in
      // force.
      mPriorityRange = parseRange(priorityRange);
   }

   public void setLabels(Properties labels) throws IllegalArgumentException
   {
      // Labels are parsed into a fresh map and swapped in only at the end, so one bad key leaves
      // the old labels untouched.
      Map map = new LinkedHashMap();
      for (Iterator it = labels.stringPropertyNames().iterator(); it.hasNext();)
      {
         String range = (String) it.next();
         // stringPropertyNames has no defined order, so when ranges overlap, which label getLabel
         // finds first is not fixed.
         map.put(parseRange(range), labels.getProperty(range));
      }
      mLabels = map;
   }

   public boolean isValidPriorityRange(int priority)
   {
      return contains(mPriorityRange, priority);
   }

   public String getLabel(int priority)
   {
      for (Iterator it = mLabels.entrySet().iterator(); it.hasNext();)
      {
         Map.Entry entry = (Map.Entry) it.next();
         if (contains((int[]) entry.getKey(), priority))
            return (String) entry.getValue();
      }
      // With no matching range the number itself is the label, e.g. 150 with only 200-299=ERROR
      // gives "150".
      return String.valueOf(priority);
   }

   private static boolean contains(int[] range, int priority)
   {
      return range[0] <= priority && priority <= range[1];
   }

   /**
    * "최소-최대" 를 {최소, 최대} 로 바꾼다.
    */
   private static int[] parseRange(String range) throws IllegalArgumentException
   {
      // A null range becomes an empty array, so bounds[0] fails below and ends in the
      // IllegalArgumentException.
      String[] bounds = range == null ? new String[0] : range.split("-");
      try
      {
         // "50-299" gives {50, 299}. A negative bound cannot be written: "-5-10" splits into "",
         // "5", "10" and parseInt("") fails. "5-" splits into just "5", so bounds[1] is out of
         // range.
         int[] result = {Integer.parseInt(bounds[0].trim()), Integer.parseInt(bounds[1].trim())};
         // Extra parts ("1-2-3") and reversed bounds ("300-200") are rejected here as well.
         if (bounds.length == 2 && result[0] <= result[1])
            return result;
      }
      catch (RuntimeException e)
      {
      }
      // Parse errors, missing parts and bad order all end in this same exception.
      throw new IllegalArgumentException("Illegal priority range : " + range);
   }
}
