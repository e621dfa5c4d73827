package tit.service.sqlmap;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

/**
 * Management view of the SQL map factory. The implementation passes the directory and config URL
 * through Utility.getSystemPath. The reload, monitoring and level values set here are overwritten
 * from the config file at start and on every reload pass.
 */
public interface FileSqlMapFactoryServiceMBean extends ServiceBaseMBean, SqlMapFactory
{
	/**
	 * sql map xml 파일들이 위치한는 경로를 설정한다.
	 * 
	 * @param dirPath xml 파일들이 위치한 경로
	 */
	public void setSqlMapDirPath(String dirPath);

	/**
	 * sql map xml 파일들이 위치한는 경로를 구한다.
	 * 
	 * @return sql map xml 파일들이 위치한는 경로
	 */
	public String getSqlMapDirPath();

	/**
	 * reload여부를 설정한다.
	 * 
	 * @param reload reload이면 true 아니면 false
	 */
	public void setReload(boolean reload);

	/**
	 * reload여부를 얻는다.
	 * 
	 * @return reload이면 true 아니면 false
	 */
	public boolean isReload();

	/**
	 * 기록 여부를 설정한다.
	 * 
	 * @param monitoring 기록이면 true 아니면 false
	 */
	public void setMonitoring(boolean monitoring);

	/**
	 * 기록 여부를 얻는다.
	 * 
	 * @return 기록이면 true 아니면 false
	 */
	public boolean isMonitoring();

	/**
	 * reload대상으로 지정된 sql맵그룹이름을 얻는다.
	 * 
	 * @return reload대상으로 지정된 sql맵그룹이름
	 */
	public String[] getReloadGroupName();

	/**
	 * sql맵에 대한 정보를 저장하는 cache 서비스명을 설정한다.
	 *
	 * @param servicename cache servicename
	 */
	public void setCacheServiceName(ServiceName servicename);

	/**
	 * sql맵에 대한 정보를 저장하는 cache 서비스명을 얻는다.
	 *
	 * @return cache servicename
	 */
	public ServiceName getCacheServiceName();

	/**
	 * config file을 불러오는 Url을 얻는다.
	 * 
	 * @return file Url
	 */
	public String getServiceConfigUrl();

	/**
	 * config file을 불러오는 Url정보를 설정한다.
	 * 
	 * @param url file Url
	 */
	public void setServiceConfigUrl(String url);

	/**
	 *  file 레벨을 설정한다.
	 * 
	 *  @param level level
	 */
	public void setLevel(int level);

	/**
	 * file 레벨을 얻는다.
	 * 
	 * @return level
	 */
	public int getLevel();

	/**
	* 메모리에 로드된 sql을 caching 할것인지를 설정
	* 
	* @param cache caching을 할 경우 true 아니면 false
	*/
	public void setCache(boolean cache);

	/**
	 * 메모리에 로드된 sql을 caching 하는지를 얻는다.
	 * 
	 * @return caching 여부
	 */
	public boolean isCache();
}
