package tit.util;

import java.sql.Timestamp;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <B>Tobase Platform</B>. <BR>
 * Miplatform Unify Systemì„ ë§Œë“œëŠ” ë° ìœ ìš©í•œ ê¸°ëŠ¥ì„ ì œê³µí•œë‹¤.
 * 1. Timestamp ë¥¼ ì–»ëŠ”ë‹¤.
 * 2. íŠ¹ì • í˜•ì‹ì˜ ë‚ ì§œë¥¼ ì–»ëŠ”ë‹¤.
 * 3. ë‚ ì§œë¥¼ ì…ë ¥ë°›ì•„ ì…ë ¥ë°›ì€ ë‚ ì§œì—ì„œ íŠ¹ì • ê¸°ê°„ì˜ ë‚ ì§œë¥¼ ìƒì„±í•œë‹¤.
 * 
 */
public class TitUtility
{
	/**
	 * Returns the current time as a Timestamp.
	 * 
	 * @return java.sql.Timestamp
	 */
	public static Timestamp getCurrentTimestamp()
	{
		return new java.sql.Timestamp(System.currentTimeMillis());
	}

	/**
	 * strDate ë¬¸ìì—´ì„ strInFmt Format ìœ¼ë¡œ () íŒŒì‹± ë‹¤ì‹œ strOutFmt ìœ¼ë¡œ Working()
	 * 
	 * @param	strInFmt					sDate íŒŒì‹±ì„ ìœ„í•œ Format
	 * @param	strOutFmt					ê²°ê³¼ë¬¼ì„ ë‚ ë¦¬ê¸° ìœ„í•œ format
	 * @param	sDate						ìƒì„±ì„ ì›í•˜ëŠ” ë‚ ì§œ ë¬¸ìì—´
	 * @return 	String 						strOutFmt í˜•ì‹ìœ¼ë¡œ ìƒì„±ëœ í˜„ì¬ ë‚ ì§œ ë¬¸ìì—´
	 */
	public static String getDateTimeString(String strInFmt, String strOutFmt, String sDate)
	{
		// An unparseable sDate makes getTime return 0, so this formats the epoch instead of
		// failing.
		return getDateTimeString(strOutFmt, getTime(sDate, strInFmt));
	}

	/**
	 *  í˜„ì¬(System.currentTimeMillis()) time ê°’ì„ strFormat ìœ¼ë¡œ Formatting
	 * 
	 * @param	strFormat					Formatting í•  ë‚ ì§œ format
	 * @return 	String 						ì…ë ¥ë°›ì€ strFormat í˜•ì‹ìœ¼ë¡œ ìƒì„±ëœ í˜„ì¬ ë‚ ì§œ ë¬¸ìì—´
	 */
	public static String getDateTimeString(String strFormat)
	{
		return getDateTimeString(strFormat, System.currentTimeMillis());
	}

	/**
	 * time ê°’ì„ strFormat ìœ¼ë¡œ Formatting
	 * <pre>
	 * íŒŒë¼ë¯¸í„°ê°€ 2ê°œ ìˆëŠ” ê²½ìš°ëŠ” Current Timestamp ê°€ ì•„ë‹Œ ì…ë ¥ë°›ì€ time ê°’ì„ Formatting í•˜ì—¬ì„œ Return
	 * </pre>
	 * @param	strFormat					ë³€í™˜ëœ ê°’ì˜ Format
	 * @param	time						ë‚ ì§œë¥¼ ë‚˜íƒ€ë‚´ëŠ” the milliseconds. converted to a String value per the pattern
	 * @return 	String 						ì…ë ¥ë°›ì€ strFormat í˜•ì‹ìœ¼ë¡œ Formatting í•œ ë‚ ì§œ ë¬¸ìì—´
	 */
	public static String getDateTimeString(String strFormat, long time)
	{
		return getDateTimeString(strFormat, new Date(time));
	}

	/**
	 * time ê°’ì„ strFormat ìœ¼ë¡œ Formatting
	 * <pre>
	 * Date Date format ì´ ì…ë ¥ë˜ëŠ” ê²½ìš°ì— ì‚¬ìš©í•œë‹¤.
	 * </pre>
	 * @param	strFormat					ë³€í™˜ëœ ê°’ì˜ Format
	 * @param	dt							ë‚ ì§œë¥¼ ë‚˜íƒ€ë‚´ëŠ” the Date format
	 * @return 	String 						ì…ë ¥ë°›ì€ strFormat í˜•ì‹ìœ¼ë¡œ Formatting í•œ ë‚ ì§œ ë¬¸ìì—´
	 */
	public static String getDateTimeString(String strFormat, Date dt)
	{
		// A new formatter per call lets several threads use this method, since SimpleDateFormat is
		// not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat, Locale.getDefault());

		StringBuffer sb = new StringBuffer();
		// This FieldPosition only satisfies the format signature; its result is never read.
		FieldPosition fp = new FieldPosition(0);

		sdf.format(dt, sb, fp);

		return sb.toString();
	}

	/**
	 * time ë°˜í™˜
	 * <pre> 
	 * Formatting í•˜ì§€ ì•Šì€ ìƒìˆ˜ê°’ ë°˜í™˜
	 * </pre>
	 * 
	 * @param	sTime						ë‚ ì§œ ë¬¸ìì—´					
	 * @return 	long						yyyy-MM-dd Formatting í•  ë‚ ì§œ ë¬¸ìì—´
	 */
	public static long getTime(String sTime)
	{
		return getTime(sTime, "yyyy-MM-dd");
	}

	/**
	 * time ë°˜í™˜
	 * <pre> 
	 * Formatting í•˜ì§€ ì•Šì€ ìƒìˆ˜ê°’ ë°˜í™˜
	 * </pre>
	 * 
	 * @param	sTime						ë‚ ì§œ ë¬¸ìì—´					
	 * @param	strFormat						ë³€í™˜ëœ ê°’ì˜ Format
	 * @return 	long						ì…ë ¥ë°›ì€ strFormat Formatting í•  ë‚ ì§œ ë¬¸ìì—´
	 */
	public static long getTime(String sTime, String strFormat)
	{
		SimpleDateFormat formatter = new SimpleDateFormat(strFormat, Locale.getDefault());
		long millis = 0l;

		try
		{
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing. For example, month 13 becomes month 1 of the next year.
			Date dDate = formatter.parse(sTime);

			millis = dDate.getTime();
		}
		catch (ParseException pe)
		{
			// 0 on failure cannot be told apart from a real epoch value.
			millis = 0l;
		}

		return millis;
	}

	/**
	 * sTime ë¶€í„° toTime ì‚¬ì´ì˜ ë‚ ì§œë¥¼ ëª¨ë‘ êµ¬í•œë‹¤.
	 * 
	 * <param	sTime						ë‚ ì§œ ì‹œì‘ ë¬¸ìì—´
	 * <param	toTime						ë‚ ì§œ ì¢…ë£Œ ë¬¸ìì—´ 
	 * <return String[]						sTime ë¶€í„° toTime ì‚¬ì´ì˜ ë‚ ì§œë¥¼ ê¸°ë¡í•œ String[] 
	 */

	public static String[] getAfterDays(String sTime, int toTime)
	{
		//yyyy-MM-dd 
		return getAfterDays(sTime, toTime, "yyyy-MM-dd");
	}

	public static String[] getAfterDays(String sTime, int toTime, String fm)
	{
		return getAfterDays(sTime, toTime, fm, fm);
	}

	public static String[] getAfterDays(String sTime, int toTime, String fm, String tom)
	{
		// toTime is a count, not an end date; the result holds exactly toTime entries. A negative
		// toTime throws NegativeArraySizeException here, outside the try. A toTime of 0 makes
		// ret[0] fail and returns null.
		String[] ret = new String[toTime];
		try
		{
			Calendar cal = Calendar.getInstance();

			SimpleDateFormat fmf = new SimpleDateFormat(fm);
			SimpleDateFormat tof = new SimpleDateFormat(tom);

			Date da = fmf.parse(sTime);

			// ì¦‰, yyyy-MM-dd ì¸ë° yyyy-M-d ìœ¼ë¡œ í‘œí˜„ë˜ëŠ” í˜•ì‹ì¼ë•Œ 'yyyy-M-d'ë°©ì‹ìœ¼ë¡œ parsingì´ ê°€ëŠ¥í•˜ê¸° ë•Œë¬¸ì´ë‹¤.
			cal.setTime(da);

			// The first entry is sTime exactly as given, not reformatted with tom. When fm and tom
			// differ, entry 0 keeps fm's shape while the others use tom.
			ret[0] = sTime;
			for (int i = 1; i < toTime; i++)
			{
				// Calendar.add carries over month and year ends, so the last day of a month plus 1
				// is day 1 of the next month.
				cal.add(Calendar.DATE, 1);
				ret[i] = tof.format(cal.getTime());
			}
		}
		catch (Exception e)
		{
			// Any parse failure returns null, never a partly filled array.
			return null;
		}
		return ret;
	}

	/**
	 * sTime ë¶€í„° toTime ì‚¬ì´ì˜ ë‚ ì§œë¥¼ ëª¨ë‘ êµ¬í•œë‹¤.
	 * 
	 * @param	sTime						ë‚ ì§œ ì‹œì‘ ë¬¸ìì—´
	 * @param	toTime						ë‚ ì§œ ì¢…ë£Œ ë¬¸ìì—´
	 * @return	String[]						sTime ë¶€í„° toTime ì‚¬ì´ì˜ ë‚ ì§œë¥¼ ê¸°ë¡í•œ String[]
	 */
	public static String[] getAfterMonths(String sTime, int toTime)
	{
		//yyyyMM
		return getAfterMonths(sTime, toTime, "yyyyMM");
	}

	public static String[] getAfterMonths(String sTime, int toTime, String fm)
	{
		return getAfterMonths(sTime, toTime, fm, fm);
	}

	public static String[] getAfterMonths(String sTime, int toTime, String fm, String tom)
	{

		String[] ret = new String[toTime];
		try
		{
			Calendar cal = Calendar.getInstance();

			SimpleDateFormat fmf = new SimpleDateFormat(fm);
			SimpleDateFormat tof = new SimpleDateFormat(tom);

			Date da = fmf.parse(sTime);
			cal.setTime(da);

			ret[0] = sTime;
			for (int i = 1; i < toTime; i++)
			{
				// Adding a month clamps the day to the target month's length, and later steps
				// continue from that clamped day. With the default yyyyMM format the day is always
				// 1.
				cal.add(Calendar.MONTH, 1);
				ret[i] = tof.format(cal.getTime());
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return ret;
	}

	/**
	 * Time ê°’ì„ (+/-) lAdd +#DATE# ì‹œìŠ¤í…œ ë‚ ì§œ í˜•ì‹ (+/-)lAdd +#DATE# ë³€ê²½
	 * @param	sDate						ë‚ ì§œ ì‹œì‘ ë¬¸ìì—´
	 * @param	lAdd 						ê³„ì‚° ì¼ì (+/-)lAdd +#DATE# ì‹œìŠ¤í…œ ë‚ ì§œ í˜•ì‹ 
	 * @param	strFormat						yyyy-MM-DD
	 * @return String						lAdd ë§Œí¼ ê³„ì‚° ë˜ê³  strFormat ìœ¼ë¡œ Formatting í•œ ë‚ ì§œ ë¬¸ìì—´
	 */
	public static String getDay(String sDate, int lAdd, String strFormat)
	{
		try
		{

			Calendar fulltime = Calendar.getInstance();
			SimpleDateFormat f = new SimpleDateFormat(strFormat);

			java.util.Date startdate = f.parse(sDate);
			fulltime.setTime(startdate);
			// lAdd may be negative to go back. The same format f is used to parse and to output.
			fulltime.add(Calendar.DATE, lAdd);
			return f.format(fulltime.getTime());

		}
		catch (Exception e)
		{
			// Returns null when sDate does not parse with strFormat.
			return null;
		}
	}

	/**
	 * Time ê°’ì„ (+/-) lAdd +#DATE# ì‹œìŠ¤í…œ ë‚ ì§œ í˜•ì‹ (+/-)lAdd +#DATE#
	 * Day Format ì´ "yyyy-MM-dd" ë§Œ ê°€ëŠ¥ ë³€ê²½
	 */
	public static String getDay(String sDate, int lAdd)
	{
		return getDay(sDate, lAdd, "yyyy-MM-dd");
	}

	/**
	 * yyyyMM +#DATE# ì‹œìŠ¤í…œ ë‚ ì§œ í˜•ì‹ +#DATE# ì›ì´ ë„˜ì–´ ê°ˆê²½ìš°ëŠ” ì—…ë°ì´íŠ¸ ì´ì „ê²ƒìœ¼ë¡œ ì ìš©
	 */
	public static String getMonth(String sDate, int toTime)
	{

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
		Date da;
		try
		{
			da = f.parse(sDate);
			cal.setTime(da);
			if (toTime < 0)
				cal.set(Calendar.DATE, toTime);
			else
				cal.add(Calendar.MONTH, toTime);
		}
		catch (ParseException e)
		{
			return null;
		}
		return f.format(cal.getTime());

	}

	/**
	 * íŒŒë¼ë¯¸í„°ê°’ ì•ì— 0 ì„ count ë§Œí¼ ë¶™ì¸ ë¬¸ìì—´ì„ êµ¬í•œë‹¤. 
	 * <pre>
	 * ?Import(App)Form:ccd___conv?ZS->ccd
	 * </pre>
	 * @param	sField						0ì´ ë¶™ì„ íŒŒë¼ë¯¸í„° ë¬¸ìì—´
	 * @param	count						ë“¤ì–´ê°ˆ 0ì˜ ìˆ˜
	 * @return 	String 						ìˆ˜ëŸ‰ë§Œí¼ 0ì´ ë“¤ì–´ê°„ ë¬¸ìì—´
	 */
	public static String zeroFill(String sField, int count)
	{
		String pad = "";
		int len = sField.length();
		// No padding is added when sField already has count or more characters. For example,
		// zeroFill("42", 5) gives "00042". A null sField throws NullPointerException.
		for (int i = 0; i < count - len; i++)
			pad = "0" + pad;
		return pad + sField;
	}

	/**
	 * Left zero ë¬¸ìì—´ 020202 Left trim
	 * @param	sField						íŒŒë¼ë¯¸í„° ë¬¸ìì—´
	 * @return String
	 */
	public static String cutFill(String sField)
	{
		// "007" becomes "7" and "-05" becomes "-5". An empty or non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(sField) + "";
	}

	/**
	 * íŒŒë¼ë¯¸í„° ê°’ì˜ ë°°ì—´ 0ì´ í•˜ë‚˜ë¼ë„ ë“¤ì–´ê°”ì„ ê²½ìš°ëŠ” WorkYN
	 * Work ë¬¸ìì—´ " íŒŒë¼ë¯¸í„° ê°’ì˜ ë°°ì—´ 0 í•˜ë‚˜ë¼ë„ ?XxObjectì— true ?
	 * ëª¨ë“ ê²Œ 0 ìœ¼ë¡œ ?XxObjectì— false 
	 * @param nArr
	 *            íŒŒë¼ë¯¸í„° ê°’
	 * @return  boolean true Work ì™„ë£Œ false Work ë¯¸ì™„ë£Œ
	 */
	public static boolean isResult(int[] nArr)
	{
		// Returns true only for a non-empty array with no zero element. For example, {1, 3} gives
		// true and {1, 0} gives false; null or empty gives false.
		if (nArr == null || nArr.length == 0)
			return false;

		for (int i = 0; i < nArr.length; i++)
		{
			if (nArr[i] == 0)
				return false;
		}
		return true;

	}

	/**
	 * ë¬¸ìì—´ì´ null or "" ì´ê±°ë‚˜, trim ë˜ê³  ë‚˜ì„œì˜ " í˜•íƒœ" dataì´í•˜ë©´
	 * íŒŒë¼ë¯¸í„° ê°’ìœ¼ë¡œ í•œê±°ë‚˜ 0ì˜ ê²½ìš°ëŠ” YesëŠ” Nullê³¼ ê°™ë‹¤ê³  ë³´ì´ë¯€ë¡œ
	 * Yes or No ê°€ì ¸ì˜¬ ê²½ìš°ëŠ” trimì„ ë˜ì§€ì•ŠëŠ” Libs ì´ìš©
	 * Edit ì˜ ë¬¸ìì—´ì„ ë°›ì„ê²½ìš°ëŠ” "Y", 0, 1 ë“±ì˜ í˜•íƒœë¥¼ ë‹´ì„ ê²½ìš°í•˜ˆ~~~~~
	 * @param	sField						íŒŒë¼ë¯¸í„° ê°’ ë¬¸ìì—´
	 * @return	boolean						true Null ê°’, false ê°’ ë„£ìŒ<br>
	 */
	public static boolean isNull(String sField)
	{
		// Whitespace-only input counts as null, so "  " gives true.
		if (sField != null && !sField.trim().equals(""))
			return false;
		return true;
	}

	public static boolean isNotNull(String sField)
	{
		return !isNull(sField) ? true : false;
	}

	/**
	 * ì…ë ¥ë°›ì€ ì¼ìì˜ ìˆ˜ë¥¼ ì¶œë ¥í•œë‹¤.
	 * @see TitUtility
	 * @param	sDate						ì…ë ¥ë°›ì€ ë¬¸ìì—´ ì¼ì
	 * @return	int							number
	 */
	public static int getDayCount(String sDate)
	{

		// sDate is read as yyyyMM..., with characters 4 and 5 holding the month. Shorter input
		// returns 0.
		if (sDate == null || sDate.length() < 6)
			return 0;

		try
		{
			int month = Integer.parseInt(sDate.substring(4, 6));

			if (month == 2)
			{
				int year = Integer.parseInt(sDate.substring(0, 4));
				return (year % 4) == 0 ? 29 : 28;
			}
			// Below 8, odd months have 31 days; from 8 on, even months do. So 7 gives 31, 8 gives
			// 31 and 9 gives 30. A non-numeric month returns 0.
			if (month < 8)
				return (month % 2) == 1 ? 31 : 30;
			else
				return (month % 2) == 0 ? 31 : 30;
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}

	/**
	 * í•´ë‹¹ ë…„ì›”ì˜ ë§ˆì§€ë§‰ ì¼ì˜ ê°’ì„ ë„˜ê¸°ëŠ”ë°
	 * ende = yyyy-MM-dd í•˜ê³  ì¼ì ë¶€ë¶„ì´ "" ì¨¼ë“¯ sEndë„ ì¼ì
	 * getLastDay(ende) ì•¡
	 * if (sEnd.length()==10) setData(xx....sEnd.substring(10)); ì¼ì ë¹¼ê³  setData
	 * @param	sDate						í•´ë‹¹ ë…„ì›”ì˜ ë§ˆì§€ë§‰ ì¼ì
	 * @return	String						ë…„ì›”ì˜ ë§ˆì§€ë§‰ ì¼ì ë„˜ê¸¸ ê°’ ì¼ì ë¹¼ê³  setData
	 */
	public static String getLastDay(String sDate)
	{

		if (sDate == null || sDate.length() < 6)
			return sDate;

		// Despite the name, month holds the day count from getDayCount.
		int month = getDayCount(sDate);

		if (month == 0)
			return sDate;
		else
			return sDate.substring(0, 6) + month;

	}

	/**
	 * ì‹œì‘ì¼ ë¶€í„° ì¢…ë£Œì¼ì„ Check í•œë‹¤.
	 * @param	frDate						ì‹œì‘ì¼
	 * @param	toDate						ì¢…ë£Œì¼
	 * @return int							ì‹œì‘ì¼ ë¶€í„° ì¢…ë£Œ ì¼ì ì‚¬ì´ì˜ ì¼ì í•˜ë£¨ë¥¼ ë”í•œ ìˆ˜ëŸ‰
	 */
	public static int getAfterDayCount(String frDate, String toDate)
	{
		return getAfterDayCount(frDate, toDate, "yyyyMMdd");
	}

	/**
	 * ì‹œì‘ì¼ ë¶€í„° ì¢…ë£Œì¼ì„ Check í•œë‹¤.
	 * @param	frDate						ì‹œì‘ì¼
	 * @param	toDate						ì¢…ë£Œì¼
	 * @return int							ì‹œì‘ì¼ ë¶€í„° ì¢…ë£Œ ì¼ì ì‚¬ì´ì˜ ì¼ì í•˜ë£¨ë¥¼ ë”í•œ ìˆ˜ëŸ‰
	 */
	public static int getAfterDayCount(String frDate, String toDate, String strFormat)
	{
		int howDay = 0;
		try
		{
			SimpleDateFormat fimt = new SimpleDateFormat(strFormat);
			long dif;
			long fr_dif = 0; // Difference of from_date in milliseconds
			long to_dif = 0; // Difference of to_date in milliseconds

			fimt.setTimeZone(TimeZone.getTimeZone("UTC"));
			fr_dif = fimt.parse(frDate).getTime();
			to_dif = fimt.parse(toDate).getTime();
			dif = to_dif - fr_dif;

			// Integer division truncates to whole days, and +1 makes the range inclusive. The same
			// day gives 1, the next day gives 2, and a toDate before frDate gives 0 or less.
			howDay = (int) ((dif / 1000 / 60 / 60 / 24) + 1);

		}
		catch (Exception e)
		{
			// Returns 0 when either date fails to parse with strFormat.
			return 0;
		}
		return howDay;
	}

	/**
	 * ì‹œì‘ì¼ ë¶€í„° ì¢…ë£Œì¼ì„ Check í•œë‹¤.
	 * 
	 * @param	frDate						ì‹œì‘ì¼
	 * @param	toDate						ì¢…ë£Œì¼
	 * @return int							ì‹œì‘ì¼ ë¶€í„° ì¢…ë£Œ ì¼ì ì‚¬ì´ì˜ ì¼ì í•˜ë£¨ë¥¼ ë”í•œ ìˆ˜ëŸ‰
	 */
	public static int getAfterMonthCount(String frDate, String toDate)
	{
		return getAfterMonthCount(frDate, toDate, "yyyyMM");
	}

	/**
	 * ì‹œì‘ì¼ ë¶€í„° ì¢…ë£Œì¼ì„ Check í•œë‹¤.
	 * @param	frDate						ì‹œì‘ì¼
	 * @param	toDate						ì¢…ë£Œì¼
	 * @return int							ì‹œì‘ì¼ ë¶€í„° ì¢…ë£Œ ì¼ì ì‚¬ì´ì˜ ì¼ì í•˜ë£¨ë¥¼ ë”í•œ ìˆ˜ëŸ‰
	 */
	public static int getAfterMonthCount(String frDate, String toDate, String strFormat)
	{
		int howMonth = 0;
		try
		{
			SimpleDateFormat fimt = new SimpleDateFormat(strFormat);
			long dif;
			long fr_dif = 0; // Difference of from_date in milliseconds
			long to_dif = 0; // Difference of to_date in milliseconds

			fr_dif = fimt.parse(frDate).getTime();
			to_dif = fimt.parse(toDate).getTime();
			//êµ¬ë¶„ì„ ìƒëµí•œí˜•íƒœ
			dif = to_dif - fr_dif;

			Calendar frCal = Calendar.getInstance();
			Calendar toCal = Calendar.getInstance();
			frCal.setTimeInMillis(fr_dif);
			toCal.setTimeInMillis(to_dif);
			howMonth = (toCal.get(Calendar.YEAR) - frCal.get(Calendar.YEAR)) * 12
					+ (toCal.get(Calendar.MONTH) - frCal.get(Calendar.MONTH)) + 1;
		}
		catch (Exception e)
		{
			return 0;
		}
		return howMonth;
	}
}
