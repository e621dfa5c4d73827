package tit.biz.xplatform;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.VariableList;

import java.io.OutputStream;

import tit.biz.session.UserInfo;
import tit.service.core.logger.Logger;

/**
 * <pre>
 *      설명 : Action 과 Data 의 Input , Output 을 설정하고
 *           Client 의 요청 및 Server 응답을 관리한다 
 * </pre>
 */


public interface XPlatformBusinessContext {
    String XML = "XML";
    String BIN = "BIN";
    String LZSS = "LZSS";
    String ZLIB = "ZLIB";
    String CSV = "CSV";

    DataSetList getInputDatasetList();

    VariableList getInputVariableList();

    /**
     * Request DataSetList 에 저장된 첫번째 DataSet 객체 반환   
     */
    DataSet getInputDataset();
    
    /**
     * Request DataSetList 에 저장된 이름으로 DataSet 객체 반환 
     * 같은 이름의 DataSet 이 여러 개 존재할 경우 첫번째로 등록된 DataSet 객체 반환
     * @param name DataSet 이름
     */
    DataSet getInputDataset(String name);

    /**
     * client 에게 전송할 DataSetList 의 배열 참조
     */
    DataSetList getOutputDatasetList();
    
    /**
     * client 에게 전송할 변수 리스트값에 접근한다. 
     */
    VariableList getOutputVariableList();
    
    /**
     * 입력된 client request 변수를 얻는다.
     * @param name 변수명
     * @return 변수값
     */
    String getInputVariable(String name);

    /**
     * 요청 DataSet 을 타입별로 응답하기 위해 응답 DataList 에 데이터를 저장한다.
     * @param outputDataset 저장할 DataSet 객체
     */
    void addOutputDataset(DataSet outputDataset);

    /**
     * 요청 DataSet 을 타입별로 응답하기 위해 응답 DataList 에 데이터를 저장한다.
     * @param name 출력할 DataSet 이름
     * @param outputDataset 저장할 DataSet 객체
     */
    void addOutputDataset(String name, DataSet outputDataset);

    /**
     * Client 에게 전송할 단일 변수에 대한 데이터를 저장한다.
     * @param var_name 저장할 변수 이름
     * @param var_value 저장할 변수값
     */
    void addOutputVariable(String var_name, String var_value);

    /**
     * Client 에게 전송할 단일 변수에 대한 데이터를 저장한다.
     * @param var_name 저장할 변수 이름
     * @param var_value 저장할 변수값
     */
    void addOutputVariable(String var_name, Object var_value);
    
    /**
     * Client로 전송할 데이터 중 이름으로 DataSet 객체를 얻는다.
     * @param ds_name
     */
    DataSet getOutputDataset(String ds_name);
    
    DataSet getOutputDataset();

    /**
     * client 에게 데이터 전송시 사용할 캐릭터셋 반환
     */
    String getCharset();
    
    /**
     * client 에게 데이터 전송시 사용할 캐릭터셋 설정
     */
    void setCharset(String charset);
    
    /**
     * client 에게 전송할 데이터 스트림 포멧 반환
     */
    String getOutput();
    
    /**
     * client 에게 전송할 데이터 스트림 포멧 설정
     */
    void setOutput(String output);
    
    OutputStream getOutputStream();

    /**
     * Client Error Data를 생성한다.
     * @param error_code
     * @param error_string
     */
    void makeErrorResult(String error_code, String error_string);

    /**
     * Client Error Data를 생성한다.
     * @param error_code
     * @param error_string
     */
    void makeErrorResult(int error_code, String error_string);
    
    /**
     * Client Error Data를 생성한다.
     * @param error_code
     */
    void makeErrorResult(String error_code);
    
    /**
     * Client Error Data를 생성한다.
     * @param e
     */
    void makeErrorResult(Throwable e);
    
    /**
     * Client Error Data를 생성한다.
     * @param error_code
     * @param e
     */
    void makeErrorResult(String error_code, Throwable e);

    /**
     * Client Success Data를 생성한다.
     * @param success_code
     * @param success_string
     */
    void makeSuccessResult(String success_code, String success_string);
    
    /**
     * Client Success Data를 생성한다.
     * @param success_string
     */
    void makeSuccessResult(String success_string);

    /**
     * Client로 데이터를 전송한다.
     * @throws Exception
     */
    void sendData() throws Exception;
    
    /**
     * 로그인된 사용자 정보를 반환한다.
     */
    UserInfo getUserInfo();
    
    /**
     * 요청된 Action명을 반환한다.
     * @return actionName
     */
    String getActionName();
    
    /**
     * 요청된 Command를 반환한다.
     * @return command
     */
    String getCommand();
    
    /**
     * 디버깅을 위해 Output Body 와 Generated DataList 의 상태를 해당 로그서비스를 통해 로그 출력한다.
     * @param log 로그 출력을 위한 logger 서비스
     */
    void debug(Logger log);
}
