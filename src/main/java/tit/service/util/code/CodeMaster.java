/*
 * Declares lookups that return code data as platform Datasets, either all codes or selected codes.
 */
package tit.service.util.code;

import com.tobesoft.platform.data.Dataset;

public interface CodeMaster {

	/**
	 * 모든 코드를 Dataset 형태로 반환함
	 */
	public Dataset searchAllCode();
	
	public Dataset searchCode(String codeName);
	
	public Dataset searchCode(Dataset dsCode);
	
	
	
}
