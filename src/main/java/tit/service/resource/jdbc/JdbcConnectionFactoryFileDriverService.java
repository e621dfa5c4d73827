/*
 * Builds JDBC connections from named resources read out of an XML config file. startService
 * resolves the configured path to a URL and parses its resource elements into JdbcConfigResource
 * entries keyed by name, and each entry's constructor registers its driver with DriverManager.
 * makeConnection picks an entry by the requested name, may override the user, the password or a
 * %url% placeholder, and opens a DriverManager connection. It then wraps the connection in a
 * TitJdbcConnection with auto-commit, logger and performance manager set, and makeResource wraps
 * that in turn as a transaction resource. setConfigFile and startService must run before
 * makeConnection, since the map is null until then and again after stopService.
 */
package tit.service.resource.jdbc;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.base.Utility;
import tit.base.metadata.MetaData;
import tit.service.jdbc.TitJdbcConnection;
import tit.service.performance.PerformanceManager;
import tit.service.resource.TransactionResource;
import tit.util.CsvArrayList;
import tit.util.StringOperator;

public class JdbcConnectionFactoryFileDriverService extends ServiceBase implements
		JdbcConnectionFactoryFileDriverServiceMBean, JdbcConnectionFactory {
	/**
	 * Auto-commit given to every connection whose resource type is not mdb; mdb resources always
	 * get true instead.
	 */
	private boolean mIsAutoCommit = false;
	protected String mConfigUrl = null;
	/**
	 * Resource name to JdbcConfigResource, rebuilt by each startService and set to null by
	 * stopService; entries with an empty url never enter it.
	 */
	protected HashMap mConfigInfo = null;
	protected ServiceName mPerformanceManagerServiceName = null;

	public void setAutoCommit(boolean isAutoCommit) {
		mIsAutoCommit = isAutoCommit;
	}

	/**
	 * @param pResName
	 *            String
	 * @throws SQLException
	 * @return Connection
	 */
	public Connection makeConnection(String pResName) throws SQLException {
		Connection tCon = null;
		JdbcConfigResource tConfResource = null;
		try {
			// Example: "db1#scott#tiger#orcl" gives four tokens. These are resource db1, user
			// scott, password tiger and a value for %url%; "db1#scott#tiger" gives three and
			// leaves the url as configured.
			CsvArrayList tokens = new CsvArrayList();
			tokens.split(pResName, "#");
			// RESOURCE_NAME#USER_NAME#PASSWORD#URL_PARAM
			if (tokens.size() < 3) {
				// With fewer than three tokens the whole argument is the key, so "db1#scott" is
				// looked up as "db1#scott", not "db1". null names the default (unnamed) resource.
				String rName = pResName == null ? "" : pResName;
				tConfResource = (JdbcConfigResource)mConfigInfo.get(rName);
				if (tConfResource == null)
					throw new IllegalArgumentException(
							"Jdbc Config Resource name [" + pResName
									+ "] is not found.");
				if (tConfResource.getUsername() != null
						&& !tConfResource.getUsername().equals(""))
					tCon = DriverManager.getConnection(tConfResource.getUrl(),
							tConfResource.getUsername(), tConfResource
									.getPassword());
				else
					tCon = DriverManager.getConnection(tConfResource.getUrl());
			} else if (tokens.size() == 3 || tokens.size() == 4) {
				// From three tokens on, only the first token names the resource, and the rest are
				// overrides.
				String rName = tokens.getStr(0);
				tConfResource = (JdbcConfigResource)mConfigInfo.get(rName);
				if (tConfResource == null)
					throw new IllegalArgumentException(
							"Jdbc Config Resource name [" + pResName
									+ "] is not found.");
				String u = tConfResource.getUsername();
				String p = tConfResource.getPassword();
				String url = tConfResource.getUrl();

				// Blank or whitespace-only user and password tokens keep the configured values;
				// non-blank ones are trimmed and replace them.
				if (tokens.getStr(1) != null
						&& !tokens.getStr(1).trim().equals(""))
					u = tokens.getStr(1).trim();
				if (tokens.getStr(2) != null
						&& !tokens.getStr(2).trim().equals(""))
					p = tokens.getStr(2).trim();
				// The fourth token is substituted untrimmed for %url% in the configured url, so it
				// has effect only when the configured url contains that placeholder.
				if (tokens.size() == 4) {
					url = StringOperator.replaceString(url,
							"%url%", tokens.getStr(3));
				}
				// An empty resulting user selects the url-only getConnection, so any password,
				// configured or given, is not passed.
				if (u != null && !u.equals(""))
					tCon = DriverManager.getConnection(url, u, p);
				else
					tCon = DriverManager.getConnection(url);
			} else {
				// Five or more tokens are refused outright rather than ignoring the extras.
				throw new IllegalArgumentException(
						"Jdbc Config Resource name [" + pResName
								+ "] has too many tokens.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SQLException(ex.getMessage());
		}
		// tConfResource is non-null here because every path that leaves it null has already
		// thrown.
		TitJdbcConnection tTitCon = new TitJdbcConnection(tCon);
		// The type check ignores case, so "MDB" also forces auto-commit on regardless of
		// setAutoCommit.
		if (tConfResource.getType() != null
				&& tConfResource.getType().equalsIgnoreCase("mdb"))
			tTitCon.setAutoCommit(true);
		else
			tTitCon.setAutoCommit(mIsAutoCommit);
		tTitCon.setLogger(getLogger());
		tTitCon.setPerformanceManager((PerformanceManager) ServiceManagerFactory.getServiceObject(mPerformanceManagerServiceName));
		return tTitCon;
	}

	/**
	 * Uses the same name rules as makeConnection; the returned resource ends the connection
	 * through trueClose when closed.
	 */
	public TransactionResource makeResource(String pResName) throws Exception {
		Connection tCon = makeConnection(pResName);
		return new JdbcConnectionTransactionResource(tCon);
	}

	/**
	 * Optional. Looked up for each new connection, so the service may be declared after this one.
	 */
	public void setPerformanceManagerServiceName(ServiceName name) {
		mPerformanceManagerServiceName = name;
	}

	public ServiceName getPerformanceManagerServiceName() {
		return mPerformanceManagerServiceName;
	}

	public String getConfigFile() {
		return mConfigUrl;
	}

	public void setConfigFile(String configFile) {
		// The stored value is the result of Utility.getSystemPath, so getConfigFile returns that
		// resolved form rather than the argument as given.
		this.mConfigUrl = Utility.getSystemPath(configFile);
	}

	/**
	 * A new map is installed before parsing, so a parse that fails midway leaves the entries read
	 * before the failure in place.
	 */
	public void startService() throws Exception {
		if (mConfigUrl == null || mConfigUrl.equals(""))
			throw new IllegalArgumentException(
					"JdbcConnectionFactory Config file is null.");
		URL xmlFileUrl = Utility.convertServicePathToURL(mConfigUrl);
		InputStream in = null;
		if (xmlFileUrl != null) {
			in = xmlFileUrl.openStream();
			mConfigInfo = new HashMap();
			try {
				loadConfigFile(in);
			} finally {
				in.close();
			}
		}
		else
			throw new IllegalAccessException("JdbcConnectionFactory Config file is not found.");
	}

	public void stopService() throws Exception {
		// After this, makeConnection fails with an SQLException until startService runs again.
		mConfigInfo = null;
	}

	/**
	 * @param in
	 *            InputStream
	 */
	private void loadConfigFile(InputStream in) throws Exception {

		DocumentBuilderFactory domFactory = DocumentBuilderFactory
				.newInstance();
		// External general and parameter entities are turned off and entity references are not
		// expanded, so the parser does not fetch content referenced from the config file.
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		domFactory.setExpandEntityReferences(false);
		DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
		Document doc = domBuilder.parse(in);
		// Only the children of the root element that MetaData matches by the tag resource are
		// read.
		Iterator elements = MetaData.getChildrenByTagName(doc
				.getDocumentElement(), "resource");
		while (elements.hasNext()) {
			Element elem = (Element) elements.next();
			String resName = elem.getAttribute("name");
			JdbcConfigResource rs = new JdbcConfigResource(elem);
			// Without a url an element is skipped. A later element with the same name replaces an
			// earlier one, and an element with no name attribute is stored under "", the key a
			// null request name looks up.
			if (rs.getUrl() != null && !rs.getUrl().equals(""))
				mConfigInfo.put(resName, rs);
		}
		if (in != null)
			in.close();
	}

	/**
	 * Returns the service's own map, which is null before startService and after stopService.
	 */
	public Map getJdbcConfigResource() {
		return mConfigInfo;
	}

	/**
	 * Holds the attributes of one resource element. getAttribute returns "" for an absent
	 * attribute, so fields built from an element are empty strings rather than null.
	 */
	public class JdbcConfigResource {
		public String driverClassName;
		public String username;
		public String password;
		public String url;
		public String type;
		public String version;
		public String name;
		public String clientRequired;

		public JdbcConfigResource(Element pElement) {
			name = pElement.getAttribute("name");
			driverClassName = pElement
					.getAttribute("driverClassName");
			username = pElement.getAttribute("username");
			password = pElement.getAttribute("password");
			url = pElement.getAttribute("url");
			type = pElement.getAttribute("type");
			version = pElement.getAttribute("version");
			clientRequired = pElement
					.getAttribute("clientRequired");
			// Failures here are ignored, so a wrong driverClassName only shows at getConnection,
			// when no registered driver accepts the url.
			try {
				DriverManager.registerDriver((Driver)Class
						.forName(driverClassName).newInstance());
			} catch (Exception ex) {
			}
		}

		/**
		 * @return the driverClassName
		 */
		public String getDriverClassName() {
			return driverClassName;
		}

		/**
		 * @param driverClassName
		 *            the driverClassName to set
		 */
		public void setDriverClassName(String driverClassName) {
			this.driverClassName = driverClassName;
		}

		/**
		 * @return the username
		 */
		public String getUsername() {
			return username;
		}

		/**
		 * @param username
		 *            the username to set
		 */
		public void setUsername(String username) {
			this.username = username;
		}

		/**
		 * @return the password
		 */
		public String getPassword() {
			return password;
		}

		/**
		 * @param password
		 *            the password to set
		 */
		public void setPassword(String password) {
			this.password = password;
		}

		/**
		 * @return the url
		 */
		public String getUrl() {
			return url;
		}

		/**
		 * @param url
		 *            the url to set
		 */
		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * @return the type
		 */
		public String getType() {
			return type;
		}

		/**
		 * @param type
		 *            the type to set
		 */
		public void setType(String type) {
			this.type = type;
		}

		/**
		 * @return the version
		 */
		public String getVersion() {
			return version;
		}

		/**
		 * @param version
		 *            the version to set
		 */
		public void setVersion(String version) {
			this.version = version;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name
		 *            the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return the clientRequired
		 */
		public String getClientRequired() {
			return clientRequired;
		}

		/**
		 * @param clientRequired
		 *            the clientRequired to set
		 */
		public void setClientRequired(String clientRequired) {
			this.clientRequired = clientRequired;
		}
	}
}
