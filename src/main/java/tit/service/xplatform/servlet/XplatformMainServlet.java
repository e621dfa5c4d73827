/*
 * Handles requests from XPLATFORM clients. When a valid User-Agent is required and the header
 * lacks "xplatform", it answers with a plain 400 and builds no context. Otherwise it builds a
 * context from the request and reads the "actionName" input variable. If a session service is
 * configured and says the action needs login, it checks the user info before running the action
 * looked up by that name. Any Throwable becomes an error result on the context, and the finally
 * block always sends the context's output, including debug dumps when isDebug is set.
 */
package tit.service.xplatform.servlet;

import com.tobesoft.xplatform.data.Debugger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.beans.ServiceNameEditor;
import tit.biz.session.SessionManager;
import tit.biz.session.UserInfo;
import tit.biz.xplatform.XPlatformBusinessContext;
import tit.biz.xplatform.XPlatformWebAction;
import tit.service.business.ServiceFactoryManager;
import tit.service.miplatform.servlet.MainServlet;
import tit.service.xplatform.XplatformBusinessContextImpl;

/**
 * XPLATFORM 클라이언트의 요청을 받아 처리하는 서블릿<br>
 * 입력 변수 "actionName"으로 XPlatformWebAction 을 찾아 실행하고 결과를 전송한다<br>
 * <br>
 * <b>■ 세션유지</b><br>
 * sessionServiceName 이 설정되어 있으면 SessionManager 로 로그인 여부를 확인한다<br>
 * 로그인 정보가 없으면 noSessionCode, noSessionMsg 로 에러 결과를 만든다<br>
 * sessionCheckColumns 의 컬럼은 세션 값과 입력 변수 값이 같은지 비교한다<br>
 */
public class XplatformMainServlet extends MainServlet {
	/* (non-Javadoc)
	 * @see tit.service.miplatform.servlet.MainServlet#process(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		XplatformBusinessContextImpl ctx = null;
		boolean isValid = true;

		if (requiredValidUserAgent()) {
			if (!isValidUserAgent(request)) {
				isValid = false;
			}
		}
        if(!isValid) {
            try {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);

                response.getWriter().println("Invalid User-Agent.");
            }
            catch(Throwable t) {
                t.printStackTrace();
            }
            // This early return happens before the try, so sendData is never called for a rejected
            // agent.
            return;
        }
        else {
			try {
				ctx = new XplatformBusinessContextImpl(request, response, getErrorTraceFields());
				String actionName = ctx.getInputVariable("actionName");
				// A null or blank action name yields the NOT_FOUND_ACTION_NAME error result, which
				// is still sent in the finally block.
				if (actionName != null && !actionName.trim().equals("")) {
					boolean isVaildSession = true;
					if (sessionServiceName != null) {
						// The login check is skipped entirely if the manager is not found or the
						// action does not need login.
						SessionManager sm = (SessionManager) ServiceManagerFactory.getServiceObject((ServiceName) sessionServiceName.getValue());
						if (sm != null) {
							if (sm.isNeedLoggin(actionName)) {
								UserInfo info = (UserInfo) sm.findUserInfo(request);
								if (info != null) {
									// 값 비교를 통하여 세션 판별을 할 경우
									if (checkSessionValue(info, ctx)) {
										ctx.setUserInfo(info);
									} else {
										isVaildSession = false;
										forwardNotLogin(request, ctx);
									}
								} else {
									isVaildSession = false;
									// If noSessionCode is not numeric, parseInt throws and the
									// catch below replaces this result with an error built from
									// that exception.
									ctx.makeErrorResult(Integer.parseInt(noSessionCode), noSessionMsg);
									forwardNotLogin(request, ctx);
								}
							}
						}
					}
					if (isVaildSession) {
						XPlatformWebAction act = null;
						// The ServiceFactoryManager registry is checked first; otherwise the name
						// is parsed as a ServiceName and resolved through ServiceManagerFactory.
						if (ServiceFactoryManager.contains(actionName)) {
							act = (XPlatformWebAction) ServiceFactoryManager.getService(actionName);
						} else {
							ServiceNameEditor sne = new ServiceNameEditor();
							sne.setAsText(actionName);
							act = (XPlatformWebAction) ServiceManagerFactory.getServiceObject((ServiceName) sne.getValue());
						}
						if(isDebug) {
							Debugger d = new Debugger();
	                    	StringWriter sw = new StringWriter();
	                    	PrintWriter pw = new PrintWriter(sw);
	                    	pw.write("======================= INDATA ========================\n");
	                    	pw.write("[Datasets]\n");
	                    	pw.write(d.detail(ctx.getInputDatasetList()));
	                    	pw.write("\n[Variables]\n");
	                    	pw.write(d.detail(ctx.getInputVariableList()));
	                    	System.out.println(sw.toString());
	                    	pw.close();
	                    	sw.close();
						}
						// If lookup returned null, the resulting NullPointerException is caught
						// below and turned into an error result.
						act.doAction(ctx);
					}
				} else {
					ctx.makeErrorResult(NOT_FOUND_ACTION_NAME);
				}
			} catch (Throwable te) {
				te.printStackTrace();
				if (ctx == null)
					ctx = new XplatformBusinessContextImpl(response, getErrorTraceFields());
				ctx.makeErrorResult(te);
			}
			finally {
				try {
					if(isDebug) {
	                	Debugger d = new Debugger();
	                	StringWriter sw = new StringWriter();
	                	PrintWriter pw = new PrintWriter(sw);
	                	pw.write("======================= OUTDATA ========================\n");
	                	pw.write("[Datasets]\n");
	                	pw.write(d.detail(ctx.getOutputDatasetList()));
	                	pw.write("\n[Variables]\n");
	                	pw.write(d.detail(ctx.getOutputVariableList()));
	                	System.out.println(sw.toString());
	                	pw.close();
	                	sw.close();
					}
				    // This runs on every path past the agent check, including a failed session
				    // check where no action ran, so the error result set there is delivered.
				    ctx.sendData();
				}
				catch (Exception e) {
				     e.printStackTrace();
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see tit.service.miplatform.servlet.MainServlet#isValidUserAgent(javax.servlet.http.HttpServletRequest)
	 */
	protected boolean isValidUserAgent(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		if(agent == null || agent.equals("")){
		 return false; 
		}
		// The match is case-insensitive on a substring, so "XPLATFORM" anywhere in the header
		// passes.
		return (agent.toLowerCase().indexOf("xplatform") != -1)?true:false;
	}

	/**
	 * 세션 속성값과 request 속성값과 비교해서 세션비교를 한다.<br>
	 * 세션의 속성 상태를 확인해서 보안성을 추가한다<br>
	 * false를 리턴하면 forwardNotLogin메서드를 호출한다<br>
	 */
	protected boolean checkSessionValue(UserInfo info, XPlatformBusinessContext ctx) {
		boolean isValid = true;
		// Values are compared as strings with null treated as empty, so a column missing from both
		// the session and the input passes; the first mismatch records an error naming the column
		// and stops the loop.
		if (mSessionCheckColumns != null && mSessionCheckColumns.length >= 1) {
			for (int ii = 0; ii < mSessionCheckColumns.length; ii++) {
				String ckCol = mSessionCheckColumns[ii];
				String iv = (String) info.get(ckCol);
				String rv = (String) ctx.getInputVariable(ckCol);
				if(iv == null) iv = "";
				if(rv == null) rv = "";
				if (!iv.equals(rv)) {
					isValid = false;
					ctx.makeErrorResult(Integer.parseInt(noSessionCode), "invalid session value : column name['" + ckCol + "'].");
					break;
				}
			}
		}
		return isValid;
	}

	/**
	 * The body is empty, so by default a rejected session only sends the error result already set
	 * on the context.
	 */
	protected void forwardNotLogin(HttpServletRequest request, XPlatformBusinessContext ctx) {
		// 로그인 하지 않았을 때 처리가 필요할 경우
	}
}
