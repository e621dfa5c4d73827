/*
 * Wraps one JCo function and moves data between Dataset objects and the function's import, export
 * and table parameters. A caller fills inputs with setImportParameterFromDataset, setImportValue
 * or setJcoTableFromDataset, runs execute on the held client, and then reads results with
 * getDatasetFromExportParameter, getDatasetFromJcoTable or getExportValue. Structure fields are
 * flattened into plain Dataset columns. Values convert through getMiTypeForJco for column types,
 * getMiData when reading and setJcoValue when writing.
 */
package tit.service.sapjco;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.Variant;

import java.math.BigDecimal;
import java.util.Date;

/** RFC 
 * 
 *  -JCo의 SAP 인터페이스를 사용하여 호출한다.
 *  -입력값, RFC Table, 출력값은 Dataset으로 주고받는다.
 */
public class DefaultRfc implements Rfc {
    /**
     * The function object holds parameter values across calls, so inputs set before execute and
     * results read after it live in this one object.
     */
    private JCO.Function mFunction = null;
    private IFunctionTemplate mFunctionTemplate = null;
    private JCO.Client mClient = null;
    
    /** RFC Factory에서 생성하는 클래스.   */
    public DefaultRfc(IFunctionTemplate functionTemplate, JCO.Function function, JCO.Client client){
        mFunction = function;
        mFunctionTemplate = functionTemplate;
        mClient = client;
    }
    /** 
     * call method   
     */
    public void execute() throws RfcException{
        // Parameter lists can be filled without a client, but running the function needs one.
        if (mClient == null){ 
            throw new RfcException("SAP Connection is null."); 
        }
        mClient.execute(mFunction);
    }
    /** export Parameter list. */
    public JCO.ParameterList getExportParameterList(){
        return mFunction.getExportParameterList();
    }
    /** import Parameter list. */
    public JCO.ParameterList getImportParameterList(){
        return mFunction.getImportParameterList();
    }
    /** table Parameter list. */
    public JCO.ParameterList getTableParameterList(){
        return mFunction.getTableParameterList();
    }
    
    /** Export Table 에서 Dataset을 뽑아낸다. */
    public Dataset getDatasetFromJcoTable(String rfcTableName){
        return getDatasetFromJcoTable(getTableParameterList().getTable(rfcTableName));
    }
    /** Export Value 값들중 리스트를 Dataset로 변환. 상태,에러값을 알수있다. */
    public Dataset getDatasetFromExportParameter(){
        // Makes two passes over the export list. The first adds a column for each scalar field and
        // for each field inside a structure. The second fills the single row 0. For example, an
        // INT field RC plus a structure with character fields TYPE and MESSAGE give columns RC
        // (type 4), TYPE and MESSAGE (type 1), and one row.
        Dataset ds = new Dataset();
        JCO.ParameterList exportList = getExportParameterList();
        // With no export list the Dataset has no columns and no rows; otherwise it always has
        // exactly one row.
        if (exportList == null){ return ds;}
        JCO.Field field = null; 
        short type = 0;
        for (int i = 0; i < exportList.getFieldCount(); i++){
            field = exportList.getField(i);
            if (field.getType() == JCO.TYPE_STRUCTURE){
                JCO.Structure exportStucture = field.getStructure();
                JCO.Field structureField = null;
                for (int j = 0; j < exportStucture.getFieldCount(); j++){
                    structureField = exportStucture.getField(j);
                    type = getMiTypeForJco(structureField.getType());
                    if (type != -1){
                        ds.addColumn(structureField.getName(), type, structureField.getLength());
                    }
                }
            }else{
                type = getMiTypeForJco(field.getType());
                if (type != -1){
                    ds.addColumn(field.getName(), type, field.getLength());
                }
            }
        }
        JCO.Field structureField = null;
        Variant var = null;
        // The row has to exist before setColumn(0, ...) can fill it.
        ds.appendRow();
        for (int i = 0; i < exportList.getFieldCount(); i++){
            field = exportList.getField(i);
            if (field.getType() == JCO.TYPE_STRUCTURE){
                JCO.Structure exportStucture = field.getStructure();
                for (int j = 0; j < exportStucture.getFieldCount(); j++){
                    structureField = exportStucture.getField(j);
                    var = getMiData(structureField.getValue(), structureField.getType());
                    if (var != null){
                        // Structure fields are written under their own names, so they share one
                        // name space with the top-level export fields.
                        ds.setColumn(0, structureField.getName(),  var);
                    }
                }
            }else{
                var = getMiData(field.getValue(), field.getType());
                if (var != null){
                    ds.setColumn(0, field.getName(),  var);
                }
            }
        }
        return ds;
    }
    
    /** exception을 얻는다. */
    public JCO.AbapException getException(String exceptionStatus) {
        return mFunction.getException(exceptionStatus);
    }
    /** exception List를 얻는다. */
    public JCO.AbapException[] getExceptionList() {
        return mFunction.getExceptionList();
    }

    /** Export 값을 얻는다. */
    public Object getExportValue(String exportName){
        JCO.ParameterList paramList = getExportParameterList();
        if (paramList == null){ return null; }
        // Only a missing list yields null; the named field is read directly from the list.
        return paramList.getField(exportName).getValue();
    }
    
    /** JCO TABLE을 얻는다. */
    public JCO.Table getTable(String tableName){
        JCO.ParameterList paramList = getTableParameterList();
        if (paramList == null){ return null; }
        return paramList.getTable(tableName);
    }

    /** import Parameter에 값을 세팅한다. */
    public void setImportParameterFromDataset(Dataset importDs){
        // Only row 0 of the Dataset is read. A null or empty Dataset leaves every import parameter
        // unchanged.
        if (importDs == null || importDs.getRowCount() < 1){return;}
        Variant var = null;
        JCO.ParameterList paramList = getImportParameterList();
        if (paramList == null){ return; }
        JCO.Field field = null; 
        JCO.Field structureField = null; 
        for (int i = 0; i < paramList.getFieldCount(); i++){
            field = paramList.getField(i);
            if (field.getType() == JCO.TYPE_STRUCTURE){
                JCO.Structure importStucture = field.getStructure();
                for (int j = 0; j < importStucture.getFieldCount(); j++){
                    structureField = importStucture.getField(j);
                    // Matching is by field name only, so a structure field takes the Dataset
                    // column of the same name whichever structure it belongs to. A null Variant
                    // leaves the field as it was.
                    var = importDs.getColumn(0, structureField.getName()); 
                    if (var != null){
                        setJcoValue(structureField, var);
                    }
                }
            }else{
                var = importDs.getColumn(0, field.getName()); 
                if (var != null){
                    setJcoValue(field, var);
                }
            }
        }
    }
    /** import parameter에 값을 세팅한다. */
    public void setImportValue(String exportName, Object value){
        JCO.ParameterList paramList = getImportParameterList();
        if (paramList == null){ return; }
        JCO.Field field = paramList.getField(exportName);
        if (field == null){ return; }
        field.setValue(value);
    }
    /** TABLE(요청) 값을 세팅한다. */
    public void setJcoTableFromDataset(Dataset rfcDs, String rfcTableName){        
        JCO.Table jcoTable = getTable(rfcTableName);
        if (jcoTable == null){
            return;
        }
        // One row is appended per Dataset row, after any rows the table already holds.
        if (rfcDs == null || rfcDs.getRowCount() < 1){  return; }
        JCO.Field field = null;
        for (int i = 0; i < rfcDs.getRowCount();i++){
            // appendRow makes the new row current, so the fields read below belong to that row.
            // Table fields with no matching Dataset column keep their initial values.
            jcoTable.appendRow();
            for (int j = 0; j < jcoTable.getFieldCount(); j++){
                field = jcoTable.getField(j);
                if ( rfcDs.getColumnIndex(field.getName()) != -1){
                    setJcoValue(field, rfcDs.getColumn(i, field.getName()));
                }
            }
        }
    }
    
    /** JCO 값을 Variant 값으로 변경. Structure, Table 은 null. */
    protected static Variant getMiData(Object val, int type){
        // Structures and tables yield null so callers skip them. A null value still gives a
        // Variant holding a null string, so that column is set explicitly. BigDecimal becomes
        // double, and any other unlisted type is stored as its toString text.
        Variant var = null;
        if (val instanceof JCO.Structure || val instanceof JCO.Table){
            ;
        }else if(val == null) {
            var  = new Variant((String)null);
        }else if(val instanceof Double) {
            var  = new Variant(((Double)val).doubleValue());
        }else if(val instanceof Date) {
            var  = new Variant((Date)val);
        }else if(val instanceof Integer) {
            var  = new Variant(((Integer)val).intValue());
        }else if(val instanceof BigDecimal) {
            var  = new Variant(((BigDecimal)val).doubleValue());
        }else if(val instanceof byte[]) {
            var  = new Variant((byte[])val);
        }else{
            var  = new Variant(val.toString());
        }
        return var   ;
    }
    
    /** 
     *  <p>JCO Type -> Dataset Column Type</p>
     *  JCO.TYPE_STRUCTURE, JCO.TYPE_TABLE           -1 (컬럼 없음)
     *  JCO.TYPE_INT, JCO.TYPE_INT1, JCO.TYPE_INT2, JCO.TYPE_FLOAT   4
     *  JCO.TYPE_DATE, JCO.TYPE_TIME                  8
     *  JCO.TYPE_BYTE, JCO.TYPE_XSTRING               9
     *  Else........                                  1
     */
    protected static short getMiTypeForJco(int jcoType){
        switch(jcoType){
            case JCO.TYPE_STRUCTURE : return -1;
            case JCO.TYPE_TABLE : return -1;
            case JCO.TYPE_INT :
            case JCO.TYPE_INT1 :
            case JCO.TYPE_INT2 :
            case JCO.TYPE_FLOAT :
                return 4;
            case JCO.TYPE_DATE: 
            case JCO.TYPE_TIME :
                return 8;
            case JCO.TYPE_BYTE:
            case JCO.TYPE_XSTRING:
                return 9;
            default: 
                return 1;
        }
    }
    /** JCO 값을 넣는다. */
    private static void setJcoValue(JCO.Field field, Variant var){
        // Integer and float fields receive 0 when the Variant gives no number. A
        // NullPointerException raised during conversion is caught and ignored, leaving the field
        // as it was.
        try{
        switch (field.getType()){
            case JCO.TYPE_INT                 :
            case JCO.TYPE_INT1               :
            case JCO.TYPE_INT2                   : {
                Integer i = var.getInteger();
                if (i == null){ i = new Integer(0); }
                field.setValue(i.intValue());
                break;
            }
            case JCO.TYPE_FLOAT : {
                Double d = var.getDouble();
                if (d == null){ d = new Double(0); }
                field.setValue(d.doubleValue());
                break;
            }
            
            case JCO.TYPE_BYTE                  :
            case JCO.TYPE_XSTRING                  :{
                field.setValue(var.getBinary());
                break;
            }
            default                              :
                // Every other type, including dates and times, is set from the Variant's string
                // form.
                field.setValue(var.getString());
        }
        }catch(NullPointerException e){  }
    }
    /** JCO에서 Table을 얻는다. */
    protected static Dataset getDatasetFromJcoTable(JCO.Table jcoTable){
        // Columns are added even when the table has no rows, so an empty result still carries its
        // column layout. A null table gives a Dataset with neither columns nor rows.
        Dataset ds = new Dataset();
        if (jcoTable == null){
            return ds;
        }

        JCO.Field field = null;
        short type = 0;
        for (int i = 0; i < jcoTable.getFieldCount(); i++){
            field = jcoTable.getField(i);
            type = getMiTypeForJco(field.getType());
            if (type != -1){
                ds.addColumn(field.getName(), type, field.getLength());
            }
        }
        
        if (jcoTable.getNumRows() < 1){
            return ds;
        }
        Object val = null; 
        Variant var = null;
        int curRecordIndex = 0;
        // Reading starts at the table's first row and leaves the cursor on the last row.
        jcoTable.firstRow();
        // A do/while fits because firstRow already points at the first row and nextRow returns
        // false once past the last, so each row is visited once.
        do{
            curRecordIndex = ds.appendRow();
            for (int j = 0; j < jcoTable.getFieldCount(); j++){
                field = jcoTable.getField(j);
                // getValue reads the current row, which is why the loop moves the cursor instead
                // of indexing rows.
                val = jcoTable.getValue(field.getName());
                var = getMiData(val, field.getType());
                if (var != null){ ds.setColumn(curRecordIndex, field.getName(),  var); }
            }
        }while(jcoTable.nextRow());
        return ds;
    }
}
