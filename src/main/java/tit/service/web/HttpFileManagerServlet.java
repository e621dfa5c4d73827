/*
 * Routes file requests to a file manager service chosen by the "mode" parameter, after an optional
 * session check. init resolves the file service name (default HttpFileUpload), an optional session
 * service name and the SESSION_CHECK flag, and service relies on all three. When checking is on
 * and a session service is named, a request passes if user info is found or if the "sID" parameter
 * matches a key of the session map. Otherwise the request gets a 400 with a text message. Unknown
 * modes and file manager exceptions are reported through a URL-encoded "MSG" cookie.
 */
package tit.service.web;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.beans.ServiceNameEditor;
import tit.biz.BusinessContext;
import tit.biz.session.SessionManager;
import tit.biz.session.UserInfo;
import tit.service.miplatform.MiplatformBusinessContext;
import tit.util.TitUtility;

public class HttpFileManagerServlet extends HttpServlet {

	/**
	 * Set only by init when SESSION_CHECK is "true" in any letter case. The check also needs
	 * sessionServiceName to be non-null.
	 */
	protected boolean isSessionCheck = false;
	/**
	 * Stays null when the init parameter is absent or blank, or when it cannot be converted. That
	 * turns the session check off even when isSessionCheck is true.
	 */
	protected ServiceName sessionServiceName = null;
	protected static final String SESSION_CHECK_PROP_NAME = "SESSION_CHECK";
	protected static final String SESSION_SERVICE_PROP_NAME = "SESSION_SERVICE";

	public void init(ServletConfig config) {
		String serviceName = "HttpFileUpload";
		if (TitUtility.isNotNull(config.getInitParameter("service"))) {
			serviceName = config.getInitParameter("service");
		}
		ServiceNameEditor editor = new ServiceNameEditor();
		editor.setAsText(serviceName);
		// Resolved once here and looked up again on every request, so init must run before
		// service.
		fileService = (ServiceName) editor.getValue();

		// session service name add.
		String seviceName = config.getInitParameter(SESSION_SERVICE_PROP_NAME);
		if (seviceName != null && !seviceName.trim().equals("")) {
			try {
				editor = new ServiceNameEditor();
				editor.setAsText(seviceName);
				this.sessionServiceName = (ServiceName) editor.getValue();
			} catch (Exception e) {
				this.sessionServiceName = null;
			}
		}

		if (config.getInitParameter(SESSION_CHECK_PROP_NAME) != null
			&& config.getInitParameter(SESSION_CHECK_PROP_NAME).equalsIgnoreCase("true")) {
			this.isSessionCheck = true;
		}
	}

	/**
	 * Declared below init but assigned there; it names the file manager service.
	 */
	private ServiceName fileService = null;

	public void service(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {

		// session check.
		if (this.isSessionCheck && this.sessionServiceName != null) {
			SessionManager sessionSvc = (SessionManager) ServiceManagerFactory.getService(this.sessionServiceName);
			// A session service that cannot be found rejects the request with 400 instead of
			// skipping the check.
			if (sessionSvc == null) {
				try {
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					res.getWriter().println("Invalid request session : session service is empty.");
				} catch (Throwable t) { t.printStackTrace(); }
				return;
			}
			UserInfo userInfo = (UserInfo) sessionSvc.findUserInfo(req);
			if (userInfo == null) {
				Map m = sessionSvc.getSessionMap(); // 세션 목록을 가져옴.
				boolean isValidSession = false;
				// Fallback for clients with no session: sID must equal a session map key exactly,
				// case-sensitive. An absent or empty sID always fails.
				String sessionID = req.getParameter("sID");
				if (m != null && sessionID != null && !sessionID.equals("")) {
					Iterator iter = m.keySet().iterator();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						// 세션ID가 파라메터로 넘어와 있고, 현재 로그인 세션목록의 키가 이 세션ID와 같으면 true;
						if (key.equals(sessionID)) {
							isValidSession = true;
							break;
						}
					}
				}
				if (!isValidSession) {
					try {
						res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						res.getWriter().println("Invalid request session.");
					} catch (Throwable t) { t.printStackTrace(); }
					return;
				}
			} // if (userInfo == null)
		} // if (this.isSessionCheck)

		String mode = req.getParameter("mode");
		// A missing mode becomes empty, so the equals chain reaches the unknown-mode branch
		// instead of throwing a NullPointerException.
		if (mode == null) mode = "";

		// Looked up per request. For the first five modes the manager writes the whole response
		// itself.
		HttpFileManager fileManager = (HttpFileManager) ServiceManagerFactory.getServiceObject(this.fileService);

		try {
			if (mode.equals("upload")) {
				fileManager.upload(req, res);
			} else if (mode.equals("download")) {
				fileManager.download(req, res);
			} else if (mode.equals("downloadWeb")) {
				fileManager.downloadWeb(req, res);
			} else if (mode.equals("delete")) {
				fileManager.delete(req, res);
			} else if (mode.equals("copy")) {
				fileManager.copy(req, res);
			} else if (mode.equals("getDirList")) {
				Map map = fileManager.getSaveDirList();
				String rvDirList = null;
				// Builds code=path pairs joined by colons in map iteration order; keys A and B
				// give "A=/x:B=/y". An empty map leaves rvDirList null.
				Iterator iter = map.keySet().iterator();
				String key = "";
				while (iter.hasNext()) {
					key = (String) iter.next(); // Dir Code
					if (rvDirList == null) {
						rvDirList = key +"="+ (String) map.get(key);
					} else {
						rvDirList += ":"+ key +"="+ (String) map.get(key);
					}
				}
				// Directory listing is the only mode answered here rather than by the file
				// manager.
				BusinessContext ctx = new MiplatformBusinessContext(res);
				ctx.addOutputVariable("_DIR_LIST", rvDirList);
				ctx.addOutputVariable("_FILE_PROC_RTN", "true");
				ctx.makeSuccessResult("OK");	// 결과처리
				ctx.sendData();									// 결과 전송.
			} else {
				// 쿠키 값에는 공백을 쓸 수 없어 (RFC 6265) 메시지는 URL 인코딩한다.
				Cookie ck = new Cookie("MSG", URLEncoder.encode("Parameter[mode] is not found.", "UTF-8"));
				res.setContentType("text/html");
				res.addCookie(ck);
			}
		} catch (Exception e) {
			// String.valueOf turns a null message into "null", so encoding cannot fail on it. This
			// handler sets no error status, so the cookie is the only error signal it adds.
			Cookie ck = new Cookie("MSG", URLEncoder.encode(String.valueOf(e.getMessage()), "UTF-8"));
			res.setContentType("text/html");
			res.addCookie(ck);
		}
	}

	private void downloadWeb(HttpServletRequest req, HttpServletResponse res) {
	}
}
