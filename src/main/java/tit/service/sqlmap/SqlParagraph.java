/*
 * Forms a tree of SQL paragraphs. getSql walks it depth first, keeping text leaves and dropping a
 * condition node, with its whole subtree, when the request parameter fails the test, so the SQL is
 * built from whatever survives. toString prints the same tree back in the record-file tag form.
 */
package tit.service.sqlmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * SQL 맵 문장의 한 단락. TEXT 는 SQL 문자열이며, 나머지는 요청 파라미터 col 의 값을 value
 * (isBetween 은 start, end) 와 비교해 참일 때만 하위 단락을 SQL 에 넣는 조건 단락이다.
 * 비교는 SimpleSqlRequest.isGreate 등을 쓰므로 두 값이 숫자이면 숫자로, 아니면 문자열로 비교한다.
 * </pre>
 */
public class SqlParagraph implements Serializable {

  public static final short TEXT = 0;
  public static final short IS_NULL = 1;
  public static final short IS_NOT_NULL = 2;
  public static final short IS_EQUAL = 3;
  public static final short IS_NOT_EQUAL = 4;
  public static final short IS_GREATER_THAN = 5;
  public static final short IS_LESS_THAN = 6;
  public static final short IS_GREATER_EQUAL = 7;
  public static final short IS_LESS_EQUAL = 8;
  public static final short IS_BETWEEN = 9;

  /**
   * Indexed by type code, so its order must match the constants; TEXT has no tag.
   */
  private static final String[] TAG = {null, "isNull", "isNotNull", "isEqual", "isNotEqual", "isGreaterThan",
      "isLessThan", "isGreaterEqual", "isLessEqual", "isBetween"};

  private short mType;
  private String mText;
  private String mCol;
  private String mValue;
  /**
   * Upper bound, read only for IS_BETWEEN, where mValue holds the lower bound.
   */
  private String mEnd;
  /**
   * Children are emitted in insertion order, and only by condition paragraphs, since a TEXT
   * paragraph returns its text before reaching them.
   */
  private List mChildren = new ArrayList();

  public SqlParagraph(short type, String text) {
    this(type, text, null, null, null);
  }

  public SqlParagraph(short type, String text, String col, String value, String end) {
    mType = type;
    mText = text;
    mCol = col;
    mValue = value;
    mEnd = end;
  }

  public short getType() {
    return mType;
  }

  public void addChild(SqlParagraph child) {
    mChildren.add(child);
  }

  /**
   * 이 단락이 만드는 SQL. 조건이 거짓이면 null (단락을 뺀다).
   */
  public String getSql(SqlRequest request) {
    if (mType == TEXT)
      return mText;
    Object obj = request.getParamValue(mCol);
    // An empty string counts as absent, so isNull holds for both a missing and an empty parameter.
    String v = (obj == null || obj.toString().length() == 0) ? null : obj.toString();
    boolean ok;
    switch (mType) {
    case IS_NULL: ok = v == null; break;
    case IS_NOT_NULL: ok = v != null; break;
    case IS_EQUAL: ok = isEqual(v, mValue); break;
    case IS_NOT_EQUAL: ok = !isEqual(v, mValue); break;
    // Ordering tests on an absent value are false without calling the comparison.
    case IS_GREATER_THAN: ok = v != null && SimpleSqlRequest.isGreate(v, mValue); break;
    case IS_LESS_THAN: ok = v != null && SimpleSqlRequest.isLess(v, mValue); break;
    case IS_GREATER_EQUAL: ok = v != null && SimpleSqlRequest.isGreateEqual(v, mValue); break;
    case IS_LESS_EQUAL: ok = v != null && SimpleSqlRequest.isLessEqual(v, mValue); break;
    case IS_BETWEEN: ok = v != null && SimpleSqlRequest.isGreateEqual(v, mValue) && SimpleSqlRequest.isLessEqual(v, mEnd); break;
    default: ok = false;
    }
    if (!ok)
      return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < mChildren.size(); i++) {
      String sql = ((SqlParagraph) mChildren.get(i)).getSql(request);
      if (sql != null)
        sb.append(" ").append(sql);
    }
    return sb.toString();
  }

  /**
   * Equality is derived from >= and <=, so it follows whatever rule those comparisons use.
   */
  private static boolean isEqual(String a, String b) {
    return SimpleSqlRequest.isGreateEqual(a, b) && SimpleSqlRequest.isLessEqual(a, b);
  }

  /**
   * TEXT 는 SQL 문자열 그대로, 조건 단락은 레코드 파일의 태그 형식으로 돌려준다.
   */
  public String toString() {
    if (mType == TEXT)
      return mText;
    StringBuffer sb = new StringBuffer("<").append(TAG[mType]).append(" col=\"").append(mCol).append("\"");
    // isBetween prints start and end; other tags print value only when it is set, so isNull and
    // isNotNull carry just col.
    if (mType == IS_BETWEEN)
      sb.append(" start=\"").append(mValue).append("\" end=\"").append(mEnd).append("\"");
    else if (mValue != null)
      sb.append(" value=\"").append(mValue).append("\"");
    sb.append(">");
    for (int i = 0; i < mChildren.size(); i++)
      sb.append(mChildren.get(i));
    return sb.append("</").append(TAG[mType]).append(">").toString();
  }
}
