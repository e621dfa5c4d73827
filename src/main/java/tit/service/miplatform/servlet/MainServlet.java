/*
 * Front controller for MiPlatform requests. Each GET or POST builds a MiplatformBusinessContext,
 * reads the actionName input variable, optionally checks the session, looks up the named WebAction
 * and runs it, and then sends the context's output from a finally block. init sets every option
 * once, from servlet init parameters and ServiceManagerFactory properties, and process only reads
 * those fields afterwards. Subclasses can change behaviour through the protected hooks
 * requiredValidUserAgent, isValidUserAgent, checkSessionValue and forwardNotLogin. A missing
 * action name, a failed session check or any thrown error becomes an error result in that same
 * context, whereas a rejected User-Agent gets HTTP status 400.
 */
package tit.service.miplatform.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.beans.ServiceNameEditor;
import tit.biz.BusinessContext;
import tit.biz.WebAction;
import tit.biz.session.SessionManager;
import tit.biz.session.UserInfo;
import tit.service.business.ServiceFactoryManager;
import tit.service.miplatform.MiplatformBusinessContext;

public class MainServlet extends HttpServlet {

    /**
     * When true, the input and output datasets and variables of each request are printed to
     * standard output.
     */
    protected boolean isDebug = false;

    /**
     * When this is null at request time, every session step is skipped; init clears it whenever
     * session checking is off.
     */
    protected ServiceNameEditor sessionServiceName = null;
    protected ServiceNameEditor messageServiceName = null;
    /**
     * Kept as text but passed to Integer.parseInt each time it is used, so it must hold an
     * integer; the default is -200.
     */
    protected String noSessionCode = "-200";
    protected String noSessionMsg = "";

    protected static final String NOT_FOUND_ACTION_NAME = "actionName is not found.";
    protected static final String INOUT_DEBUG_PROP_NAME = "INOUT_DEBUG";
    protected static final String SESSION_CHECK_PROP_NAME = "SESSION_CHECK";
    protected static final String SESSION_SERVICE_PROP_NAME = "SESSION_SERVICE";
    protected static final String SESSION_NO_CODE_PROP_NAME = "SESSION_NO_CODE";
    protected static final String SESSION_NO_MSG_PROP_NAME = "SESSION_NO_MSG";
    protected static final String SESSION_CHECK_COLUMNS_NAME = "SESSION_CHECK_COLUMNS";
    protected static final String ERROR_TRACE_FIELDS_PROP_NAME = "ERROR_TRACE_FIELDS";
    protected static final String REQUIRED_USER_AGENT_PROP_NAME = "REQUIRED_USER_AGENT";

    private String mErrorTraceFields = null;
    private boolean mRequiredkUserAgent = false;
    /**
     * Names that must hold equal values in the user info and in the input variables; null means
     * nothing is compared.
     */
    protected String[] mSessionCheckColumns = null;

    public void init(ServletConfig config) throws ServletException {
        // super.init stores the config so that getServletConfig works for this servlet.
        super.init(config);

        if (config == null) {
            return;
        }

        // The debug parameter is matched ignoring case. A non-empty INOUT_DEBUG property read
        // below overrides it either way, so debug=true with INOUT_DEBUG=false ends as false.
        if (config.getInitParameter("debug") != null && config.getInitParameter("debug").equalsIgnoreCase("true")) {
            isDebug = true;
        }

        String serviceStr = config.getInitParameter("messageManager");
        if (serviceStr != null && !serviceStr.trim().equals("")) {
            messageServiceName = new ServiceNameEditor();
            messageServiceName.setAsText(serviceStr);
        }

        serviceStr = config.getInitParameter("sessionManager");
        if (serviceStr != null && !serviceStr.trim().equals("")) {
            sessionServiceName = new ServiceNameEditor();
            sessionServiceName.setAsText(serviceStr);
        }

        String noSessionCodeStr = config.getInitParameter(SESSION_NO_CODE_PROP_NAME);
        if (noSessionCodeStr != null && !noSessionCodeStr.equals("")) {
            this.noSessionCode = noSessionCodeStr;
        }

        String noSessionMsgStr = config.getInitParameter(SESSION_NO_MSG_PROP_NAME);
        if (noSessionMsgStr != null && !noSessionMsgStr.equals("")) {
            this.noSessionMsg = noSessionMsgStr;
        }

        String propStr = ServiceManagerFactory.getProperty(MainServlet.INOUT_DEBUG_PROP_NAME);
        if (propStr != null && !propStr.equals("")) {
            // Boolean.valueOf is true only for "true" in any case, so any other non-empty text,
            // such as "yes", turns debugging off.
            this.isDebug = Boolean.valueOf(propStr).booleanValue();
        }

        String sessionChange = config.getInitParameter(MainServlet.SESSION_CHECK_PROP_NAME);
        // The SESSION_CHECK init parameter wins; the property is read only when the parameter is
        // missing or empty.
        if (sessionChange == null || sessionChange.equals("")) {
            sessionChange = ServiceManagerFactory.getProperty(MainServlet.SESSION_CHECK_PROP_NAME);
        }

        boolean isSessionCheck = false;
        if (sessionChange != null && !sessionChange.equals("")) {
            // "dataonly", in any case, turns checking on in data-only mode. Any other text goes
            // through Boolean.valueOf, so "yes" leaves checking off.
            if (sessionChange.equalsIgnoreCase(SESSION_DATAONLY)) {
                isSessionCheck = true;
                isUseOnlySessionData = true;
            } else {
                isSessionCheck = Boolean.valueOf(sessionChange).booleanValue();
            }
        }

        // The property fallbacks below apply only when checking is on, and each one fills in only
        // what the init parameters left unset.
        if (isSessionCheck) {
            if (this.sessionServiceName == null) {
                propStr = ServiceManagerFactory.getProperty(MainServlet.SESSION_SERVICE_PROP_NAME);
                if (propStr != null && !propStr.equals("")) {
                    this.sessionServiceName = new ServiceNameEditor();
                    this.sessionServiceName.setAsText(propStr);
                }
            }

            if (noSessionCodeStr == null || noSessionCodeStr.equals("")) {
                propStr = ServiceManagerFactory.getProperty(SESSION_NO_CODE_PROP_NAME);
                if (propStr != null && !propStr.equals("")) {
                    this.noSessionCode = propStr;
                }
            }

            // noSessionMsg starts as "", so the property fills it unless the init parameter gave a
            // message.
            if (this.noSessionMsg == null || this.noSessionMsg.equals("")) {
                propStr = ServiceManagerFactory.getProperty(SESSION_NO_MSG_PROP_NAME);
                if (propStr != null && !propStr.equals("")) {
                    this.noSessionMsg = propStr;
                }
            }
        } else {
            // With checking off, a sessionManager parameter is discarded as well, so process skips
            // every session step.
            this.sessionServiceName = null;
        }

        //User-Agent에 Miplatform이 포함되어져 있는지를 체크
        serviceStr = config.getInitParameter(MainServlet.REQUIRED_USER_AGENT_PROP_NAME);
        // "true" or "yes" in any case turns the check on. The property read later can also turn it
        // on, but nothing turns it off again.
        if (serviceStr != null && (serviceStr.equalsIgnoreCase("true") || serviceStr.equalsIgnoreCase("yes"))) {
            this.mRequiredkUserAgent = true;
        }

        //출력 메시지 설정
        serviceStr = config.getInitParameter(MainServlet.ERROR_TRACE_FIELDS_PROP_NAME);
        // Any non-null property read below replaces this value, even an empty one, because that
        // check is only for null.
        if (serviceStr != null) {
            this.mErrorTraceFields = serviceStr;
        }

        //User-Agent에 Miplatform이 포함되어져 있는지를 체크
        propStr = ServiceManagerFactory.getProperty(MainServlet.REQUIRED_USER_AGENT_PROP_NAME);
        if (propStr != null && (propStr.equalsIgnoreCase("true") || propStr.equalsIgnoreCase("yes"))) {
            this.mRequiredkUserAgent = true;
        }

        //출력 메시지 설정
        propStr = ServiceManagerFactory.getProperty(MainServlet.ERROR_TRACE_FIELDS_PROP_NAME);
        if (propStr != null) {
            this.mErrorTraceFields = propStr;
        }

        String sColumns = config.getInitParameter(SESSION_CHECK_COLUMNS_NAME);
        if (sColumns == null || sColumns.trim().equals("")) {
            sColumns = ServiceManagerFactory.getProperty(SESSION_CHECK_COLUMNS_NAME);
        }

        if (sColumns != null && !sColumns.trim().equals("")) {
            // The value is trimmed and split on commas with surrounding whitespace, so " USER_ID ,
            // DEPT " gives USER_ID and DEPT.
            this.mSessionCheckColumns = sColumns.trim().split("\\s*,\\s*");
        }
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        process(req, res);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        process(req, res);
    }

    protected void process(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        MiplatformBusinessContext bizContext = null;

        //User-Agent에 Miplatform이 포함되어 있는지를 체킹
        if (this.requiredValidUserAgent() && !this.isValidUserAgent(req)) {
            try {
                res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                res.getWriter().println("Invalid User-Agent.");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }

        try {

            // BusinessContext생성
            bizContext = new MiplatformBusinessContext(req, res, this.getErrorTraceFields());

            // 요청된 action 이름
            String actionName = bizContext.getInputVariable("actionName");
            // The return still runs the finally block, so the error result is sent.
            if (actionName == null || actionName.trim().equals("")) {
                bizContext.makeErrorResult(MainServlet.NOT_FOUND_ACTION_NAME);
                return;
            }

            boolean callServiceOk = true;
            if (this.sessionServiceName != null) {
                SessionManager sm = (SessionManager) ServiceManagerFactory.getServiceObject((ServiceName) this.sessionServiceName.getValue());

                // If the session manager cannot be found, the action runs with no session check.
                if (sm != null) {
                    // dataonly: 세션 정보가 있으면 설정만 하고 로그인 여부는 검사하지 않음
                    if (this.isUseOnlySessionData) {
                        UserInfo userInfo = (UserInfo) sm.findUserInfo(req);
                        if (userInfo != null) {
                            bizContext.setUserInfo(userInfo);
                        }
                    }
                    // 로그인이 필요한 action이면 세션 검사
                    else if (sm != null && sm.isNeedLoggin(actionName)) {
                        UserInfo userInfo = (UserInfo) sm.findUserInfo(req);
                        if (userInfo == null) {
                            // 세션 검사 오류
                            bizContext.makeErrorResult(Integer.parseInt(this.noSessionCode), this.noSessionMsg);
                            // Runs after the error result has been set; it is a hook that does
                            // nothing in this class.
                            forwardNotLogin(req, bizContext);
                            callServiceOk = false;
                        } else {
                            // On a mismatch, checkSessionValue has already stored its own error
                            // result.
                            if (checkSessionValue(userInfo, bizContext)) {
                                bizContext.setUserInfo(userInfo);
                            } else {
                                // 오류 결과는 checkSessionValue에서 설정됨
                                forwardNotLogin(req, bizContext);
                                callServiceOk = false;
                            }
                        }
                    }
                }
            }
            if (callServiceOk) {
                WebAction webAction = null;

                // ServiceFactoryManager is asked first. Otherwise the action name text is parsed
                // as a ServiceName and looked up through ServiceManagerFactory.
                if (ServiceFactoryManager.contains(actionName)) {
                    webAction = (WebAction) ServiceFactoryManager.getService(actionName);
                } else {
                    ServiceNameEditor serviceNameEditor = new ServiceNameEditor();
                    serviceNameEditor.setAsText(actionName);
                    webAction = (WebAction) ServiceManagerFactory.getServiceObject((ServiceName) serviceNameEditor.getValue());
                }

                if (this.isDebug) {
                    StringWriter sw = new StringWriter();
                    PrintWriter out = new PrintWriter(sw);
                    out.write("======================= INDATA ========================\n");
                    out.write("[Datasets]\n");
                    ((MiplatformBusinessContext) bizContext).getInputDatasetList().writeTo(out, ((MiplatformBusinessContext) bizContext).getCharset());
                    out.write("\n[Variables]\n");
                    ((MiplatformBusinessContext) bizContext).getInputVariableList().writeTo(out);

                    System.out.println(sw.toString());
                    out.close();
                    sw.close();
                }
                // If neither lookup finds an action, webAction is null and this call throws; the
                // catch below turns that into an error result.
                webAction.doAction(bizContext);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            // If building the context itself failed, a response-only context is created so that an
            // error can still be sent.
            if (bizContext == null) {
                bizContext = new MiplatformBusinessContext(res, this.getErrorTraceFields());
            }
            bizContext.makeErrorResult(e);

        } finally {
            // Runs on every path that entered the try, including the early returns. It prints the
            // output in debug mode, then sends the context. Exceptions here are only printed,
            // because no error response can follow.
            try {
                if (this.isDebug) {
                    StringWriter sw = new StringWriter();
                    PrintWriter out = new PrintWriter(sw);
                    out.write("======================= OUTDATA ========================\n");
                    out.write("[Datasets]\n");
                    ((MiplatformBusinessContext) bizContext).getOutputDatasetList().writeTo(out, ((MiplatformBusinessContext) bizContext).getCharset());
                    out.write("\n[Variables]\n");
                    ((MiplatformBusinessContext) bizContext).getOutputVariableList().writeTo(out);

                    System.out.println(sw.toString());
                    out.close();
                    sw.close();
                }

                // 데이터 전송
                ((MiplatformBusinessContext) bizContext).sendData();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected String getErrorTraceFields() {
        return this.mErrorTraceFields;
    }

    protected boolean requiredValidUserAgent() {
        return this.mRequiredkUserAgent;
    }

    /**
     * User-Agent에 Miplatform이 포함되어져 있는지 체크
     * @param req
     * @return
     */
    protected boolean isValidUserAgent(HttpServletRequest req) {
        String agent = req.getHeader("User-Agent");

        // A null or empty header is rejected. Otherwise "miplatform" is searched for ignoring
        // case, so "Mozilla/4.0 (MiPlatform)" passes.
        if (agent != null && !agent.equals("")) {
            return (agent.toLowerCase().indexOf("miplatform") != -1);
        }
        return false;
    }

    /**
     * 
     * @param userInfo
     * @param ctx
     * @return boolean
     * @remarks
     *  mSessionCheckColumns에 컬럼명을 설정했을 경우 세션 값과 쿼리요청 인자값 비교
     */
    protected boolean checkSessionValue(UserInfo userInfo, BusinessContext ctx) {
        // With no columns configured, every session passes.
        if (this.mSessionCheckColumns == null || this.mSessionCheckColumns.length < 1) {
            return true;
        }

        boolean isValid = true;
        String colName = null;
        String sessionValue = null;
        String inputValue = null;

        // A missing value counts as "", so a column absent from both sides matches. The first
        // mismatch, such as a session value of A100 against an input of A200, sets an error naming
        // that column and stops the loop.
        for (int i = 0; i < this.mSessionCheckColumns.length; i++) {
            colName = this.mSessionCheckColumns[i];
            sessionValue = (String) userInfo.get(colName);
            inputValue = ctx.getInputVariable(colName);
            if (sessionValue == null) {
                sessionValue = "";
            }
            if (inputValue == null) {
                inputValue = "";
            }

            if (!sessionValue.equals(inputValue)) {
                isValid = false;
                ctx.makeErrorResult(Integer.parseInt(this.noSessionCode), "invalid session value : column name['" + colName + "'].");
                break;
            }
        }

        return isValid;
    }

    /**
     * Empty hook, called after a failed login check has set the error result; subclasses can
     * override it to add handling.
     */
    protected void forwardNotLogin(HttpServletRequest req, BusinessContext bizContext) {
    }

    /**
     * SessionCheck시 추가한 인자값만 사용
     */
    private static final String SESSION_DATAONLY = "dataonly";
    /**
     * Set only by init, when SESSION_CHECK is "dataonly".
     */
    private boolean isUseOnlySessionData = false;
}
