/*
 * Holds one column description, set once by the constructor.
 */
package tit.service.sqlmap;

import java.io.Serializable;

public class SqlMapColumnImpl implements SqlMapColumn, Serializable {

  protected String mDescription;

  protected String mName;

  protected int mSqlType;

  protected int mSize;

  protected String mSqlTypeStr;

  public String getDescription() {
    return mDescription;
  }

  public String getName() {
    return mName;
  }

  public int getSize() {
    return mSize;
  }

  public int getSqlType() {
    return mSqlType;
  }
  
  public String getSqlTypeStr() {
  	return mSqlTypeStr;
  }

  public SqlMapColumnImpl(String name, String description, String size,
      String sqlType) {
    mDescription = description;
    mName = name;
    // A null or empty size becomes 0, and other text must be an integer or Integer.parseInt throws
    // NumberFormatException.
    mSize = (size != null && !size.equals("")) ? Integer.parseInt(size) : 0;
		mSqlTypeStr = sqlType;
    // The int SQL type is derived from the type text by SqlUtility.getSqlType.
    mSqlType = SqlUtility.getSqlType(sqlType);
  }
}
