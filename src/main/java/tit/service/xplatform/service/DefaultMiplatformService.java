package tit.service.xplatform.service;

import com.tobesoft.xplatform.data.DataSet;

import tit.service.xplatform.action.ServiceRequest;

/**
 * Single entry point where the request's type string chooses CSV streaming, row-by-row execution,
 * save, or execution by SQL record type.
 */
public interface DefaultMiplatformService {
    
    /**
     * <p>This method executes. </p>
     * <p>Type  -  CSV       Execute for Download.</p> 
     * <p>      -  M         Row-by-row execute, then optional callback query</p> 
     * <p>      -  S         Save (delete, update, insert), then optional callback query</p> 
     * <p>      -  ETC       Execute by SQL record type</p> 
     * @param request - ServiceRequest 
     */
        
    public DataSet executeSql(ServiceRequest request) throws Exception;
}
