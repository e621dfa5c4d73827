package tit.biz;

import java.io.Serializable;

/**
 * UI 로직 컨트롤을 위한 정보들 
 *
 */
public final class UIConstants implements Serializable{
	
	/**
	 * 거래별 로그 ID 키
	 */
	public static final String PARAM_LOG_ID = "titLogId";
	
	/**
	 * 수행할 command(메서드) 이름을 담는 파라메터 키
	 */
	public static final String PARAM_COMMAND = "cmd";
	
	/**
	 * HTTP Request 내 사용되는 PARAM정보
	 * 이 값이 설정되었을경우 command 파라메터 값과 상관없이 메서드를 호출한다.
	 */
	public static final String PARAM_ACTION_NAME = "fsp_action";
	
	/**
	 * HTTP Request 내 사용되는 PARAM정보
	 * request Id 정보를 담는다.
	 */
	public static final String PARAM_REQUEST_ID = "fsp_userId"; 
	
	/**
	 * HTTP Request 내 사용되는 PARAM정보
	 * 명령그룹 데이터셋명을 사용자가 임의로 지정하여 사용할 필요성에 따라..
	 * 기본명은 fsp_ds_cmd 이며 변경시 이 정보를 Request Header에 담아준다
	 */
	public static final String FSP_COMMAND_DATASET_ID = "fsp_ds_cmd";
	
	/**
	 * 거래 호출 시 로그인 페이지가 열리지 않게 하는 정보.
	 * 일반적인 거래 호출의 경우 로그인이 되지 않으면 로그인 페이지를 열도록 한다.
	 * 하지만, 근래의 경우 로그인이 되지 않은 경우 단순 303ErrorCode를 전달하기 원하는 경우가 발생한다.
	 * 이경우 Response Header에 Keep Key를 포함하도록.
	 */
	public static final String PARAM_NO_LOGIN_PAGE = "fsp_noLoginPage";
	
	/**
	 * 거래호출 시 KeepKey값을 받아야하는 경우 사용되는 Request Parmeter정보
	 */
	public static final String PARAM_LOGIN_KEY = "fsp_loginKey";
	
	/**
	 * 거래호출 시 이 정보를 가지고 호출되는 경우 Service를 TransactionTrace한다.
	 */
	public static final String PARAM_SVR_TRACE_KEY = "fsp_svcTrace";
	
	/**
	 * 거래호출 시 이 정보를 가지고 호출되는 경우 Service를 특정 장애재현을 위해 ServiceTest한다.
	 */
	public static final String PARAM_SVC_TRACE = "fsp_isSvcTrace";
	
}
