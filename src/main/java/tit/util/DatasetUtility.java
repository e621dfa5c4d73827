package tit.util;

import com.tobesoft.platform.data.Dataset;

import java.util.Date;

/**
 * <B>Tobase Platform</B>. <BR>
 * DataSet ê¸°ëŠ¥(ì»¬ëŸ¼ê°’ ê°€ì ¸ì˜¤ê¸°)ì„ í™•ì¥í•œë‹¤.
 * 
 */
public class DatasetUtility
{
	/**
	 * Datasetì˜ nRowì˜ strColIdëª…ì˜ ì»¬ëŸ¼ì„ Stringìœ¼ë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param nRow
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ Rowì„ ì…ë ¥(0 : 1ë²ˆì§¸ row).
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID(ë§ˆì§€ë§‰ Row = 0)
	 * @param strDefVal
	 *            nullì´ê±°ë‚˜ ê°’ì´ ì—†ì„ ë•Œ return ê°’
	 * @return String ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static String getString(Dataset obj, int nRow, String strColId,
			String strDefVal)
	{
		// Only a null from the Dataset is replaced by strDefVal. An empty string is returned as it
		// is, unlike getStringSpace. nRow and strColId go to the Dataset without any check here.
		String strCol = obj.getColumnAsString(nRow, strColId);

		// strDefVal may itself be null, and the overloads without a default pass exactly that.
		return strCol == null ? strDefVal : strCol;
	}

	/**
	 * Datasetì˜ nRowì˜ strColIdëª…ì˜ ì»¬ëŸ¼ì„ Stringìœ¼ë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param nRow
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ Rowì„ ì…ë ¥(0 : 1ë²ˆì§¸ row).
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID(ë§ˆì§€ë§‰ Row = 0)
	 * @return String ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static String getString(Dataset obj, int nRow, String strColId)
	{
		// The default is null, so a missing value comes back as null and callers must check for
		// it.
		return getString(obj, nRow, strColId, null);
	}

	/**
	 * Datasetì˜ strColIdëª…ì˜ ì²« ë²ˆì§¸ ì»¬ëŸ¼ì„ Stringìœ¼ë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 */
	public static String getString(Dataset obj, String strColId)
	{
		// Row 0 is the first row of the Dataset.
		return getString(obj, 0, strColId, null);
	}

	/**
	 * datasetì˜ strColIdëª…ì˜ ì²« ë²ˆì§¸ ì»¬ëŸ¼ì˜ ê°’ì„ Stringìœ¼ë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 * @param strDefVal
	 *            nullì´ê±°ë‚˜ ê°’ì´ ì—†ì„ ë•Œ return ê°’
	 * @return String ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static String getString(Dataset obj, String strColId, String strDefVal)
	{
		// Reads row 0, the same as getString(obj, 0, strColId, strDefVal).
		return getString(obj, 0, strColId, strDefVal);
	}

	/**
	 * datasetì˜ strColIdëª…ì˜ ì²« ë²ˆì§¸ ì»¬ëŸ¼ì˜ ê°’ì„ Stringìœ¼ë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 * @param strDefVal
	 *            nullì´ê±°ë‚˜ ê°’ì´ ì—†ê±°ë‚˜, trim simbol(SPACE)ì¼ ë•Œì˜ return ê°’
	 * @return String ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static String getStringSpace(Dataset obj, String strColId, String strDefVal)
	{
		// Unlike getString, an empty string "" also falls back to strDefVal. Nothing is trimmed,
		// so a value of only spaces is returned unchanged.
		String strCol = obj.getColumnAsString(0, strColId);

		return (strCol == null || strCol.equals("")) ? strDefVal : strCol;
	}

	/**
	 * datasetì˜ strColIdëª…ì˜ ì²« ë²ˆì§¸ ì»¬ëŸ¼ì˜ ê°’ì„ Stringìœ¼ë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param nRow
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ Rowì„ ì…ë ¥(0 : 1ë²ˆì§¸ row).
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 * @param strDefVal
	 *            nullì´ê±°ë‚˜ ê°’ì´ ì—†ê±°ë‚˜, trim simbol(SPACE)ì¼ ë•Œì˜ return ê°’
	 * @return String ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static String getStringSpace(Dataset obj, int nRow, String strColId, String strDefVal)
	{
		// Same rule as the row-0 overload: both null and "" map to strDefVal.
		String strCol = obj.getColumnAsString(nRow, strColId);

		return (strCol == null || strCol.equals("")) ? strDefVal : strCol;
	}

	/**
	 * Datasetì˜ nRowì˜ strColIdì˜ ì»¬ëŸ¼ì„ Integerë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param nRow
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ Rowì„ ì…ë ¥(0 : 1ë²ˆì§¸ row).
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID(ë§ˆì§€ë§‰ Row = 0)
	 * @param nDefVal
	 *            nullì´ê±°ë‚˜ ê°’ì´ ì—†ì„ ë•Œ return ê°’
	 * @return Integer ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static Integer getInteger(Dataset obj, int nRow, String strColId, int nDefVal)
	{
		// nDefVal is boxed only when the column is null. Otherwise the Integer the Dataset
		// returned is passed back.
		Integer nCol = obj.getColumnAsInteger(nRow, strColId);
		return (nCol == null) ? new Integer(nDefVal) : nCol;

	}

	/**
	 * Datasetì˜ nRowì˜ strColIdì˜ ì»¬ëŸ¼ì„ Integerë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param nRow
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ Rowì„ ì…ë ¥(0 : 1ë²ˆì§¸ row).
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID(ë§ˆì§€ë§‰ Row = 0)
	 * @return Integer ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static Integer getInteger(Dataset obj, int nRow, String strColId)
	{
		// The default is 0, so a missing value cannot be told apart from a stored 0.
		return getInteger(obj, nRow, strColId, 0);

	}

	/**
	 * Datasetì˜ strColIdì˜ ì²«ë²ˆì§¸ ì»¬ëŸ¼ì„ Integerë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 */
	public static Integer getInteger(Dataset obj, String strColId)
	{
		// Row 0 with default 0.
		return getInteger(obj, 0, strColId, 0);

	}

	/**
	 * Datasetì˜ strColIdì˜ ì²«ë²ˆì§¸ ì»¬ëŸ¼ì„ Integerë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 * 
	 * @param nDefVal
	 *            nullì´ê±°ë‚˜ ê°’ì´ ì—†ì„ ë•Œ return ê°’
	 */
	public static Integer getInteger(Dataset obj, String strColId, int nDefVal)
	{
		return getInteger(obj, 0, strColId, nDefVal);

	}

	/**
	 * Datasetì˜ nRowì˜ strColIdì˜ ì»¬ëŸ¼ì„ Doubleë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param nRow
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ Rowì„ ì…ë ¥(0 : 1ë²ˆì§¸ row).
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 * @param dDefVal
	 *            null ë˜ëŠ” ê°’ì´ ì—†ì„ ë•Œì˜ return ê°’
	 * @return Double ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static Double getDouble(Dataset obj, int nRow, String strColId, double dDefVal)
	{
		// dDefVal is boxed only when the column is null. Otherwise the Dataset's Double is
		// returned.
		Double dCol = obj.getColumnAsDouble(nRow, strColId);
		return (dCol == null) ? new Double(dDefVal) : dCol;
	}

	/**
	 * Datasetì˜ nRowì˜ strColIdì˜ ì»¬ëŸ¼ì„ Doubleë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param nRow
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ Rowì„ ì…ë ¥(0 : 1ë²ˆì§¸ row).
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 * @return Double ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static Double getDouble(Dataset obj, int nRow, String strColId)
	{
		// The default is 0.0, so a missing value looks the same as a stored zero.
		return getDouble(obj, nRow, strColId, 0.0d);
	}

	/**
	 * Datasetì˜ strColIdì˜ ì²«ë²ˆì§¸ ì»¬ëŸ¼ì„ Doubleë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 */
	public static Double getDouble(Dataset obj, String strColId)
	{
		// Row 0 with default 0.0.
		return getDouble(obj, 0, strColId, 0.0d);
	}

	/**
	 * Datasetì˜ strColIdì˜ ì²«ë²ˆì§¸ ì»¬ëŸ¼ì„ Doubleë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 * @param dDefVal
	 *            null ë˜ëŠ” ê°’ì´ ì—†ì„ ë•Œì˜ return ê°’
	 */
	public static Double getDouble(Dataset obj, String strColId, double dDefVal)
	{
		return getDouble(obj, 0, strColId, dDefVal);
	}

	/**
	 * Datasetì˜ nRowì˜ strColIdì˜ ì»¬ëŸ¼ì„ intë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param nRow
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ Rowì„ ì…ë ¥(0 : 1ë²ˆì§¸ row).
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID(ë§ˆì§€ë§‰ Row = 0)
	 * @param nDefVal
	 *            nullì´ê±°ë‚˜ ê°’ì´ ì—†ì„ ë•Œì˜ return ê°’
	 * @return int ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static int getInt(Dataset obj, int nRow, String strColId, int nDefVal)
	{
		// Unboxing cannot meet a null here, because getInteger always puts nDefVal in place of a
		// null column.
		return (getInteger(obj, nRow, strColId, nDefVal)).intValue();
	}

	/**
	 * Datasetì˜ nRowì˜ strColIdì˜ ì»¬ëŸ¼ì„ intë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param nRow
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ Rowì„ ì…ë ¥(0 : 1ë²ˆì§¸ row).
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 * @return int ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static int getInt(Dataset obj, int nRow, String strColId)
	{
		// The default is 0.
		return getInt(obj, nRow, strColId, 0);
	}

	/**
	 * Datasetì˜ strColIdì˜ ì²«ë²ˆì§¸ ì»¬ëŸ¼ì„ intë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 */
	public static int getInt(Dataset obj, String strColId)
	{
		return getInt(obj, 0, strColId, 0);
	}

	/**
	 * Datasetì˜ strColIdì˜ ì²«ë²ˆì§¸ ì»¬ëŸ¼ì„ intë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 * @param nDefVal
	 *            nullì´ê±°ë‚˜ ê°’ì´ ì—†ì„ ë•Œì˜ return ê°’
	 */
	public static int getInt(Dataset obj, String strColId, int nDefVal)
	{
		return getInt(obj, 0, strColId, nDefVal);
	}

	/**
	 * Datasetì˜ nRowì˜ strColIdì˜ ì»¬ëŸ¼ì„ doubleë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param nRow
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ Rowì„ ì…ë ¥(0 : 1ë²ˆì§¸ row).
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID(ë§ˆì§€ë§‰ Row = 0)
	 * @param dDefVal
	 *            nullì´ê±°ë‚˜ ê°’ì´ ì—†ì„ ë•Œì˜ return ê°’
	 * @return double ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static double getDbl(Dataset obj, int nRow, String strColId, double dDefVal)
	{
		// The cast unboxes the Double. getDouble never returns null, because it substitutes
		// dDefVal, so this unboxing does not throw.
		return (double) getDouble(obj, nRow, strColId, dDefVal);
	}

	/**
	 * Datasetì˜ nRowì˜ strColIdì˜ ì»¬ëŸ¼ì„ doubleë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param nRow
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ Rowì„ ì…ë ¥(0 : 1ë²ˆì§¸ row).
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 * @return double ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static double getDbl(Dataset obj, int nRow, String strColId)
	{
		// The default is 0.0.
		return getDbl(obj, nRow, strColId, 0.0d);
	}

	/**
	 * Datasetì˜ strColIdì˜ ì²«ë²ˆì§¸ ì»¬ëŸ¼ì„ doubleë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 */
	public static double getDbl(Dataset obj, String strColId)
	{
		return getDbl(obj, 0, strColId, 0.0d);
	}

	/**
	 * Datasetì˜ strColIdì˜ ì²«ë²ˆì§¸ ì»¬ëŸ¼ì„ doubleë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 * @param dDefVal
	 *            nullì´ê±°ë‚˜ ê°’ì´ ì—†ì„ ë•Œì˜ return ê°’
	 */
	public static double getDbl(Dataset obj, String strColId, double dDefVal)
	{
		return getDbl(obj, 0, strColId, dDefVal);
	}

	/**
	 * Datasetì˜ nRowì˜ strColIdì˜ ì»¬ëŸ¼ì„ Dateë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ. ë‚ ì§œë¥¼ ìŠ¤íŠ¸ë§ìœ¼ë¡œ ì…ë ¥í•˜ì—¬ë„ Date í˜•íƒœë¡œ
	 * ë³€í™˜í•´ì„œ return í•´ì¤€ë‹¤.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param nRow
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ Rowì„ ì…ë ¥(0 : 1ë²ˆì§¸ row).
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID(ë§ˆì§€ë§‰ Row = 0)
	 * @param dtDefVal
	 *            nullì´ê±°ë‚˜ ê°’ì´ ì—†ì„ ë•Œì˜ return ê°’
	 * @return Date ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static Date getDate(Dataset obj, int nRow, String strColId, Date dtDefVal)
	{
		// Only a null result is replaced by dtDefVal. Any conversion of the stored value is left
		// to getColumnAsDate.
		Date dtCol = obj.getColumnAsDate(nRow, strColId);

		return (dtCol == null) ? dtDefVal : dtCol;
	}

	/**
	 * Datasetì˜ nRowì˜ strColIdì˜ ì»¬ëŸ¼ì„ Dateë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ. ë‚ ì§œë¥¼ ìŠ¤íŠ¸ë§ìœ¼ë¡œ ì…ë ¥í•˜ì—¬ë„ Date í˜•íƒœë¡œ
	 * ë³€í™˜í•´ì„œ return í•´ì¤€ë‹¤.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param nRow
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ Rowì„ ì…ë ¥(0 : 1ë²ˆì§¸ row).
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID(ë§ˆì§€ë§‰ Row = 0)
	 * @return Date ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static Date getDate(Dataset obj, int nRow, String strColId)
	{
		// The default is null, so callers must handle a null Date.
		return getDate(obj, nRow, strColId, null);
	}

	/**
	 * Datasetì˜ nRowì˜ strColIdì˜ ì²«ë²ˆì§¸ ì»¬ëŸ¼ì„ Dateë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ. ë‚ ì§œë¥¼ ìŠ¤íŠ¸ë§ìœ¼ë¡œ ì…ë ¥í•˜ì—¬ë„ Date í˜•íƒœë¡œ
	 * ë³€í™˜í•´ì„œ return í•´ì¤€ë‹¤.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 * @return Date ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static Date getDate(Dataset obj, String strColId)
	{
		return getDate(obj, 0, strColId, null);
	}

	/**
	 * Datasetì˜ nRowì˜ strColIdì˜ ì²«ë²ˆì§¸ ì»¬ëŸ¼ì„ Dateë¡œ ê°€ì ¸ì˜¤ëŠ” ë©”ì„œë“œ. ë‚ ì§œë¥¼ ìŠ¤íŠ¸ë§ìœ¼ë¡œ ì…ë ¥í•˜ì—¬ë„ Date í˜•íƒœë¡œ
	 * ë³€í™˜í•´ì„œ return í•´ì¤€ë‹¤.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID
	 * @param dtDefVal
	 *            nullì´ê±°ë‚˜ ê°’ì´ ì—†ì„ ë•Œì˜ return ê°’
	 * @return Date ì»¬ëŸ¼ ë°ì´í„°
	 */
	public static Date getDate(Dataset obj, String strColId, Date dtDefVal)
	{
		return getDate(obj, 0, strColId, dtDefVal);
	}

	/**
	 * Datasetì˜ nRowì˜ strColIdì˜ ì²«ë²ˆì§¸ ì»¬ëŸ¼ì„ ì²´í¬ë°•ìŠ¤í˜•íƒœì˜ Stringê°’ yes ë˜ëŠ” Noì„ ë³€í™˜ í•´ì¤€ë‹¤.
	 *
	 * @param obj
	 *            Dataset í˜•íƒœì˜ ê°ì²´
	 * @param nRow
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ Rowì„ ì…ë ¥(0 : 1ë²ˆì§¸ row).
	 * @param strColId
	 *            ê°€ì ¸ì˜¬ ì»¬ëŸ¼ì˜ ID(ë§ˆì§€ë§‰ Row = 0)
	 * @param strBoolArr
	 *            ìŠ¤íŠ¸ë§ê°’ ì •ì˜ (null ì¸ ê²½ìš°ëŠ” {"Y", "N"})
	 * @return Stinrg ì²´í¬ë°•ìŠ¤ í˜•íƒœì˜ ê°’
	 */
	public static String getCheckValue(Dataset obj, int nRow, String strColId, String[] strBoolArr)
	{
		// A null array falls back to {"Y", "N"}. A caller-supplied array needs at least two
		// entries: index 0 is the true value and index 1 the false value.
		if (strBoolArr == null)
			strBoolArr = new String[] {"Y", "N"};

		// The default "0" makes a null column fall through every test below to strBoolArr[1].
		String strCol = getString(obj, nRow, strColId, "0");

		// "1" must match exactly. "YES", "Y" and "true" below are compared ignoring case, so "y"
		// or "TRUE" give strBoolArr[0]. Anything else, including "", " Y" or "0", gives
		// strBoolArr[1].
		if (strCol.equals("1"))
			return strBoolArr[0];

		if (strCol.equalsIgnoreCase("YES"))
			return strBoolArr[0];

		if (strCol.equalsIgnoreCase("Y"))
			return strBoolArr[0];

		if (strCol.equalsIgnoreCase("true"))
			return strBoolArr[0];

		return strBoolArr[1];
	}
}
