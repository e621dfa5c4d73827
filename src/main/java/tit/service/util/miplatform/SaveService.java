package tit.service.util.miplatform;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.sql.Connection;

/**
 * Saves Dataset rows through SQL map commands. In SaveServiceImpl the Dataset overloads wrap the
 * Dataset in a one-entry DatasetList under its own id. A command therefore finds its input only
 * when its input name equals that id; otherwise that phase does nothing. Base-id overloads append
 * suffixes: "PRODUCT" runs PRODUCT_DELETE, PRODUCT_UPDATE, then PRODUCT_INSERT, each as one batch.
 * A null command id skips its phase. Overloads without key arguments pass null and -1, which means
 * no key query and no increment. Status overloads pick rows by row status. Flag overloads pick
 * rows by the exact flag value: "D" deletes, "U" updates, and null or "C" inserts. Rows with any
 * other value are saved by no phase.
 */
public interface SaveService 
{
	
	/**
	 * Save 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된 saveXXX()를 호출한다.<br>
	 * 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 * Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 * 각각 명령의 Sql문을 수행한다. 
	 * @param dsValue DataSetList 객체 Input Dataset List
	 * @param cmdId 수행될 ID
	 */
	public void save(DatasetList dsValue, String cmdId) throws Exception;

	/**
	 * Save 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된 saveXXX()를 호출한다.<br>
	 * 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다.
	 * 
	 * @param dsValue DataSet 객체 Insert, Update, Delete에 사용될 Dataset
	 * @param cmdId 수행될 ID
	 */
	public void save(Dataset dsValue, String cmdId) throws Exception;

	/**
	 * Save 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된 saveXXX()를 호출한다.<br>
	 * 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다.
	 * 
	 * (Dataset의 상태는 Dataset의 Rowcount만큼 반복수행된다.) 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의
	 * Row상태에 따라 Command name에 INSERT, UPDATE, DELETE postfix를 두어 각각 명령의 Sql문을
	 * 수행한다.
	 * 
	 * @param dsValue DataSetList 객체 Input Dataset List에 Insert Dataset
	 * @param cmdId 수행될 ID
	 * @param flagCol 키 값을 읽어올 Sql ID
	 * @param iBegin 키 값 증가값
	 */
	public void save(DatasetList dsValue, String cmdId, String flagCol, int iBegin) throws Exception;

	/**
	 * Save 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된 saveXXX()를 호출한다. 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다.
	 * 
	 * (Dataset의 상태는 Dataset의 Rowcount만큼 반복수행된다.)
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 *         Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 *         각각 명령의 Sql문을 수행한다. 
	 * @param dsValue DataSet 객체 Insert, Update, Delete에 사용될 Dataset
	 * @param cmdId 수행될 ID
	 * @param flagCol 키 값을 읽어올 Sql ID
	 * @param iBegin 키 값 증가값
	 */
	public void save(Dataset dsValue, String cmdId, String flagCol, int iBegin) throws Exception;

	/**
	 * saveByFlag() 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된 saveXXX()를 호출한다. 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다. Dataset의 row상태에 따라서
	 * 특정 Insert, Update, Delete query를 수행한다. (만일 Dataset에 특정 Column 값 이
	 * 'D'이면 PRODUCT_DELETE가 수행된다.)
	 * 
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 * Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 * 각각 명령의 Sql문을 수행한다. 
	 * @param dsValue DataSetList 객체 Input Dataset List
	 * @param cmdId 수행될 ID
	 * @param flagCol Flag Column
	 */
	public void saveByFlag(DatasetList dsValue, String cmdId, String flagCol) throws Exception;
	
	/**
	 * saveByFlag() 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된 saveXXX()를 호출한다. 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다. Dataset의 row상태에 따라서
	 * 특정 Insert, Update, Delete query를 수행한다. (만일 Dataset에 특정 Column 값 이
	 * 'D'이면 PRODUCT_DELETE가 수행된다.)
	 * 
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 * Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 * 각각 명령의 Sql문을 수행한다. 
	 * @param dsValue DataSet 객체 Insert, Update, Delete에 사용될 Dataset
	 * @param cmdId 수행될 ID
	 * @param flagCol Flag Column
	 */
	public void saveByFlag(Dataset dsValue, String cmdId, String flagCol) throws Exception;

	/**
	 * saveByFlag() 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된 saveXXX()를 호출한다. 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다. Dataset의 row상태에 따라서
	 * 특정 Insert, Update, Delete query를 수행한다. (만일 Dataset에 특정 Column 값 이
	 * 'D'이면 PRODUCT_DELETE가 수행된다.) Insert할 Row가 여러 개일 경우 두번째 Row부터 키 값이 iBegin만큼 증가된다. 
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 * 			상태에 따라 Command name에 INSERT, UPDATE, DELETE postfix를   
	 * 			각각 명령의 Sql문을 수행한다.
	 * @param dsValue DataSetList 객체 Input Dataset List
	 * @param sCmdId 수행될 ID
	 * @param sNoIncCol	상태 Flag Column Name
	 * @param sCmdSelId 키 값 조회용 SQL ID
	 * @param iBegin	키 값 증가값 
	 */
	public void saveByFlag(DatasetList dsValue, String sCmdId, String sNoIncCol, String sCmdSelId, int iBegin) throws Exception;
	
	/**
	 * saveByFlag() 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된 saveXXX()를 호출한다. 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다. Dataset의 row상태에 따라서
	 * 특정 Insert, Update, Delete query를 수행한다. (만일 Dataset에 특정 Column 값 이
	 * 'D'이면 PRODUCT_DELETE가 수행된다.) Insert할 Row가 여러 개일 경우 두번째 Row부터 키 값이 iBegin만큼 증가된다. 
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 * 			상태에 따라 Command name에 INSERT, UPDATE, DELETE postfix를   
	 * 			각각 명령의 Sql문을 수행한다.
	 * @param dsValue DataSet 객체 Insert, Update, Delete에 사용될 Dataset
	 * @param sCmdId 수행될 ID
	 * @param sNoIncCol	상태 Flag Column Name
	 * @param sCmdSelId 키 값 조회용 SQL ID
	 * @param iBegin	키 값 증가값 
	 */
	public void saveByFlag(Dataset dsValue, String sCmdId, String sNoIncCol, String sCmdSelId, int iBegin) throws Exception;

	/**
	 * save() 서비스
	 * 입력된 Command명에 해당하는 Sql문을 읽어서 Dataset의 Row상태에 따라 수행한다.
	 * 
	 * 설명   : 삭제된 Row는 sDelCmdId, UPDATE 상태의 Row는 sUpdCmdId,
	 * INSERT 상태의 Row는 sInsCmdId의 Sql문으로 수행한다. 
	 * @param dsValue DataSetList 객체 Input Dataset List
	 * @param sInsCmdId Insert CmdId
	 * @param sUpdCmdId Update CmdId
	 * @param sDelCmdId Delete CmdId
	 */
	public void save(DatasetList dsValue, String sInsCmdId, String sUpdCmdId, String sDelCmdId) throws Exception;
	
	/**
	 * save() 서비스
	 * 입력된 Command명에 해당하는 Sql문을 읽어서 Dataset의 Row상태에 따라 수행한다.
	 * 
	 * 설명   : 삭제된 Row는 sDelCmdId, UPDATE 상태의 Row는 sUpdCmdId,
	 * INSERT 상태의 Row는 sInsCmdId의 Sql문으로 수행한다. 
	 * @param dsValue DataSet 객체 Insert, Update, Delete에 사용될 Dataset
	 * @param sInsCmdId Insert CmdId
	 * @param sUpdCmdId Update CmdId
	 * @param sDelCmdId Delete CmdId
	 */
	public void save(Dataset dsValue, String sInsCmdId, String sUpdCmdId, String sDelCmdId) throws Exception;
	
	/**
	 * save() 서비스
	 * 입력된 Command명에 해당하는 Sql문을 읽어서 Dataset의 Row상태에 따라 수행한다.
	 * 
	 * 설명   : 삭제된 Row는 sDelCmdId, UPDATE 상태의 Row는 sUpdCmdId,
	 * INSERT 상태의 Row는 sInsCmdId의 Sql문으로 수행한다.
	 * Insert할 Row가 여러 개일 경우 두번째 Row부터 키 값이 iBegin만큼 증가된다. 
	 * @param dsValue DataSet List 객체 Input Dataset List에 Insert Dataset
	 * @param sInsCmdId Insert CmdId
	 * @param sUpdCmdId Update CmdId
	 * @param sDelCmdId Delete CmdId
	 * @param sNoIncCol	키 값 조회용 SQL ID
	 * @param iBegin	키 값 증가값 
	 */
	public void save(DatasetList dsValue, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String sNoIncCol, int iBegin) throws Exception;
	
	/**
	 * save() 서비스
	 * 입력된 Command명에 해당하는 Sql문을 읽어서 Dataset의 Row상태에 따라 수행한다.
	 * 
	 * 설명   : 삭제된 Row는 sDelCmdId, UPDATE 상태의 Row는 sUpdCmdId,
	 * INSERT 상태의 Row는 sInsCmdId의 Sql문으로 수행한다.
	 * Insert할 Row가 여러 개일 경우 두번째 Row부터 키 값이 iBegin만큼 증가된다. 
	 * @param dsValue DataSet 객체 Insert, Update, Delete에 사용될 Dataset
	 * @param sInsCmdId Insert CmdId
	 * @param sUpdCmdId Update CmdId
	 * @param sDelCmdId Delete CmdId
	 * @param sNoIncCol	키 값 조회용 SQL ID
	 * @param iBegin	키 값 증가값 
	 */
	public void save(Dataset dsValue, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String sNoIncCol, int iBegin) throws Exception;

	/**
	 * saveByFlag() 서비스.
	 * 입력된 Command명에 해당하는 Sql문을 읽어서 Dataset의 Row상태와 관계없이 flagCol 값에 따라 수행한다.
	 * 
	 * 설명   : flagCol 값이 'D'이면 sDelCmdId, 'U'이면 sUpdCmdId,
	 * 'C'이거나 null이면 sInsCmdId의 Sql문을 수행한다. 
	 * @param dsValue DataSetList 객체
	 * @param sInsCmdId Insert CmdId
	 * @param sUpdCmdId Update CmdId
	 * @param sDelCmdId Delete CmdId
	 * @param flagCol 상태를 나타낼 컬럼명
	 */
	public void saveByFlag(DatasetList dsValue, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String flagCol) throws Exception;

	/**
	 * saveByFlag() 서비스.
	 * 입력된 Command명에 해당하는 Sql문을 읽어서 Dataset의 Row상태와 관계없이 flagCol 값에 따라 수행한다.
	 * 
	 * 설명   : flagCol 값이 'D'이면 sDelCmdId, 'U'이면 sUpdCmdId,
	 * 'C'이거나 null이면 sInsCmdId의 Sql문을 수행한다. 
	 * @param dsValue DataSet 객체
	 * @param sInsCmdId Insert CmdId
	 * @param sUpdCmdId Update CmdId
	 * @param sDelCmdId Delete CmdId
	 * @param flagCol 상태를 나타낼 컬럼명
	 */
	public void saveByFlag(Dataset dsValue, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String flagCol) throws Exception;
	
	/**
	 * saveByFlag() 서비스.
	 * 입력된 Command명에 해당하는 Sql문을 읽어서 Dataset의 Row상태와 관계없이 flagCol 값에 따라 수행한다.
	 * 
	 * Insert할 Row가 여러 개일 경우 두번째 Row부터 키 값이 iBegin만큼 증가된다.
	 * 
	 * 설명   : flagCol 값이 'D'이면 sDelCmdId, 'U'이면 sUpdCmdId,
	 * 'C'이거나 null이면 sInsCmdId의 Sql문을 수행한다. 
	 * @param dsValue DataSetList 객체
	 * @param sInsCmdId Insert CmdId
	 * @param sUpdCmdId Update CmdId
	 * @param sDelCmdId Delete CmdId
	 * @param flagCol 상태를 나타낼 컬럼명
	 * @param sNoIncCol 키 값 조회용 SQL ID
	 * @param iBegin 키 값 증가값
	 */
	public void saveByFlag(DatasetList dsValue, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String flagCol, String sNoIncCol, int iBegin) throws Exception;
	
	/**
	 * saveByFlag() 서비스.
	 * 입력된 Command명에 해당하는 Sql문을 읽어서 Dataset의 Row상태와 관계없이 flagCol 값에 따라 수행한다.
	 * 
	 * Insert할 Row가 여러 개일 경우 두번째 Row부터 키 값이 iBegin만큼 증가된다.
	 * 
	 * 설명   : flagCol 값이 'D'이면 sDelCmdId, 'U'이면 sUpdCmdId,
	 * 'C'이거나 null이면 sInsCmdId의 Sql문을 수행한다. 
	 * @param dsValue DataSet 객체
	 * @param sInsCmdId Insert CmdId
	 * @param sUpdCmdId Update CmdId
	 * @param sDelCmdId Delete CmdId
	 * @param flagCol 상태를 나타낼 컬럼명
	 * @param sNoIncCol 키 값 조회용 SQL ID
	 * @param iBegin 키 값 증가값
	 */
	public void saveByFlag(Dataset dsValue, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String flagCol, String sNoIncCol, int iBegin) throws Exception;
	
	// Connection을 직접 지정하는 버전
	public void save(Connection conn, DatasetList dsInput, String sCmdBaseId, String sCmdSelID, int iBegin) throws Exception;
	/**
	 * This builds the three command ids from sCmdBaseId and saves by row status on the given
	 * connection.
	 */
	public void save(Connection conn, Dataset dsInput, String sCmdBaseId, String sCmdSelID, int iBegin) throws Exception;
	/**
	 * The sixth argument is used as the key query command id. It runs once, at the first INSERT
	 * row. Example: key 100, iBegin 5 and three inserted rows give 100, 105, 110.
	 */
	public void save(Connection conn, DatasetList dsInput, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String sNoIncCol, int iBegin) throws Exception;
	/**
	 * This is the flag-based save of one Dataset. Here flagCol comes before sCmdSelID, unlike the
	 * status-based overloads.
	 */
	public void saveByFlag(Connection conn, Dataset dsInput, String sCmdBaseId, String flagCol, String sCmdSelID, int iBegin) throws Exception;
	/**
	 * Throws IllegalArgumentException when conn is null, before any command runs.
	 */
	public void saveByFlag(Connection conn, DatasetList dsInput, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String sFlagCol, String sNoIncCol, int iBegin) throws Exception;
}
