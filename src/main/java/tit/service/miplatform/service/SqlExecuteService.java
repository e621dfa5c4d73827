package tit.service.miplatform.service;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

/**
 * SQL 문장을 실행하기 위한 서비스로 기본 Connection 또는 별도 데이터소스를 지정하기 위하여 이용한다.
 */
public interface SqlExecuteService {
    /**
     * Dataset에 담긴 SQL문을 실행한다.
     * 
     * @param dataset
     * @param isUsedException : 에러 시 트랜잭션 Rollback으로 처리하지 않고 Dataset에 에러를 기록하고 다음 행으로 넘어간다.
     * @param isCompareRecordCount : Update, Delete 처리 시 DB에서 처리한 건수가
     *            Dataset에서 기록된 처리 건수보다 작을 때 익셉션을 발생한다.
     * @return DatasetList
     * @throws Exception
     */
    public DatasetList execute(Dataset dataset, boolean isUsedException,
            boolean isCompareRecordCount) throws Exception;

    /**
     * Dataset에 담긴 SQL문을 실행한다.
     * 
     * @param srcName 기본 Connection 대신 사용할 데이터소스 이름이다.
     * @return DatasetList SQL문에 대한 결과가 담긴 DatasetList이다.
     * @throws Exception
     */
    public DatasetList execute(Dataset dataset, boolean isUsedException,
            boolean isCompareRecordCount, String srcName) throws Exception;

}
