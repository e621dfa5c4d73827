package tit.service.util.miplatform;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.util.Map;

public interface ExecuteAfterSelectService {

	/**
	 * DatasetList에 담긴 Parameter를 기반으로  sqlId에 해당하는 SQL를 실행함.<br>
	 * 1. foundSqlId, notFoundSqlId 모두 SELECT Type이 아닌 경우<br>
	 * 가. Row 별로 조회 결과가 있으면 foundSqlId 실행 (Batch)
	 * 나. 조회 결과가 없으면 notFoundSqlId 실행 (Batch)
	 * null인 SqlId는 실행 안됨. Row 별 결과(IDX, MSG_CODE)가 담긴 Dataset 반환
	 * 
	 * 2. 둘 중 하나라도 SELECT Type인 경우
	 * 가. 조회 건수가 1건 이상이면 foundSqlId의 조회 결과를 반환
	 * 나. 건수가 0인 경우 notFoundSqlId의 조회 결과를 반환
	 * 실행할 SqlId가 null이면 최초 조회 결과가 반환됨
	 * 
	 * foundSqlId와 notFoundSqlId가 모두 null이면 IllegalArgumentException 발생
	 * 
	 * !! 주의 !!
	 * - 성능상 최적의 방안은 아니므로 사용시 주의 필요
	 */
	public Dataset execute(String sqlId, String foundSqlId, String notFoundSqlId, DatasetList dsParam) throws Exception;
	/**
	 * Same as above, but every commonParam entry is also bound to the main, found and not-found
	 * requests. A null map binds nothing extra.
	 */
	public Dataset execute(String sqlId, String foundSqlId, String notFoundSqlId, DatasetList dsParam, Map commonParam) throws Exception;
	/**
	 * The single Dataset is wrapped in a DatasetList under its own id and handled as the list
	 * form.
	 */
	public Dataset execute(String sqlId, String foundSqlId, String notFoundSqlId, Dataset dsParam) throws Exception;
	public Dataset execute(String sqlId, String foundSqlId, String notFoundSqlId, Dataset dsParam, Map commonParam) throws Exception;

	
}
