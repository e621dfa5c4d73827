package tit.service.sqlmap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.service.sqlmap.dataset.DatasetSqlRequestImpl;

/**
 * <pre>
 * 시작된 SqlMapFactory 를 등록받아 "group:record" 이름으로 레코드와 그룹을 찾고 요청을 만든다.
 * 이름에 ":" 가 없으면 default 그룹이다. 나중에 등록된 팩토리를 먼저 보며, 같은 서비스 이름으로
 * 다시 등록하면 앞의 것을 대신한다. 그룹을 가진 첫 팩토리가 레코드를 준다.
 * </pre>
 */
public class SqlMapManagerUtility {

  private static final List mFactories = new ArrayList();

  public static synchronized void registerSqlMapFactory(SqlMapFactory factory) {
    for (Iterator it = mFactories.iterator(); it.hasNext();) {
      SqlMapFactory f = (SqlMapFactory) it.next();
      if (f == factory || (f.getServiceName() != null && f.getServiceName().equals(factory.getServiceName())))
        it.remove();
    }
    mFactories.add(0, factory);
  }

  private static synchronized SqlMapFactory findFactory(String groupName) {
    for (int i = 0; i < mFactories.size(); i++) {
      SqlMapFactory f = (SqlMapFactory) mFactories.get(i);
      if (f.containsGroup(groupName))
        return f;
    }
    return null;
  }

  /**
   * 레코드를 찾는다. 그룹이 없으면 SqlMapGroupNotFoundException, 레코드가 없으면
   * SqlMapRecordNotFoundException 을 던진다.
   */
  private static SqlMapRecord findSqlRecord(String fullName) {
    int index = fullName.indexOf(':');
    String groupName = index == -1 ? "default" : fullName.substring(0, index);
    SqlMapFactory factory = findFactory(groupName);
    if (factory == null)
      throw new SqlMapGroupNotFoundException(groupName);
    return factory.getSqlMapRecord(groupName, fullName.substring(index + 1));
  }

  /**
   * 레코드를 찾는다. 없으면 null.
   */
  public static SqlMapRecord getSqlRecord(String fullName) {
    try {
      return findSqlRecord(fullName);
    } catch (RuntimeException e) {
      return null;
    }
  }

  public static SqlMapRecord getSqlRecord(String groupName, String recordName) {
    return getSqlRecord(groupName + ":" + recordName);
  }

  /**
   * 그룹을 찾는다. 없으면 null.
   */
  public static SqlMapGroup findSqlMapGroup(String groupName) {
    SqlMapFactory factory = findFactory(groupName);
    return factory == null ? null : factory.getSqlMapGroup(groupName);
  }

  public static synchronized Set groupNameSet() {
    Set names = new LinkedHashSet();
    for (int i = 0; i < mFactories.size(); i++)
      names.addAll(((SqlMapFactory) mFactories.get(i)).groupNameSet());
    return names;
  }

  /**
   * 레코드의 SimpleSqlRequest. 레코드가 없으면 findSqlRecord 의 예외를 던진다.
   */
  public static SqlRequest makeSqlRequest(String fullName) {
    SqlRequest request = new SimpleSqlRequest();
    request.setSqlRecord(findSqlRecord(fullName));
    return request;
  }

  /**
   * 레코드의 (MiPlatform Dataset 용) DatasetSqlRequestImpl. 레코드가 없으면 findSqlRecord 의 예외를 던진다.
   */
  public static DatasetSqlRequest makeSqlRequestForDataset(String fullName) {
    return makeSqlRequestForDataset(fullName, new DatasetSqlRequestImpl());
  }

  /**
   * 주어진 요청 (예: XPlatform DataSet 용 sqlmap.xplatform.DatasetSqlRequestImpl) 에 레코드를 넣어 돌려준다.
   */
  public static DatasetSqlRequest makeSqlRequestForDataset(String fullName, DatasetSqlRequest request) {
    request.setSqlRecord(findSqlRecord(fullName));
    return request;
  }

  /**
   * 레코드 파일의 내용. XML 선언의 encoding (없으면 UTF-8) 으로 읽는다.
   */
  public static String getSqlMapFileContents(SqlMapRecord record) throws Exception {
    SqlMapGroup group = record.getSqlMapGroup();
    String dir = "default".equals(group.getFullName()) ? "" : group.getFullName() + "/";
    byte[] data = Files.readAllBytes(new File(SqlUtility.getSqlMapRecName(group.getSqlMapFactory().getSqlMapDirPath(),
        dir + record.getName())).toPath());
    Matcher m = Pattern.compile("^<\\?xml[^>]*encoding=\"([^\"]+)\"").matcher(new String(data, "ISO-8859-1"));
    return new String(data, m.find() ? m.group(1) : "UTF-8");
  }
}
