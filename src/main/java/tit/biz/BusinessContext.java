package tit.biz;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;

import java.io.OutputStream;

import tit.biz.session.UserInfo;
import tit.service.core.logger.Logger;

/**
 * x-Internet Framework 의 기본..<br>
 * <br> 
 * 
 * HTTP Request 를 받으면 Application 설정에 따라 Context가 생성된다.<br>
 * my bis 에서는 UserInfo 와 BusinessContext 가 생성되며(비어있는 객체)<br>
 * Action 의 설정에 따라 ActionContext 가 BusinessContext 에 설정된다.<br>
 * 마지막으로 요청정보에 따라 (요청URL.Request Data 정보.요청형식(pl1.0/pl2.0/ext....)<br>
 * Request 정보가 BusinessContext 객체에 설정된다.<br>
 * <br>
 * 이렇게 생성된 BusinessContext객체는 Action내에 command 패턴에 의해 action 이 수행되고<br>
 * 비지니스 로직을 수행한다. Action 실행에 필요한 Request 데이터는 Client 프로그램이<br>
 * 송신하거나 Action 서비스 설정에 따라 추가 데이터를 설정 가능 할 수 있다.<br>
 * <br>
 * Request 데이터는 Dataset/Variable 형태로 응답 데이터는 Dataset/Variable/Error 데이터만 <br>
 * 예외적으로 지원한다.<br>
 * 예외정보는 예외 정보가 발생할경우 쓸수 있으며 다음과 같은 정보로 구성된다.<br> 
 * <br>
 * 에러Code , 에러메시지(메시지내에 php 같은 잘못된 값 삽입이 있을수있으므로 cdata 로 처리되어야함..) <br>
 * <br>
 * 추가적으로 다음과 같은 정보가 포함될 수 있다.<br>
 * <br>
 * 성공메시지 코드 성공메시지(메시지내에 php 같은 잘못된 값 삽입이 있을수있으므로 cdata 로 처리되어야함..)<br>
 * 
 */

public interface BusinessContext {
	
	public static String XML = "XML"; 
	public static String BIN = "BIN"; 
	public static String LZSS = "LZSS"; 
	public static String ZLIB = "ZLIB"; 
	public static String CSV = "CSV"; 

	/**
	 * 요청정보 데이터 셋 리스트 목록을 반환한다.
	 */
	public DatasetList getInputDatasetList();
	
	/**
	 * 요청정보 변수명 리스트 목록을 반환한다.
	 */
	public VariableList getInputVariableList();
	
	/**
	 * 요청정보 데이터 셋중 첫번째 정보를 반환한다.
	 */
	public Dataset getInputDataset();
	
	/**
	 * 이 BusinessContext가 가지는 Request Dataset 객체를 검색한다.
	 * @param dsName dataset명
	 */
	public Dataset getInputDataset(String dsName);

	/**
	 * 응답정보 데이터셋 리스트 목록을 반환한다
	 */
	public DatasetList getOutputDatasetList();
	
	/**
	 * 응답정보 변수 리스트 목록을 반환한다.
	 */
	public VariableList getOutputVariableList();
	
	
	/**
	 * 이 BusinessContext가 가지는 Parameter와 일치하는 변수명의 Variable을 찾아 반환한다.
	 * @param name 변수명
	 */
	public String getInputVariable(String name);
	
	/**
	 * Response Data 설정 시 활용
	 * Prefix를 사용하지 않는다.
	 * Rawdata 요청의 경우 아무 Dataset이나 하나만 설정시 성공여부 / 에러여부와 상관없이 정보 전달 가능..
	 * @param ds
	 */
	public void addOutputDataset(Dataset ds);
	
	/**
	 * Prefix를 사용한다.
	 * @param dsPrefix
	 * @param ds
	 */
	public void addOutputDataset(String dsPrefix, Dataset ds);
	
	/**
	 * 응답정보변수 설정 
	 * @param key
	 * @param value
	 */
	public void addOutputVariable(String key, String value);
	
	/**
	 * 응답정보변수 설정 
	 * @param key
	 * @param value
	 */
	public void addOutputVariable(String key, Object value);
	
	/**
	 * 설정된 결과데이터셋을 반환
	 * 찾는 데이터셋이 없는 경우 null 이 반환된다.
	 * Prefix 로 사용하지 않는다.
	 */
	public Dataset getOutputDataset(String name);
	
	public Dataset getOutputDataset();
	
	/**
	 * 요청정보의 문자열 Encoding 처리정보를 가지고 있다.
	 */
	public String getCharset();
	
	/**
	 * 요청정보의 문자열 Encoding 처리정보를 변경할수있다.<br>
	 * 응답정보의 Encoding 설정을 할수 있으며.
	 * !! 응답정보가 만들어지기 전에 선~~~언 되어야 한다. !!
	 */
	public void setCharset(String encoding);
	
	/** 
	 * 결과 데이터의 Type을 설정한다
	 * @param type
	 */
	public void setOutput(String type);
	
	/**
	 * 결과 데이터의 Type을 반환한다.
	 */
	public String getOutput();
	
	/**
	 * Encoding 처리하여 OutputStream 을 반환한다
	 */
	public OutputStream getOutputStream();
	
	/**
	 * Error 결과를 설정한다.
	 * @param exceptionCode tit 에러 코드
	 * @param exceptionMessage
	 */
	public void makeErrorResult(String exceptionCode, String exceptionMessage);
	
	/**
	 * Error 결과를 설정한다.
	 * @param exceptionCode tit 에러 코드
	 * @param exceptionMessage
	 */
	public void makeErrorResult(int exceptionCode, String exceptionMessage);
	
	/**
	 * 기본 사용자 예외를 설정한다.
	 * @param exceptionMessage
	 */
	public void makeErrorResult(String exceptionMessage);
	
	/**
	 * Error 결과를 설정한다
	 * @param exception
	 */
	public void makeErrorResult(Throwable exception);
	
	/**
	 * Error 결과를 설정한다
	 * @param defaultCode
	 * @param exception
	 */
	public void makeErrorResult(String defaultCode, Throwable exception);
	
	/**
	 * Success Result Info를 설정한다.
	 * @param successCode
	 * @param successMessage
	 */
	public void makeSuccessResult(String successCode, String successMessage);
	
	/**
	 * Success Result Info를 설정한다.
	 * @param successMessage
	 */
	public void makeSuccessResult(String successMessage);
	
	/**
	 * 응답 처리 메서드.
	 * BusinessContext에서의 정보를 참조하여 output 설정에 따라 (response Data Type) 응답정보를 Client에 전달한다. 
	 * @throws Exception
	 */
	public void sendData() throws Exception;
	
	/**
	 * userInfo를 반환한다.
	 */
	public UserInfo getUserInfo();
	
	
	public String getActionName();
	
	public String getCommand();
	
	public void debug(Logger logger);
	
	public Object getInputRequest();
	
	public Object getOuputResponse();
	
	
}
