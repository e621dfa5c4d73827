package tit.util;

import com.tobesoft.platform.data.Dataset;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Filelog class
 * <pre>
 * Filelog Utility.
 * 
 * 
 */
public class FileLog
{
	/**
	 * Per-thread buffer. Entry 0 is the file path, entry 1 the request name, entries from 2 on are
	 * the text written at endLog. Because it is inheritable, a thread started while a log is open
	 * gets the parent's List at creation, so the List is synchronized.
	 */
	private static ThreadLocal mLogObj = new InheritableThreadLocal();

	/**
	 * FileLog class
	 * ê¸°ëŠ¥ ì‹œì‘ì‹œì ì— Logìš© ê°ì²´ì— í´ë”ìœ„ì¹˜ë¥¼ ì¡ì•„ ì¤€ë‹¤.
	 * ì¢…ë£Œ ì‹œì ì— ê¸°ì¬ëœ ë‚´ìš©ì„ ê¸°ë¡í•œë‹¤.
	 * filelog.startLog("c:\\logs\\", "message"); " <- ì‹œì‘, ì¢…ë£Œì‹œ ê³µí†µ ìœ„ì¹˜ë¥¼ ì„¤ì •.
	 * filelog.println(strPath, "message"); <- ì¤‘ê°„ ë‚´ìš©ì„ ì…ë ¥í•œë‹¤.
	 * filelog.endLog(); <- ì¢…ë£Œ ì‹œì ì— ëª¨ë“  ë‚´ìš©ì„ ê¸°ë¡í•œë‹¤.
	 * Exception ì´ ë°œìƒí•  ê²½ìš° í•˜ë‚˜ì˜ ë¡œê·¸ íŒŒì¼ì— ëª¨ë“  ë‚´ìš©ì´ ë“¤ì–´ê°€ê²Œ ëœë‹¤.
	 * try {
	 * 	filelog.startLog("c:\\logs\\", this.toString());
	 * 	...
	 *     //exception ë°œìƒ
	 * } catch(Exception e) {
	 * 	filelog.println(strPath, e);
	 * } finally {
	 * 	filelog.endLog();
	 * }
	 * 
	 * ì´ ê°’ë“¤ì´ ìœ ì§€ë˜ëŠ” ë‹¨ìœ„ëŠ” ì„¸ì…˜ê°’ì´ ë‹¤ë¥¼ ê²½ìš°ë¥¼ ë¹„ë¡¯ ê¸°ì¬ í•´ì•¼ í•œë‹¤.
	 * </pre>
	 * 
	 */
	public static void startLog(String strPath, String strName)
	{
		List logObj = (List) mLogObj.get();

		// A second startLog before endLog is ignored, so nested calls keep the first path and
		// name.
		if (logObj != null)
		{
			return;
		}

		logObj = Collections.synchronizedList(new ArrayList());
		logObj.add(strPath);
		logObj.add(strName);
		// The start line is entry 2, so endLog's size check passes only after startLog has run.
		logObj.add("Request Start [ " + strName + " ]: " + TitUtility.getDateTimeString("yyyy/MM/dd HH:mm:ss"));
		mLogObj.set(logObj);
	}

	/**
	 * Appends the lines collected since startLog to the log file and clears them.
	 */
	public static void endLog()
	{
		List logObj = (List) mLogObj.get();

		try
		{
			// Without a prior startLog on this thread, nothing is written.
			if (logObj == null || logObj.size() < 3)
				return;

			StringBuffer strData = new StringBuffer("");

			// Starts at 2 to skip the path and name entries.
			for (int i = 2; i < logObj.size(); i++)
			{
				strData.append((String) logObj.get(i));
				strData.append("\n");
			}
			strData.append("Request End [" + (String) logObj.get(1) + "]:" + TitUtility.getDateTimeString("yyyy/MM/dd HH:mm:ss"));

			// The strPath given to startLog is opened as the file itself, in append mode.
			File book_file = new File((String) logObj.get(0));
			FileWriter fw = new FileWriter(book_file.getAbsolutePath(), true);
			Writer outs = new PrintWriter(new BufferedWriter(fw), true);
			outs.write(strData.toString());
			outs.close();
			fw.close();

		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Clearing in finally lets the next startLog on this thread begin fresh even if
			// writing failed. Without it, startLog would keep returning early.
			mLogObj.set(null);
		}
	}

	/**
	 * printlnë©”ì¸ ë©”ì†Œë“œ
	 * 
	 * <pre>
	 * System.out ì˜ printlnë©”ì†Œë“œë¥¼ ëŒ€ì²´í•œë‹¤. 
	 * -Datasetì˜ êµ¬ì¡° 
	 * obj Objtype : Column_name : ë°ì´í„°í˜•íƒœ 
	 * ê°ì²´ ì´ë¦„		ê°ì²´íƒ€ì…		ì¹¼ëŸ¼ëª…       ì¹¼ëŸ¼íƒ€ì…
	 * 0		Sting			String	   String
	 * 1		Integer			Wellknown  int
	 * 2		Double			Money      BigDecimal
	 * 3		Float			Number     float
	 * 4		Arraylist		Arr        null
	 * 5		BigDecimal		Decimal    BigDecimal
	 * 6		Dataset			Dataset    Dataset
	 * 
	 * </pre>
	 * 
	 * @param obj
	 *            Object
	 */
	public static void println(Object obj)
	{
		try
		{
			// Any failure is swallowed, so this never throws to the caller.
			println("c:\\tit.log", obj);
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * printlnë©”ì¸ ë©”ì†Œë“œ
	 * 
	 * @param strPath
	 *            strPath
	 * @param obj
	 *            Object
	 */
	public static void println(String strPath, Object obj)
	{
		try
		{
			List logObj = (List) mLogObj.get();

			// With no active startLog, obj is written straight to strPath. Otherwise the strPath
			// argument is ignored and the text is buffered for the file named in startLog.
			if (logObj == null)
			{
				printlnInternal(strPath, obj);
				return;
			}

			StringWriter strWrr = new StringWriter();
			PrintWriter outs = new PrintWriter(strWrr);

			outs.write("[" + TitUtility.getDateTimeString("yyyy/MM/dd HH:mm:ss") + "]\n");

			if (obj == null)
			{
				outs.write("This Value is NULL \n");
			}
			else if (obj instanceof Throwable)
			{
				((Throwable) obj).printStackTrace(outs);
			}
			else if (obj instanceof Object[])
			{
				Object[] o = (Object[]) obj;
				for (int i = 0; i < o.length; i++)
				{
					if (o[i] == null)
						outs.write("\tValue[" + i + "] : null \n");
					else
						outs.write("\tValue[" + i + "] : " + o[i].toString() + "\t" + o[i].getClass().getName() + " \n");
				}
			}
			else if (obj instanceof String[])
			{
				String[] o = (String[]) obj;
				for (int i = 0; i < o.length; i++)
				{
					if (o[i] == null)
						outs.write("\tValue[" + i + "] : null \n");
					else
						outs.write("\tValue[" + i + "] : " + o[i].toString() + "\t java.lang.String \n");
				}
			}
			else if (obj instanceof Dataset)
			{
				Dataset ds = (Dataset) obj;
				ds.writeTo(outs);
			}
			else
			{
				outs.write(obj.toString() + "\n");
			}

			logObj.add(strWrr.toString());
			outs.close();
		}
		catch (Throwable e)
		{
			// Errors are only printed; logging never throws to the caller.
			e.printStackTrace();
		}
	}

	/**
	 * Appends obj directly to the file at strPath.
	 * 
	 * @param strPath
	 *            strPath
	 * @param obj
	 *            Object
	 */
	private static void printlnInternal(String strPath, Object obj)
	{
		FileWriter fw = null;
		try
		{
			File book_file = new File(strPath);
			fw = new FileWriter(book_file.getAbsolutePath(), true);
			PrintWriter outs = new PrintWriter(new BufferedWriter(fw), true);

			outs.write("[" + TitUtility.getDateTimeString("yyyy/MM/dd HH:mm:ss") + "]\n");

			if (obj == null)
			{
				outs.write("This Value is NULL \n");
			}
			else if (obj instanceof Throwable)
			{
				((Throwable) obj).printStackTrace(outs);
			}
			else if (obj instanceof Object[])
			{
				Object[] o = (Object[]) obj;
				for (int i = 0; i < o.length; i++)
				{
					if (o[i] == null)
						outs.write("\tValue[" + i + "] : null \n");
					else
						outs.write("\tValue[" + i + "] : " + o[i].toString() + "\t" + o[i].getClass().getName() + " \n");
				}
			}
			else if (obj instanceof String[])
			{
				String[] o = (String[]) obj;
				for (int i = 0; i < o.length; i++)
				{
					if (o[i] == null)
						outs.write("\tValue[" + i + "] : null \n");
					else
						outs.write("\tValue[" + i + "] : " + o[i].toString() + "\t java.lang.String \n");
				}
			}
			else if (obj instanceof Dataset)
			{
				Dataset ds = (Dataset) obj;
				ds.writeTo(outs);
			}
			else
			{
				outs.write(obj.toString() + "\n");
			}

			outs.close();
			fw.close();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (Exception ce)
				{
				}
			}
		}
	}

	/**
	 * ë¡œê·¸ íŒŒì¼ì´ì™„ì„±ëœ ì´ë¦„ì„ìƒì„± 2005 - 02 - 09_11 type:day, week, hour
	 * 
	 * @param strType
	 *            strType
	 * @return String
	 */
	public static String getLogFileName(String strType)
	{
		// Trimmed, so " week " matches. Any other value, including "day", gives yyyy-MM-dd. A null
		// strType throws NullPointerException.
		if (strType.trim().equals("time"))
		{
			return TitUtility.getDateTimeString("yyyy-MM-dd(a HH)");
		}
		else if (strType.trim().equals("week"))
		{
			return TitUtility.getDateTimeString("yyyy-MM(W)");
		}
		else
		{
			return TitUtility.getDateTimeString("yyyy-MM-dd");
		}

	}
}
