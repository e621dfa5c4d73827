/*
 * Wraps one HTTP exchange with a MiPlatform client. The constructors that take a request parse its
 * body into input datasets and variables; handler code reads those, adds output datasets and
 * variables, records error or success codes, and finally calls sendData. The type set by setOutput
 * decides whether sendData writes through PlatformResponse or, for CSV types, only closes the
 * stream the handler filled via getZipStream. errorTraceInfo is a lowercase keyword string that
 * switches extra error and timing variables on. After sendData the request, response and data
 * lists are cleared, so a context serves a single response.
 */
package tit.service.miplatform;

import com.tobesoft.platform.PlatformRequest;
import com.tobesoft.platform.PlatformResponse;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tit.base.ServiceManagerFactory;
import tit.biz.BusinessContext;
import tit.biz.BusinessException;
import tit.biz.BusinessRuntimeException;
import tit.biz.session.UserInfo;
import tit.service.core.logger.Logger;
import tit.util.TitUtility;

public class MiplatformBusinessContext implements BusinessContext {

    protected PlatformRequest mReq;
    protected PlatformResponse mRes;
    protected HttpServletRequest mHttpRequest;
    protected HttpServletResponse mHttpResponse;
    private DatasetList mInDsList;

    private VariableList mInVlList;

    private DatasetList mOutDsList = new DatasetList();
    private VariableList mOutVlList = new VariableList();
    private String mOutType = null;
    private String mCharset;
    private UserInfo mUserInfo = null;

    /**
     * Compressed stream created lazily by getZipStream and closed by sendData for CSV types or
     * when no response is left.
     */
    private OutputStream mOut = null;
    /**
     * Keywords are matched by substring with indexOf, so the default enables stack traces, SQL
     * codes and raw messages in errors but no timing variables.
     */
    private String errorTraceInfo = ERROR_INFO;
    private static final String ERROR_INFO = "trace;sql;message";

    /**
     * Start is set only by the request-parsing constructor; end is set in sendData, and both feed
     * the optional fsp_ timing variables.
     */
    private long mStartTime = 0L;
    private long mEndTime = 0L;

    /**
     * No request is read here, so the input lists stay null and getInputVariable returns "".
     */
    public MiplatformBusinessContext(HttpServletResponse response) {
        mHttpResponse = response;
    }

    public MiplatformBusinessContext(HttpServletResponse response, String errorTraceInfo) {
        mHttpResponse = response;
        this.errorTraceInfo = errorTraceInfo==null?ERROR_INFO:errorTraceInfo.toLowerCase();
    }

    public MiplatformBusinessContext(HttpServletRequest request, HttpServletResponse response) {
        this(request, response, null);
    }

    public MiplatformBusinessContext(HttpServletRequest request, HttpServletResponse response, String errorTraceInfo) {
        try {
            mStartTime = System.currentTimeMillis();
            mHttpRequest = request;
            mHttpResponse = response;
            this.errorTraceInfo = errorTraceInfo==null?ERROR_INFO:errorTraceInfo.toLowerCase();
            // receiveData must run before the charset, datasets and variables are read from mReq.
            mReq = new PlatformRequest(request, request.getCharacterEncoding());
            mReq.receiveData();
            // 입력데이터에 대한 Dataset객체와 variable객체를 생성한다.
            // 입력 문자집합명을 가져온다.

            mCharset = mReq.getCharset();
            // 입력 데이터셋 객체를 가져온다.
            mInDsList = mReq.getDatasetList();
            // 입력변수 객체를 가져온다.
            mInVlList = mReq.getVariableList();
            // Failures while deriving names from the URI are ignored, so the parsed request stays
            // usable.
            try {
                if (mInVlList == null) {
                    mInVlList = new VariableList();
                }

                // An actionName sent by the client wins; getActionName returns "" rather than null
                // when it is absent, so the URI is used only as a fallback.
                if(getActionName() != null && !getActionName().equals("")) return;
                String uri = request.getRequestURI();
                // With context "/app" and URI "/app/svc/order/save", this leaves
                // "/svc/order/save", whose split is ["", "svc", "order", "save"], giving
                // actionName "order" and cmd "save".
                uri = uri.substring(request.getContextPath().length());
                if (uri != null) {
                    String [] parts = uri.split("/");
                    if (parts.length>2) mInVlList.add("actionName", parts[2]);
                    if (parts.length>3) mInVlList.add("cmd", parts[3]);
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // Any failure reading the body is rethrown unchecked, so construction fails as a
            // whole.
            throw new RuntimeException("Failed to receive platform request data", e);
        }
    }

    /**
     * Null datasets are silently skipped in both overloads.
     */
    public void addOutputDataset(Dataset dataset) {
        if (dataset == null) {
            return;
        }

        mOutDsList.addDataset(dataset);
    }

    public void addOutputDataset(String s, Dataset dataset) {
        if (dataset == null) {
            return;
        }

        mOutDsList.addDataset(s, dataset);
    }

    public void addOutputVariable(String s, String s1) {
        mOutVlList.addVariable(s, s1);
    }

    public void addOutputVariable(String s, Object obj) {
        mOutVlList.addVariable(s, obj);
    }

    public String getCharset() {
        return mCharset;
    }

    public Dataset getInputDataset() {
        if (mInDsList == null) {
            return null;
        }

        // Takes the first dataset by position, whatever its name.
        return mInDsList.getDataset(0);
    }

    public Dataset getInputDataset(String s) {
        if (mInDsList == null) {
            return null;
        }

        return mInDsList.getDataset(s);
    }

    public DatasetList getInputDatasetList() {
        return mInDsList;
    }

    /**
     * Returns "" both when no input list exists and when the variable is missing.
     */
    public String getInputVariable(String s) {
        if (mInVlList == null) {
            return "";
        }

        String s1 = mInVlList.getValueAsString(s);
        if (s1 == null) {
            return "";
        } else {
            return s1;
        }
    }

    public VariableList getInputVariableList() {
        return mInVlList;
    }

    public String getOutput() {
        return mOutType;
    }

    public Dataset getOutputDataset(String s) {
        return mOutDsList.getDataset(s);
    }

    public Dataset getOutputDataset() {
        return mOutDsList.getDataset(0);
    }

    public DatasetList getOutputDatasetList() {
        return mOutDsList;
    }

    /**
     * An IOException is swallowed and null is returned.
     */
    public OutputStream getOutputStream() {
        OutputStream out = null;
        try {
            out = mHttpResponse.getOutputStream();
            return out;
        } catch (IOException e) {
        }
        return out;
    }

    /**
     * Created once and cached, so repeat calls return the same stream and the header is written
     * only once.
     */
    public OutputStream getZipStream() throws IOException {
        if (mOut != null) {
            return mOut;
        }
        // two-byte header written ahead of the deflated data
        int	u_magic = -83;
        // writeShort emits the low 16 bits big-endian, so -83 goes out as bytes 0xFF 0xAD before
        // the deflater wraps the same stream.
        DataOutputStream dout = new DataOutputStream(getOutputStream());
        dout.writeShort(u_magic);
        mOut = new DeflaterOutputStream(dout);
        return mOut;
    }

    public VariableList getOutputVariableList() {
        return mOutVlList;
    }

    /**
     * Uses the generic failure code and appends the detail in brackets: ("Fail", "x") gives
     * "Fail[x]", and a null detail gives "Fail[]".
     */
    public void makeErrorResult(String s, String s1) {

        mOutVlList.addVariable("ErrorCode", -999999999);
        mOutVlList.addVariable("ErrorMsg", s + "[" + (s1 == null ? "" : s1) + "]");
    }

    public void makeErrorResult(int code, String msg) {
        mOutVlList.addVariable("ErrorCode", code);
        mOutVlList.addVariable("ErrorMsg", msg);
    }

    public void makeErrorResult(String s) {
        mOutVlList.addVariable("ErrorCode", -999999999);
        mOutVlList.addVariable("ErrorMsg", s == null ? "" : s);
    }

    public void makeErrorResult(Throwable e) {
        makeErrorResult(null, e);
    }

    /**
     * Picks ErrorCode and ErrorMsg by exception kind; business exceptions get -100 and every other
     * kind gets -999999999.
     */
    public void makeErrorResult(String msg, Throwable e) {

        // The SQL fields are reset first and refilled only for an SQLException when the "sql"
        // keyword is present.
        mOutVlList.addVariable("errorSqlCode", "");
        mOutVlList.addVariable("errorSqlStatus", "");
        if(e != null) {
            // For a BusinessException the msg argument is ignored and the exception's own message
            // is sent.
            if(e instanceof BusinessException) {
                mOutVlList.addVariable("ErrorCode", -100);
                mOutVlList.addVariable("ErrorMsg", e.getMessage());
            }
            else if(e instanceof BusinessRuntimeException) {
                mOutVlList.addVariable("ErrorCode", -100);
                mOutVlList.addVariable("ErrorMsg", msg==null? e.getMessage() : msg);
                BusinessRuntimeException re = (BusinessRuntimeException)e;
                if(re.getMessageCode()!=null) {
                    mOutVlList.addVariable("subErrorCode", re.getMessageCode());
                }
            }
            else  {
                mOutVlList.addVariable("ErrorCode", -999999999);
                // Without a caller message, the exception text is exposed only when "message" is
                // configured; otherwise ErrorMsg is empty.
                if(msg==null) {
                    if(errorTraceInfo != null && errorTraceInfo.indexOf("message") != -1) {
                        if(e instanceof NullPointerException) {
                            mOutVlList.addVariable("ErrorMsg", "NullPointerException");
                        }
                        else if(e instanceof SQLException) {
                            SQLException se = (SQLException)e;
                            mOutVlList.addVariable("ErrorMsg", se.getMessage());
                        }
                        else {
                            mOutVlList.addVariable("ErrorMsg", e.getMessage());
                        }
                    }
                    else {
                        mOutVlList.addVariable("ErrorMsg", "");
                    }
                }
                else {
                    mOutVlList.addVariable("ErrorMsg", msg);
                }

                // The full stack trace is sent only when "trace" is configured.
                if(errorTraceInfo != null && errorTraceInfo.indexOf("trace") != -1) {
                    StringWriter swriter = new StringWriter();
                    e.printStackTrace(new PrintWriter(swriter));
                    if(e instanceof SQLException) {
                        mOutVlList.add("errorTrace", swriter.toString());
                    }
                    else {
                        mOutVlList.add("errorTrace", swriter.toString());
                    }
                }

                if(e instanceof SQLException) {
                    SQLException se = (SQLException)e;
                    if(errorTraceInfo != null && errorTraceInfo.indexOf("sql") != -1) {
                        mOutVlList.add("errorSqlCode", se.getErrorCode());
                        mOutVlList.add("errorSqlStatus", se.getSQLState());
                    }
                }
            }
        }
        else {
            mOutVlList.addVariable("ErrorCode", -999999999);
            mOutVlList.addVariable("ErrorMsg", msg == null ? "" : msg);
        }
    }

    /**
     * ErrorCode is a string here, unlike the numeric codes set by makeErrorResult.
     */
    public void makeSuccessResult(String s, String s1) {
        mOutVlList.addVariable("ErrorCode", s);
        mOutVlList.addVariable("ErrorMsg", s1);
    }

    public void makeSuccessResult(String s) {
        makeSuccessResult("0", s == null ? "" : s);
    }

    public void sendData() throws Exception {
        // XML is the default when setOutput was never called.
        if (mOutType == null) {
            mOutType = "XML";
        }

        // For CSV output the handler has already written the body through getZipStream, so only
        // that stream is closed.
        if(mOutType.equals("CSV") || mOutType.equals("CSV_ZLIB")) {
            /*	자동종료     */
            if(mOut != null) {
                mOut.close();
            }
            return;
        }

        // mHttpResponse is cleared at the end of this method, so a repeat call ends here without
        // sending again.
        if (mHttpResponse == null) {
            if(mOut != null) {
                mOut.close();
            }
            return;
        }

        // XML or any unrecognised type maps to 3; BIN maps to 5, ZLIB to 2 and LZSS to 1, and the
        // result is handed to PlatformResponse.
        int type = 3;
        if (mOutType.equals("BIN")) {
            type = 5;
        } else if (mOutType.equals("ZLIB")) {
            type = 2;
        } else if (mOutType.equals("LZSS")) {
            type = 1;
        }

        if (mRes == null) {
            mRes = new PlatformResponse(mHttpResponse, type, mCharset);
        }

        // Timing variables are added just before sending so they cover the whole handling time.
        mEndTime = System.currentTimeMillis();
        if(errorTraceInfo != null) {
            if(errorTraceInfo.indexOf("sname") != -1 && mHttpRequest != null) {
                mOutVlList.add("fsp_sname", mHttpRequest.getLocalName());
            }

            if(errorTraceInfo.indexOf("sttm") != -1) {
                mOutVlList.add("fsp_sttm", TitUtility.getDateTimeString("yyyyMMddHHmmss", mStartTime));
            }

            if(errorTraceInfo.indexOf("endtm") != -1) {
                mOutVlList.add("fsp_endtm", TitUtility.getDateTimeString("yyyyMMddHHmmss", mEndTime));
            }

            if(errorTraceInfo.indexOf("proctm") != -1) {
                // Elapsed milliseconds, e.g. a start of 1000 and an end of 1250 give 250.
                mOutVlList.add("fsp_proctm", mEndTime - mStartTime);
            }
        }

        mRes.sendData(mOutVlList, mOutDsList);
        // Everything is nulled after sending, so no output may be added and debug must not run
        // after this call.
        mHttpRequest = null;
        mHttpResponse = null;
        mInDsList = null;
        mInVlList = null;
        mOutVlList = null;
        mOutDsList = null;
    }

    /**
     * The name is validated by encoding an empty string; an unsupported name leaves the current
     * charset unchanged without any error.
     */
    public void setCharset(String charset) {
        try {
            String temp = new String("");
            temp.getBytes(charset);
            mCharset = charset;
        } catch (UnsupportedEncodingException u) {
        }
    }

    public void setOutput(String s) {
        mOutType = s;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public String getActionName() {
        return getInputVariable("actionName");
    }

    public String getCommand() {
        return getInputVariable("cmd");
    }

    /**
     * Copies every session entry into the input variables so handlers read them like request
     * variables.
     */
    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;

        String copysession = ServiceManagerFactory.getProperty("COPY_SESSION");
        // A missing or empty COPY_SESSION property counts as true; any value other than "true"
        // turns copying off.
        if(copysession==null || copysession.equals("") || copysession.equalsIgnoreCase("true")) {
            if (mUserInfo != null) {
                Map map = mUserInfo.getAllInfo();
                if (mInVlList == null) {
                    mInVlList = new VariableList();
                }

                if (map != null) {
                    Iterator iter = map.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = (String) iter.next();
                        mInVlList.getVariable(key);
                        mInVlList.add(key, map.get(key));
                    }
                }
            }
        }
    }

    /**
     * Dumps input and output datasets and variables to the logger at debug level; it relies on the
     * lists that sendData clears.
     */
    public void debug(Logger logger) {
		if (logger == null) return;
		try {
			StringWriter str = new StringWriter();
            PrintWriter out = new PrintWriter(str);
            out.write("======================= INDATA ========================\n");
            out.write("[Datasets]\n");
            getInputDatasetList().writeTo(out, getCharset());
            out.write("\n[Variables]\n");
            getInputVariableList().writeTo(out);
            out.write("\n======================= OUTDATA ========================\n");
            out.write("[Datasets]\n");
            getOutputDatasetList().writeTo(out, getCharset());
            out.write("\n[Variables]\n");
            getOutputVariableList().writeTo(out);

			logger.debug(str.toString());
			out.close();
			str.close();

		} catch (IOException e) {

		}
	}

    /**
     * Returns null after sendData, and also for contexts built without a request.
     */
    public Object getInputRequest() {
    	return mHttpRequest;
    }

    public Object getOuputResponse() {
    	return mHttpResponse;
    }
}
