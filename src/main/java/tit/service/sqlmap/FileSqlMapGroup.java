/*
 * Represents one SQL map group and loads its settings from a config group element. importData
 * reads the description, level, reload, monitoring and a required name, wrapping every failure in
 * SqlMapDeploymentException. The factory calls importData for a new group and reload for a known
 * one.
 */
package tit.service.sqlmap;

import java.io.Serializable;

import org.w3c.dom.Element;

import tit.base.metadata.MetaData;

/**
 * 
 * 文件SQLMAP组
 * 
 */
public class FileSqlMapGroup extends AbstractSqlMapGroup implements
		Serializable, SqlMapGroup, SqlMapGroupWorker {

	private static final String NAME_ATTRIBUTE = "name";

	private static final String LEVEL_TAG = "level";

	private static final String MONITORING_TAG = "monitoring";

	private static final String RELOAD_TAG = "reload";

	private static final String DESCRIPTION_TAG = "description";

	/**
	 * 构造函数
	 * 
	 * @param parent
	 *            SqlMapGroup
	 * @param parentFactory
	 *            SqlMapFactory
	 * @param name
	 *            String
	 */
	public FileSqlMapGroup(SqlMapGroup parent, SqlMapFactory parentFactory,
			String name) {
		super(parent, parentFactory, name);
	}

	/**
	 * @see MetaDataWorker#importData(java.lang.Object)
	 */
	public void importData(Object obj) throws SqlMapDeploymentException {
		try {
			if (!(obj instanceof Element)) {
				// Anything other than a DOM Element is rejected.
				throw new SqlMapDeploymentException("Type is not element");
			}

			Element sqlMapGroupElement = (Element) obj;

			// 描述
			Element descElement = MetaData.getUniqueChild(sqlMapGroupElement,
					DESCRIPTION_TAG);
			if (descElement != null) {
				// The description changes only when the element exists, with "none" passed as the
				// fallback content.
				mDesc = MetaData.getElementContent(descElement, "none");
			}

			// 级别
			Element levelElement = MetaData.getUniqueChild(
					sqlMapGroupElement, LEVEL_TAG);
			if (levelElement != null) {
				// A non-numeric level throws NumberFormatException, which the catch below wraps.
				mLevel = Integer.parseInt(MetaData.getElementContent(
						levelElement, "0"));
			}

			// 每次重新加载
			mReload = MetaData.getOptionalChildBooleanContent(
					sqlMapGroupElement, RELOAD_TAG);

			// 是否进行监控
			mMonitoring = MetaData.getOptionalChildBooleanContent(
					sqlMapGroupElement, MONITORING_TAG);

			mName = MetaData.getUniqueAttribute(sqlMapGroupElement,
					NAME_ATTRIBUTE);
			// A missing or empty name attribute makes the import fail.
			if (mName == null || mName.equals("")) {
				throw new SqlMapDeploymentException("SqlMap Group Name is null.");
			}

		} catch (Throwable t) {
			// Every failure is wrapped here, including the deployment exceptions thrown above.
			throw new SqlMapDeploymentException(t);
		}
	}

	/**
	 * 重新加载
	 * @param obj Object
	 * @throws SqlMapDeploymentException SqlMapDeploymentException
	 */
	public void reload(Object obj) throws SqlMapDeploymentException {
		// Same as importData, so a missing description or level element leaves the earlier value
		// in place.
		importData(obj);
	}
}
