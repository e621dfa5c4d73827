/*
 * Wraps one XPLATFORM HTTP exchange. The constructors that take a request parse its body into
 * input dataset and variable lists. Services then read those lists and add output datasets and
 * variables, and sendData serialises the outputs through the servlet response. Result status
 * travels as the ErrorCode and ErrorMsg output variables written by makeErrorResult or
 * makeSuccessResult. A lowercased keyword string controls which diagnostic extras are added:
 * messages, stack traces, SQL codes, host name and timings. The type set by setOutput picks the
 * wire protocol. sendData clears the held lists and servlet objects, so it has to be the final
 * call.
 */
package tit.service.xplatform;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.Variable;
import com.tobesoft.xplatform.data.VariableList;
import com.tobesoft.xplatform.tx.HttpPlatformRequest;
import com.tobesoft.xplatform.tx.HttpPlatformResponse;
import com.tobesoft.xplatform.tx.PlatformRequest;
import com.tobesoft.xplatform.tx.PlatformResponse;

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

import tit.biz.BusinessException;
import tit.biz.BusinessRuntimeException;
import tit.biz.session.UserInfo;
import tit.biz.xplatform.XPlatformBusinessContext;
import tit.service.core.logger.Logger;
import tit.util.TitUtility;

public class XplatformBusinessContextImpl implements XPlatformBusinessContext {

	protected PlatformRequest mReq;
	protected PlatformResponse mRes;
	
	protected HttpServletRequest mHttpRequest;
    protected HttpServletResponse mHttpResponse;

	private DataSetList mInDsList;
	private VariableList mInVlList;
	private DataSetList mOutDsList = new DataSetList();
	private VariableList mOutVlList = new VariableList();

	/**
	 * Output format keyword set by setOutput. sendData treats null or empty as "XML".
	 */
	private String mOutType = null;

	private String mCharset;
	
	private UserInfo mUserInfo = null;

	/**
	 * Compressed stream created lazily by getZipStream and reused on later calls. sendData closes
	 * it on the CSV path.
	 */
	private OutputStream mOut = null;

	/**
	 * Keywords tested by substring match. "message", "trace" and "sql" shape error output, while
	 * "sname", "sttm", "endtm" and "proctm" add host and timing variables in sendData. Defaults to
	 * "message".
	 */
	private String errorTraceInfo = ERROR_INFO;

	private long mStartTime = 0L;
	private long mEndTime = 0L;
	
	private static final String ERROR_INFO = "message";


	public XplatformBusinessContextImpl(HttpServletResponse response) {
		this.mHttpResponse = response;
	}
	public XplatformBusinessContextImpl(HttpServletResponse response, String errorTrace) {
		this.mHttpResponse = response;
		// Lowercasing lets callers pass keywords in any case, so "Message,TRACE" matches both
		// "message" and "trace".
		this.errorTraceInfo = (errorTrace==null?ERROR_INFO:errorTrace.toLowerCase());
	}
	public XplatformBusinessContextImpl(HttpServletRequest request, HttpServletResponse response) {
		this(request, response, null);
	}

	/**
	 * Parses the request immediately, using its character encoding. Any failure is swallowed and
	 * leaves the input lists and charset null. getInputDataset and getInputVariable guard against
	 * this and return null and "" respectively.
	 */
	public XplatformBusinessContextImpl(HttpServletRequest request, HttpServletResponse response, String errorTrace) {
		try {
			this.mStartTime = System.currentTimeMillis();	//구동시간 타이머 시작

			this.mHttpRequest = request;
			this.mHttpResponse = response;
			this.errorTraceInfo = (errorTrace==null?ERROR_INFO:errorTrace.toLowerCase());

			this.mReq = new HttpPlatformRequest(request, request.getCharacterEncoding());
			this.mReq.receiveData();

			this.mCharset = mReq.getCharset();

			PlatformData platformData = mReq.getData();
			this.mInDsList = platformData.getDataSetList();
			this.mInVlList = platformData.getVariableList();
		} catch (Exception ex) {
		}
	}

	/**
	 * Null datasets are ignored rather than added.
	 */
	public void addOutputDataset(DataSet outDataSet) {
		if (outDataSet == null)
			return;
		mOutDsList.add(outDataSet);
	}

	// Output용 DataSet에 이름을 부여할 경우, 클라이언트는 이름으로 이를 찾는다.
	public void addOutputDataset(String dsName, DataSet ds) {
		if (ds == null)
			return;
		ds.setName(dsName);
		mOutDsList.add(ds);
	}

	public void addOutputVariable(String key, String value) {
		mOutVlList.add(key, value);
	}
	public void addOutputVariable(String key, Object value) {
		mOutVlList.add(key, value);
	}

	public String getCharset() {
		return mCharset;
	}

	// 입력 인자로 들어온 첫번째 Dataset을 리턴한다.
	public DataSet getInputDataset() {
		if (mInDsList == null)
			return null;
		return mInDsList.get(0);
	}

	public DataSet getInputDataset(String name) {
		if (mInDsList == null)
			return null;
		return mInDsList.get(name);
	}

	public DataSetList getInputDatasetList() {
		return mInDsList;
	}

	/**
	 * Returns "" both when no input was parsed and when the key is absent, so callers cannot tell
	 * a missing variable from an empty one.
	 */
	public String getInputVariable(String key) {
		if (mInVlList == null)
			return "";
		String rtn = mInVlList.getString(key);
		return rtn == null ? "" : rtn;
	}

	public VariableList getInputVariableList() {
		return mInVlList;
	}

	public String getOutput() {
		return mOutType;
	}

	// 결과 값으로 넘어가는 DataSet중 주어진 이름과 같은 DataSet을 리턴한다.
	public DataSet getOutputDataset(String name) {
		return mOutDsList.get(name);
	}

	// 출력을 위한 첫번째 DataSet을 리턴한다.
	public DataSet getOutputDataset() {
		return mOutDsList.get(0);
	}

	public DataSetList getOutputDatasetList() {
		return mOutDsList;
	}

	/**
	 * An IOException from the servlet yields null instead of propagating.
	 */
	public OutputStream getOutputStream() {
		try {
			return mHttpResponse.getOutputStream();
		} catch (IOException e) {
			return null;
		}
	}

	// 용도가 상이한 getOutPutStream()의 원형은 그대로 두고, Zip으로 압축된 결과를 리턴하기 위해서 getZipStream을 선언함.
	public OutputStream getZipStream() throws IOException {
		if (mOut != null)
			return mOut;
    	// Writes a two-byte header value ahead of the deflated body. The deflater is then cached
    	// in mOut, so repeated calls share one stream and the header is written only once.
    	int zipHeader = -83;
		DataOutputStream dataOut = new DataOutputStream(getOutputStream());
        dataOut.writeShort(zipHeader);
        mOut = new DeflaterOutputStream(dataOut);
        return mOut;
	}

	public VariableList getOutputVariableList() {
		return mOutVlList;
	}

	/**
	 * -999999999 is the generic failure code shared with the other fallback paths. A null detail
	 * shows as "Message is Null" inside the brackets, e.g. "Save failed[Message is Null]".
	 */
	public void makeErrorResult(String errMsg, String detailMsg) {
		mOutVlList.add("ErrorCode", -999999999);
		mOutVlList.add("ErrorMsg", errMsg + "[" + (detailMsg == null ? "Message is Null" : detailMsg) + "]");
	}

	public void makeErrorResult(int errorCode, String message) {
		mOutVlList.add("ErrorCode", errorCode);
		mOutVlList.add("ErrorMsg", message);
	}
	
	public void makeErrorResult(String errorMessage) {
		mOutVlList.add("ErrorCode", -999999999);
		mOutVlList.add("ErrorMsg", (errorMessage == null ? "Message is Null" : errorMessage));
	}

	public void makeErrorResult(Throwable th) {
		makeErrorResult(null, th);
	}
	
	/**
	 * Every response from this method first carries empty errorSqlCode and errorSqlStatus
	 * variables. Only the SQL branch below may add real values for them.
	 */
	public void makeErrorResult(String errorMessage, Throwable th) {
		// NG정보 초기화
		mOutVlList.add("errorSqlCode", "");
		mOutVlList.add("errorSqlStatus", "");
		
		if(th != null) {
			// Business exceptions report code -100. For BusinessRuntimeException the caller's
			// message takes precedence over the exception text, and subErrorCode is added when a
			// message code exists.
			if(th instanceof BusinessException) {
				mOutVlList.add("ErrorCode", -100);	//흭득업무처리결과응답오류
				mOutVlList.add("ErrorMsg", th.getMessage());
			} else if(th instanceof BusinessRuntimeException) {
				mOutVlList.add("ErrorCode", -100);	//회득업무처리결과응답오류
				mOutVlList.add("ErrorMsg", (errorMessage==null?th.getMessage():errorMessage));
				BusinessRuntimeException re = (BusinessRuntimeException)th;
				if(re.getMessageCode() != null) {
					// 업무적인 SubError를 추가함.
					mOutVlList.add("subErrorCode", re.getMessageCode());
				}
			} else {
				mOutVlList.add("ErrorCode", -999999999);
				// ErrorMessage 처리
				if(errorMessage==null) {
					// Without the "message" keyword the exception text is withheld and ErrorMsg is
					// empty. With it, a NullPointerException is reported by class name only. For
					// example, keywords "message,trace" with an NPE and no caller message give
					// ErrorMsg "NullPointerException" plus the stack text in errorTrace.
					if(errorTraceInfo==null || errorTraceInfo.indexOf("message")==-1) {
						mOutVlList.add("ErrorMsg", "");
					} else {
						if(th instanceof NullPointerException) {
							mOutVlList.add("ErrorMsg", "NullPointerException");
						} else if(th instanceof SQLException){
							SQLException sqlE = (SQLException)th;
							mOutVlList.add("ErrorMsg", sqlE.getMessage());
						} else {
							mOutVlList.add("ErrorMsg", th.getMessage());
						}
					}
				} else {
					mOutVlList.add("ErrorMsg", errorMessage);
				}
				// errorTrace
				if(errorTraceInfo!=null && errorTraceInfo.indexOf("trace")!=-1) {
					StringWriter sw = new StringWriter();
					th.printStackTrace(new PrintWriter(sw));
					if(th instanceof SQLException){
						mOutVlList.add("errorTrace", sw.toString());
					} else {
						mOutVlList.add("errorTrace", sw.toString());
					}
				}
				// errorSqlCode, errorSqlStatus
				if(th instanceof SQLException) {
					SQLException sqlE = (SQLException)th;
					// The SQL vendor code and state are added only when the "sql" keyword is
					// present.
					if(errorTraceInfo!=null && errorTraceInfo.indexOf("sql")!=-1) {	
						mOutVlList.add("errorSqlCode", sqlE.getErrorCode());
						mOutVlList.add("errorSqlStatus", sqlE.getSQLState());
					}
				}
			}
		} else {
			// A null throwable still produces the generic failure code, with fallback text when no
			// message is given.
			mOutVlList.add("ErrorCode", -999999999);
			mOutVlList.add("ErrorMsg", errorMessage == null ? "Message is Null." : errorMessage);
		}
	}

	public void makeSuccessResult(String errorCode, String resultMessage) {
		mOutVlList.add("ErrorCode", errorCode);
		mOutVlList.add("ErrorMsg", resultMessage);
	}

	/**
	 * Success is signalled by ErrorCode "0" as text, unlike the numeric codes used for errors.
	 */
	public void makeSuccessResult(String resultMessage) {
		makeSuccessResult("0", (resultMessage == null ? "Message Is Null" : resultMessage));
	}

	public void sendData() throws Exception {
		if (mOutType == null || mOutType.equals(""))
			mOutType = "XML";

		// In this branch nothing goes through mRes. If ErrorCode is negative and getZipStream was
		// called earlier, the outputs are serialised into mOut as an error payload, and any
		// failure during that write is swallowed.
		if (mOutType.equals("CSV") || mOutType.equals("CSV_ZLIB") || mHttpResponse == null) {
			// CSV 출력인 경우, Variable ErrorCode가 음수이면 Exception형식으로 전달한다.
			Variable vl = mOutVlList.get("ErrorCode");
			if (vl != null && vl.getInt() < 0 && mOut != null) {
				try {
					PlatformData platformData = new PlatformData();
					platformData.setDataSetList(mOutDsList);
					platformData.setVariableList(mOutVlList);
	
					PlatformResponse outRes = new PlatformResponse(mOut);
					outRes.setData(platformData);
					outRes.sendData();
				} catch (Exception ex1) {
				}
			}
			// Closing mOut finishes the deflate stream, so the compressed body is written out in
			// full.
			if (mOut != null) {
				mOut.close();
			}
		} else {
			String protType = "PlatformXml";

			// Maps the output type to a protocol name. Types not listed here, including XML and
			// XML_ZLIB, keep PlatformXml, and the zipped variants get PlatformZlib added below.
			if (mOutType.equalsIgnoreCase("BIN") || mOutType.equalsIgnoreCase("BIN_ZLIB")) {
				protType = "PlatformBinary";
			} else if (mOutType.equalsIgnoreCase("ZLIB")) {
				protType = "PlatformBinary";
			} else if (mOutType.equalsIgnoreCase("LZSS")) {
				protType = "PlatformBinary";
			} else if (mOutType.equalsIgnoreCase("SSV") || mOutType.equalsIgnoreCase("SSV_ZLIB")) {
				protType = "PlatformSsv";
			}

			// A response object already held in mRes is reused rather than rebuilt.
			if (mRes == null)
				mRes = new HttpPlatformResponse(mHttpResponse, protType, mCharset);

			if (mOutType.equalsIgnoreCase("ZLIB") || mOutType.equalsIgnoreCase("LZSS") || mOutType.equalsIgnoreCase("BIN_ZLIB") || mOutType.equalsIgnoreCase("XML_ZLIB") || mOutType.equalsIgnoreCase("SSV_ZLIB")) {
				mRes.addProtocolType("PlatformZlib");
			}
			// fsp_proctm is the milliseconds from construction to this point. For example, a start
			// of 1000 and an end of 1250 give 250.
			this.mEndTime = System.currentTimeMillis();
			if(errorTraceInfo!=null) {
				if(errorTraceInfo.indexOf("sname")!=-1) {
					if(mHttpRequest!=null) {
						mOutVlList.add("fsp_sname", mHttpRequest.getLocalName());
					}
				}
				if(errorTraceInfo.indexOf("sttm")!=-1) {
					mOutVlList.add("fsp_sttm", TitUtility.getDateTimeString("yyyyMMddHHmmss", mStartTime));
				}
				if(errorTraceInfo.indexOf("endtm")!=-1) {
					mOutVlList.add("fsp_endtm", TitUtility.getDateTimeString("yyyyMMddHHmmss", mEndTime));
				}
				if(errorTraceInfo.indexOf("proctm")!=-1) {
					mOutVlList.add("fsp_proctm", mEndTime - mStartTime);
				}
			}
			PlatformData platformData = new PlatformData();
			platformData.setDataSetList(mOutDsList);
			platformData.setVariableList(mOutVlList);

			mRes.setData(platformData);
			mRes.sendData();

			// After these references are released, later calls that add to or read the output
			// lists meet null, so sendData runs once per context.
			mHttpRequest = null;
			mHttpResponse = null;

			mInDsList = null;
			mInVlList = null;
			mOutVlList = null;
			mOutDsList = null;
		}
	}

	/**
	 * Encodes an empty string as a probe. An unsupported name throws and leaves the current
	 * charset unchanged, so only encodings the JVM accepts are stored.
	 */
	public void setCharset(String encoding) {
		try {
			String test = new String("");
			test.getBytes(encoding);
			mCharset = encoding;
		} catch (UnsupportedEncodingException e) {
		}
	}

	public void setOutput(String output) {
		mOutType = output;
	}
	
	public UserInfo getUserInfo() {
		return this.mUserInfo;
	}
	
	public String getActionName() {
		return getInputVariable("actionName");
	}
	
	public String getCommand() {
		return getInputVariable("cmd");
	}
	
	/**
	 * Copies each non-null entry of the user's info map into the input variables, so services can
	 * read session values through getInputVariable. The variable list is created first if request
	 * parsing left it null. An entry that fails is printed and skipped.
	 */
	public void setUserInfo(UserInfo uinfo) {
		this.mUserInfo = uinfo;
		if(uinfo!=null && uinfo.getAllInfo()!=null) {
			if(mInVlList==null) this.mInVlList = new VariableList();
			Map allInfo = uinfo.getAllInfo();
			Iterator keys = allInfo.keySet().iterator();
			while(keys.hasNext()) {
				try {
					String key = (String)keys.next();
					Object oData = allInfo.get(key);
					if(oData!=null) {
						mInVlList.add(key, oData);
					}
				}catch(Exception ex) {
					ex.printStackTrace();
				}
				
			}
		}
	}

	/**
	 * Builds the text in memory and hands it to the logger at debug level. A null logger is
	 * ignored.
	 */
	public void debug(Logger logger) {
		if(logger == null) return;
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.write("======================= INDATA ========================\n");
			pw.write("[Datasets]\n");

			pw.write("\n[Variables]\n");

			pw.write("\n======================= OUTDATA ========================\n");
			pw.write("[Datasets]\n");

			pw.write("\n[Variables]\n");
			
			logger.debug(sw.toString());
			pw.close();
			sw.close();
		} catch (IOException ex) {
			
		}
	}
}
