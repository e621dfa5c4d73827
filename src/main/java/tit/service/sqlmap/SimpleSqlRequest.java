/*
 * Builds the SQL text and bind parameters for one mapped SQL record, and finds each bind value
 * among named input objects. Callers register inputs with addParamObject, attach the record with
 * setSqlRecord and then call getSql. For a dynamic record, getSql runs parseSql, which fills
 * paramMap and paramReadMap with position-to-name and position-to-read-type entries, so the
 * position-based accessors depend on it. A static record supplies its own fixed SQL and parameter
 * maps. getParamValue then resolves a name against the inputs, reading a column of the first row
 * when the input is a Dataset.
 */
package tit.service.sqlmap;

import com.tobesoft.platform.data.ColumnInfo;
import com.tobesoft.platform.data.Dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tit.base.ServiceManagerFactory;
import tit.util.DatasetUtility;

public class SimpleSqlRequest implements SqlRequest {
  /**
   * Named inputs registered by addParamObject: Maps, Datasets or plain values. They are found by
   * the part of a parameter name before the first dot, by the whole name, or by the record's
   * default input name.
   */
  protected Map paramObjects = new HashMap();

  /**
   * Bind position to parameter name for a dynamic record, rebuilt by each parseSql; positions
   * start at 0.
   */
  protected Map paramMap = null;
  /**
   * Bind position to the read type written after ':' in a marker, or an empty string when none was
   * given.
   */
  protected Map paramReadMap = null;
  protected SqlMapRecord record = null;
  /**
   * Elements of expanded #$name# lists, keyed as name[0], name[1] and so on; getParamValue checks
   * this map before any other input.
   */
  protected Map arrayParamValue = null;

  protected String mInputName;
  protected String mOutputname;

  /**
   * With this read type, as in #A.amt:ORG#, getParamValue reads a Dataset value through
   * getOrgIndex and getOrgColumn instead of the current row.
   */
  protected final static String READ_ORG = "ORG";

  /**
   * -1 means no explicit null type was set, so getNullType falls back to the SqlUtility setting.
   */
  protected int mNullType = -1;

  /**
   * Index last passed to getParamValue(int), or -1 after parseSql; getParamIndexByName starts its
   * search here.
   */
  protected int mCurrIndex = -1;

  public void addParamObject(String key, Object paramObject) {
    paramObjects.put(key, paramObject);
  }

  public Map getParameterMap() {
    // A dynamic record uses the map built by the last parseSql, so this is null until getSql has
    // run for it.
    return record.isDynamic() ? (Map)paramMap : record.getStaticParam();
  }
  
  public String getParamReadType(int key) {
    Object obj = null;
    if (record.isDynamic())
      obj = (String)paramReadMap.get(new Integer(key));
    else {
      obj = (String)record.getStaticParamReadType().get(new Integer(key));
    }
    // A missing entry, such as position -1 from a failed name lookup, comes back as an empty
    // string, which never matches READ_ORG.
    return obj == null ? "" : (obj).toString();
  }

  public int getParamSize() {
    return getParameterMap().size();
  }

  public Object getParamObject(String key) {
    return paramObjects.get(key);
  }

  public int getParamType(int index) {
    String paramName = getParamNameByIndex(index);
    // Input columns take precedence over output columns of the same name; a name in neither list
    // binds as VARCHAR.
    SqlMapColumn paramInfo = record.getInputColumn(paramName);
    if (paramInfo == null)
      paramInfo = record.getOutputColumn(paramName);
    if (paramInfo != null)
      return paramInfo.getSqlType();
    else
      return java.sql.Types.VARCHAR;
  }

  public int getInOutType(int index) {
    String paramName = getParamNameByIndex(index);
    SqlMapColumn input = getRecord().getInputColumn(paramName);
    SqlMapColumn output = getRecord().getOutputColumn(paramName);
    // 3 = in/out, 2 = out, 1 = in
    if (input != null && output != null)
      return 3;
    else if (output != null)
      return 2;
    else
      return 1;
  }

  public String getParamNameByIndex(int index) {
    if (index > getParamSize())
      throw new IllegalStateException(" Parameter Index [" + index
          + "] is not valid.");
    // The returned name is null when the map has no entry at that position.
    return (String)getParameterMap().get(new Integer(index));
  }

  public int getParamIndexByName(String paramName) {
    Map paramMap = getParameterMap();
    int from = 0;
    // Starting at the current bind position makes a name bound at several positions resolve to the
    // occurrence now being read, not its first one, so each occurrence keeps its own read type.
    if (mCurrIndex >= 0)
      from = mCurrIndex;
    // Scans keys from the start position to size-1 and returns -1 when the name is not found.
    for (int i = from; i < paramMap.size(); i++) {
      if (paramName.equals((String)paramMap.get(new Integer(i))))
        return i;
    }
    return -1;
  }

  public Object getParamValue(int index) {
    // Records the position so that the name-based lookup below finds this occurrence's read type.
    mCurrIndex = index;
    return getParamValue(getParamNameByIndex(index));
  }

  public Object getParamValue(String key) {
    // Expanded list elements are stored ready to bind and skip all other resolution.
    if (arrayParamValue != null && arrayParamValue.containsKey(key)) {
      Object value = arrayParamValue.get(key);
      return value;
    }

    Object param = null;
    String name = key;
    Object data = null;
    int index = key.indexOf(".");
    // In a dotted key such as A.amt, A names the input object and amt the entry or column; if no
    // object A exists, the whole key is tried as a plain input name.
    if (index != -1) {
      String obj = key.substring(0, index);
      name = key.substring(index + 1);
      data = paramObjects.get(obj);
      if (data == null)
        param = paramObjects.get(key);
      else if (data instanceof Map) {
        param = ((Map)data).get(name);
      } else if (data instanceof Dataset) {
        // Dataset는 한 행만 있다고 가정한다.
        param = data;
      }
    }
    if (param == null)
      param = paramObjects.get(key);
    
    // Only undotted keys fall back to the record's default input, so amt can come from that
    // input's Map or Dataset.
    if (record.getDefaultInputName() != null && param == null && index == -1) {
      data = paramObjects.get(record.getDefaultInputName());
      if (data != null) {
        if (data instanceof Map)
          param = ((Map)data).get(key);
        else if (data instanceof Dataset) {
          // Dataset는 한 행만 있다고 가정한다.
          param = data;
        }
      }
    }

    if (param == null)
      return null;
    // A Dataset input yields column name at the row index held in type, which stays 0, converted
    // by the column's declared type; an absent column gives null.
    if (param instanceof Dataset) {
      Object obj = null;
      Dataset dataset = (Dataset)param;
      String readType = getParamReadType(getParamIndexByName(key));
      int type = 0;
      if (dataset.getColumnIndex(name) != -1) {
        ColumnInfo ci = dataset.getColumnInfo(dataset.getColumnIndex(name));
        try {
          switch (ci.getColumnType()) {
          // integer values
          case 2:
          case 11:
            // With the ORG read type, a -1 from getOrgIndex gives null instead of a value.
            if (readType.equals(READ_ORG)) {
              int orgIndex = dataset.getOrgIndex(type);
              obj = (orgIndex == -1) ? null : new Integer(dataset.getOrgColumn(
                  orgIndex, name).getInteger());
            } else
              obj = new Integer(dataset.getColumnAsInteger(type, name));
            break;
          // floating point values
          case 4:
            if (readType.equals(READ_ORG)) {
              int orgIndex = dataset.getOrgIndex(type);
              obj = (orgIndex == -1) ? null : new Double(dataset.getOrgColumn(
                  orgIndex, name).getDouble());
            } else
              obj = new Double(dataset.getColumnAsDouble(type, name));
            break;
          // date values
          case 8:
            java.util.Date date;
            if (readType.equals(READ_ORG)) {
              int orgIndex = dataset.getOrgIndex(type);
              date = (orgIndex == -1) ? null : dataset.getOrgColumn(orgIndex,
                  name).getDate();
            } else
              date = (java.util.Date)dataset.getColumnAsDate(type, name);
            java.util.Date udate = null;
            // A Date is converted to java.sql.Date for binding; when the column yields no Date,
            // its string form is parsed by SqlUtility.getDate instead.
            if (date != null) {
              udate = (java.util.Date)date;
              obj = new java.sql.Date(udate.getTime());
            } else {
              String str;
              if (readType.equals(READ_ORG)) {
                int orgIndex = dataset.getOrgIndex(type);
                str = (orgIndex == -1) ? null : dataset.getOrgColumn(orgIndex,
                    name).getString();
              } else
                str = dataset.getColumnAsString(type, name);
              obj = SqlUtility.getDate(str);
            }
            break;
          // binary values
          case 9:
            if (readType.equals(READ_ORG)) {
              int orgIndex = dataset.getOrgIndex(type);
              obj = (orgIndex == -1) ? null : dataset.getOrgColumn(orgIndex,
                  name).getBinary();
            } else
              obj = dataset.getColumnAsByteArray(type, name);
            break;
          default:
            if (readType.equals(READ_ORG)) {
              int orgIndex = dataset.getOrgIndex(type);
              obj = (orgIndex == -1) ? null : dataset.getOrgColumn(orgIndex,
                  name).getString();
            } else
              obj = dataset.getColumnAsString(type, name);
          }
        } catch (NullPointerException e) {
          // A NullPointerException while reading the column is reported as a null value rather
          // than propagated.
          return null;
        }
      }
      return obj;
    } else {
      // A non-Dataset value whose text is empty binds as null, so an empty string and a missing
      // value are treated alike.
      if (param.toString().equals(""))
        param = null;
      return param;
    }
  }

  public String getSql() {
    String paramStr = null;

    if (!getRecord().isDynamic()) {
      // A static record must have exactly one paragraph; otherwise the message found for
      // FSQL_00007 is thrown as SqlMapInvalidException.
      if (getRecord().getParagraph().size() != 1)
        throw new SqlMapInvalidException(
            ServiceManagerFactory.getMessageRecordFactory()
                .findMessage("FSQL_00007"));
      paramStr = getRecord().getStaticSql();
    } else
      paramStr = parseSql();

    StringBuffer sb = new StringBuffer();

    // The header lines are SQL line comments, so the database ignores the record name and optional
    // comment put in front of the statement.
    sb.append("-- ").append(getRecord().getFullName()).append("\n");

    String comments = SqlUtility.getSqlComments(this);
    if (comments != null && comments.length() > 0)
      sb.append("-- ").append(comments).append("\n");
    sb.append(paramStr);
    return sb.toString();
  }

  public void setSqlRecord(SqlMapRecord record) {
    this.record = record;
  }

  public void setInoutputName(String inputname, String outputname) {
    this.mInputName = inputname;
    this.mOutputname = outputname;
  }

  public SqlMapRecord getRecord() {
    return this.record;
  }

  /**
   * A name not set through setInoutputName falls back to the record's default input or output
   * name.
   */
  public String getInputName() {
    return mInputName == null ? record.getDefaultInputName() : mInputName;
  }

  public String getOutputName() {
    return mOutputname == null ? record.getDefaultOutputName() : mOutputname;
  }

  protected String parseSql() {
    // Each parse starts numbering afresh, so positions in paramMap follow the order of the ?
    // markers in the returned SQL.
    mCurrIndex = -1;
    paramMap = new HashMap();
    paramReadMap = new HashMap();
    List paragraphList = record.getParagraph();
    StringBuffer strBuff = new StringBuffer();
    List strList = null;
    int index = 0;
    int paramIndex = 0;
    for (index = 0; index < paragraphList.size(); index++) {
      SqlParagraph paragraph = (SqlParagraph)paragraphList.get(index);
      // Each paragraph is rendered with this request passed in; a null result drops the paragraph,
      // and each kept one is prefixed with a space.
      String str = paragraph.getSql(this);
      if (str != null) {
        strBuff.append(" ").append(str);
      }
    }
    // Markers in the joined text are replaced in one pass; element 0 of the result, the next free
    // position, is not needed here.
    strList = getSubString(paramIndex, strBuff.toString());
    return strList.get(1).toString();
  }

  public Set nameSet() {
    return getParameterMap().keySet();
  }
  
  public void clearParam(){
  	// Because paramMap and paramReadMap are reset, a dynamic record needs a new getSql before its
  	// parameters can be read again.
  	paramMap = null; 
  	paramObjects.clear();
  	paramReadMap = null;
  	arrayParamValue = null;
  }

  /**
   * Replaces #name[:readType]# markers with bind variables; #$name# expands
   * to a list of binds, #+name# inlines the value as SQL. Text after "--"
   * up to the end of the line and characters after '\' are copied as is.
   */
  protected List getSubString(int index, String text) {
    // param is set between an opening and a closing '#', type after ':' inside a marker, list
    // after '$' and subString after '+'. comment is set after a '-', and ch means the next
    // character, or the rest of the line when comment is also set, is copied as is.
    boolean param = false;
    boolean type = false;
    boolean list = false;
    boolean subString = false;
    boolean comment = false;
    boolean ch = false;

    StringBuffer sql = new StringBuffer();

    StringBuffer param_name = new StringBuffer();
    StringBuffer param_rtype = new StringBuffer();
    // For ' a = #A.x# and b in (#$ids#)' with ids holding two values and index 0, the output is '
    // a = ? and b in (?,?)'. Positions 0, 1 and 2 map to A.x, ids[0] and ids[1], and 3 is returned
    // as the next index.
    for (int i = 0; i < text.length(); i++) {
      char currCh = text.charAt(i);
      // After '--', everything up to and including the newline is copied, so a '#' inside a line
      // comment is not taken as a marker.
      if (comment && ch) {
        if (currCh == '\n') {
          ch = false;
          comment = false;
        }
        sql.append(currCh);
        continue;
      }

      if (ch) {
        sql.append(currCh);
        ch = false;
        continue;
      }

      switch (currCh) {
      case '\\':
        ch = true;
        comment = false;
        break;
      // A first '-' only marks a possible comment, and any other character clears it again, so a
      // single minus sign stays ordinary text.
      case '-':
        if (comment)
          ch = true;
        else
          comment = true;
        sql.append(currCh);
        break;
      case '#':
        comment = false;
        if (param) {
          if (subString) {
            // The value of a #+name# marker is parsed recursively with the same numbering, so
            // markers inside the inlined text become binds too; a null value inlines nothing.
            Object paramValue = getParamValue(param_name.toString());
            if (paramValue != null) {
              List strList = getSubString(index, paramValue.toString());
              if (strList != null && strList.size() == 2) {
                index = ((Integer)strList.get(0)).intValue();
                sql.append((String)strList.get(1));
              }
            }
          } else if (list) {
            String name = param_name.toString();
            // Each element gets its own ? and position, all sharing the marker's read type; an
            // empty list writes nothing between the surrounding characters.
            List valueList = getInList(name);
            for (int i2 = 0; i2 < valueList.size(); i2++) {
              arrayParamValue.put(name + "[" + i2 + "]", valueList.get(i2));
              if (i2 > 0)
                sql.append(",");
              sql.append("?");
              paramMap.put(new Integer(index++), name + "[" + i2 + "]");
              paramReadMap.put(new Integer(index - 1), param_rtype.toString());
            }
          } else {
            sql.append("?");
            paramMap.put(new Integer(index), param_name.toString());
            paramReadMap.put(new Integer(index++), param_rtype.toString());
          }
          list = false;
          param = false;
          type = false;
          subString = false;
          // The name buffer is reset only when the next marker opens, but the read-type buffer is
          // reset here, so a marker without ':' records an empty read type.
          param_rtype = new StringBuffer();
        } else {
          param = true;
          param_name = new StringBuffer();
        }
        break;
      case ':':
        comment = false;
        // Outside a marker, ':', '$' and '+' are copied as ordinary SQL characters.
        if (param) {
          type = true;
          param_rtype = new StringBuffer();
        } else {
          sql.append(currCh);
        }
        break;
      case '$':
        comment = false;
        if (param) {
          list = true;
          if (arrayParamValue == null)
            arrayParamValue = new HashMap();
        } else
          sql.append(currCh);
        break;
      case '+':
        comment = false;
        if (param)
          subString = true;
        else {
          sql.append(currCh);
        }
        break;
      default:
        comment = false;
        if (type) {
          param_rtype.append(currCh);
        } else if (param)
          param_name.append(currCh);
        else
          sql.append(currCh);
      }
    }
    // Returns the next free position followed by the rewritten SQL.
    List dList = new ArrayList();
    dList.add(new Integer(index));
    dList.add(sql.toString());
    return dList;
  }

  /**
   * Collects the values that a #$name# marker expands into, using the same dotted-name and
   * default-input lookup as getParamValue.
   */
  protected List getInList(String key) {
    List list = new ArrayList();
    Object value = null;
    Object param = null;

    int index = key.indexOf(".");
    if (index != -1) {
      String objName = key.substring(0, index);
      String colName = key.substring(index + 1);
      param = paramObjects.get(objName);
      if (param == null)
        value = paramObjects.get(key);
      else if (param instanceof Dataset) {
        Dataset ds = (Dataset)param;
        // A Dataset contributes the named column from every row as strings via
        // DatasetUtility.getString; an unknown column contributes nothing.
        if (ds.getColumnIndex(colName) >= 0)
          for (int i = 0; i < ds.getRowCount(); i++)
            list.add(DatasetUtility.getString(ds, i, colName));
      } else if (param instanceof Map)
        value = ((Map)param).get(colName);
      else
        value = param;
    } else
      value = paramObjects.get(key);

    // When no value was found, the record's default input is tried with the whole key as column or
    // entry name.
    if (value == null) {
      param = paramObjects.get(record.getDefaultInputName());
      if (param instanceof Dataset) {
        Dataset ds = (Dataset)param;
        if (ds.getColumnIndex(key) >= 0)
          for (int i = 0; i < ds.getRowCount(); i++)
            list.add(DatasetUtility.getString(ds, i, key));
      } else if (param instanceof Map)
        value = ((Map)param).get(key);
      else
        value = param;
    }

    // A String array, an int array or a single String is added element by element, a List replaces
    // whatever was collected, and any other type adds nothing.
    if (value instanceof String[]) {
      String str[] = (String[])value;
      for (int i = 0; i < str.length; i++)
        list.add(str[i]);
    } else if (value instanceof int[]) {
      int[] sint = (int[])value;
      for (int i = 0; i < sint.length; i++)
        list.add(new Integer(sint[i]));
    } else if (value instanceof List)
      list = (List)value;
    else if (value instanceof String)
      list.add(value.toString());

    return list;
  }

  /**
   * Compares trimmed strings as doubles when both parse, otherwise character by character; a blank
   * or null b returns true before a is checked. For example, '10' vs '9' is true by number, 'abc'
   * vs 'abd' is false at the third character, and a prefix such as 'ab' vs 'abc' is false.
   */
  public static boolean isGreate(String a, String b) {
    if (b == null || b.trim().equals(""))
      return true;
    if (a == null || a.trim().equals(""))
      return false;

    a = a.trim();
    b = b.trim();

    double ad = 0;
    double bd = 0;
    try {
      ad = Double.parseDouble(a);
      bd = Double.parseDouble(b);

      if (ad > bd)
        return true;
      else
        return false;

    } catch (NumberFormatException nfe) {
      for (int i = 0; i < a.length(); i++) {
        if (b.length() <= i)
          return true;
        if (a.charAt(i) > b.charAt(i))
          return true;
        if (a.charAt(i) < b.charAt(i))
          return false;
      }
    }
    return false;
  }

  /**
   * Follows isGreate, but equal numbers count, and when the characters match up to the shorter
   * length the longer or equal-length string wins, so 'abc' vs 'abc' is true and 'ab' vs 'abc' is
   * false.
   */
  public static boolean isGreateEqual(String a, String b) {
    if (b == null || b.trim().equals(""))
      return true;
    if (a == null || a.trim().equals(""))
      return false;

    a = a.trim();
    b = b.trim();

    double ad = 0;
    double bd = 0;

    try {
      ad = Double.parseDouble(a);
      bd = Double.parseDouble(b);

      if (ad >= bd)
        return true;
      else
        return false;

    } catch (NumberFormatException nfe) {
      for (int i = 0; i < a.length(); i++) {
        if (b.length() <= i)
          return true;
        if (a.charAt(i) < b.charAt(i))
          return false;
        if (a.charAt(i) > b.charAt(i))
          return true;
      }
    }
    return a.length() >= b.length();
  }

  /**
   * Mirror of isGreate with a blank a returning true first; the character loop runs over b, so
   * 'ab' vs 'abc' is true and identical strings are false.
   */
  public static boolean isLess(String a, String b) {
    if (a == null || a.trim().equals(""))
      return true;
    if (b == null || b.trim().equals(""))
      return false;

    a = a.trim();
    b = b.trim();

    double ad = 0;
    double bd = 0;
    try {
      ad = Double.parseDouble(a);
      bd = Double.parseDouble(b);

      if (ad < bd)
        return true;
      else
        return false;

    } catch (NumberFormatException nfe) {
      for (int i = 0; i < b.length(); i++) {
        if (a.length() <= i)
          return true;
        if (a.charAt(i) < b.charAt(i))
          return true;
        if (a.charAt(i) > b.charAt(i))
          return false;
      }
    }
    return false;
  }

  /**
   * Follows isLess, but equal numbers count and identical text returns true through the final
   * length test, while 'abcd' vs 'abc' is false.
   */
  public static boolean isLessEqual(String a, String b) {
    if (a == null || a.trim().equals(""))
      return true;
    if (b == null || b.trim().equals(""))
      return false;

    a = a.trim();
    b = b.trim();
    double ad = 0;
    double bd = 0;

    try {
      ad = Double.parseDouble(a);
      bd = Double.parseDouble(b);

      if (ad <= bd)
        return true;
      else
        return false;

    } catch (NumberFormatException nfe) {
      for (int i = 0; i < b.length(); i++) {
        if (a.length() <= i)
          return true;
        if (a.charAt(i) < b.charAt(i))
          return true;
        if (a.charAt(i) > b.charAt(i))
          return false;
      }
    }
    return a.length() <= b.length();
  }

  /**
   * A value set through setNullType wins; otherwise 2 is returned when SqlUtility.isNullToBlank()
   * holds, and -1 when it does not.
   */
  public int getNullType() {
    if (mNullType == -1) {
      if (SqlUtility.isNullToBlank())
        return 2;
      else
        return -1;
    } else
      return mNullType;
  }

  public void setNullType(int nullType) {
    mNullType = nullType;
  }

}
