/*
 * Answers MiPlatform tool requests about the SQL map layouts held by a layout service that is
 * looked up through ServiceManagerFactory. init resolves the layout service name and the output
 * charset once. Each GET or POST then goes through process, which reads the request variables
 * SERVICE_ID, TARGET, NAME_FILTER and SQL_GROUP and picks one of four handlers. Three handlers
 * send a one-column dataset of group or SQL names through PlatformResponse. selectSQLSvcList
 * instead writes an XML document describing one SQL record, calling writeDataset once for its
 * input columns and once for its output columns. The encoding field set in init is used by every
 * response.
 */
package tit.service.miplatform.servlet;

import com.tobesoft.platform.PlatformRequest;
import com.tobesoft.platform.PlatformResponse;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;
import com.tobesoft.platform.data.Variant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.beans.ServiceNameEditor;
import tit.service.miplatform.rims.SqlMapLayout;
import tit.service.sqlmap.SqlMapColumn;
import tit.service.sqlmap.SqlMapRecord;
import tit.service.sqlmap.SqlUtility;

/**
 * 그리드에 필요한 dataset을 미플랫폼에 전송한다.. <br>
 * 
 */
public class InOutDatasetSearchServlet extends HttpServlet {
    
    /**
     * Init parameter naming the layout service; the same text is also used as the default service
     * name when the parameter is absent.
     */
    private static final String SQL_LAYOUT_SERVICE = "sqlLayoutService";
    private static final String CHARSET = "charset";
    private ServiceName sqlMapLayoutServiceName = null;
    /**
     * Kept as the charset when no charset init parameter is given or when the JVM rejects the
     * given name.
     */
    private String encoding = "euc-kr";

    public void init(ServletConfig config) {
        // A null config, or a missing parameter, leaves the default service name and the default
        // encoding in place.
        if (config != null && config.getInitParameter(SQL_LAYOUT_SERVICE) != null) {
            ServiceNameEditor sne = new ServiceNameEditor();
            // ServiceNameEditor parses the parameter text into the ServiceName object read back by
            // getValue.
            sne.setAsText(config.getInitParameter(SQL_LAYOUT_SERVICE));
            sqlMapLayoutServiceName = (ServiceName) sne.getValue();
        } else {
            sqlMapLayoutServiceName = new ServiceName(SQL_LAYOUT_SERVICE);
        }

        if (config != null && config.getInitParameter(CHARSET) != null) {
            try {
                // Encoding an empty string only probes the charset name: getBytes throws
                // UnsupportedEncodingException for an unknown name, so encoding is assigned only
                // after the name has proven usable.
                new String("").getBytes(config.getInitParameter(CHARSET));
                encoding = config.getInitParameter(CHARSET);
            } catch (UnsupportedEncodingException e) {
                // 지원하지 않는 charset이면 기본 인코딩을 유지
            }
        }
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        process(req, res);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        process(req, res);
    }

    private void process(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        PlatformRequest inRequest = new PlatformRequest(req);
        // receiveData must run before getVariableList so that the variables have been read from
        // the request.
        inRequest.receiveData();

        //요청 변수에서 서비스 ID, 대상, 이름 필터, SQL 그룹을 추출
        String id = null;
        String target = null;
        String namefilter = null;
        String sqlGroup = null;

        VariableList vl = inRequest.getVariableList();
        if (vl != null) {
            // Keys are matched ignoring case; if two keys differ only in case, whichever the
            // iterator returns last sets the value.
            Iterator it = vl.getMapIter();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                String value = null;
                if (key.compareToIgnoreCase("SERVICE_ID") == 0) {
                    value = ((Variant) entry.getValue()).getString();
                    id = value;
                } else if (key.compareToIgnoreCase("TARGET") == 0) {
                    value = ((Variant) entry.getValue()).getString();
                    target = value;
                } else if (key.compareToIgnoreCase("NAME_FILTER") == 0) {
                    value = ((Variant) entry.getValue()).getString();
                    namefilter = value;
                } else if (key.compareToIgnoreCase("SQL_GROUP") == 0) {
                    value = ((Variant) entry.getValue()).getString();
                    sqlGroup = value;
                }
            }
        }

        // Dispatch order matters. SQL_LIST is matched exactly and case-sensitively and wins over
        // everything. Any SQL_GROUP then wins over other IDs, so SERVICE_ID=dbm_get_iolayout with
        // SQL_GROUP=A lists group A. DBM_GET_IOLAYOUT is matched ignoring case, and any other
        // non-null ID lists SQL names. With neither an ID nor a group, nothing is written.
        if (id != null && id.equals("SQL_LIST")) {
            selectSQLGroupList(res);
        } else if (sqlGroup != null) {
            selectSQLListByGroup(sqlGroup, res);
        } else if (id != null && id.compareToIgnoreCase("DBM_GET_IOLAYOUT") == 0) {
            // TARGET names the SQL record whose input and output layout is written.
            selectSQLSvcList(target, req, res);
        } else if (id != null) {
            selectSQLList(namefilter, res);
        }
    }


    /**
     * 메서드이름 : selectSQLList
     * 메서드설명 : sql list를 추출
     * @param nameFilter
     * @param res
     * @throws IOException
     */
    private void selectSQLList(String nameFilter, HttpServletResponse res) throws IOException {
        SqlMapLayout service = (SqlMapLayout) ServiceManagerFactory.getServiceObject(sqlMapLayoutServiceName);

        // Without the layout service the method returns before writing anything, so the response
        // body stays empty.
        if (service == null) {
            return;
        }

        Dataset dataset = new Dataset("output");
        dataset.addColumn("name", (short) 1, 100);
        List sqlList = service.recordNameList();
        String sqlName = null;

        for (int i = 0; i < sqlList.size(); i++) {
            sqlName = (String) sqlList.get(i);
            // A null or blank filter keeps every name. Otherwise the filter is used untrimmed as a
            // case-sensitive prefix: "USR" keeps "USR_SELECT" but not "usr_select", and " USR"
            // with a leading space keeps neither.
            if (nameFilter == null || nameFilter.trim().equals("") || sqlName.startsWith(nameFilter)) {
                // appendRow returns the index of the new row, which setColumn then fills.
                dataset.setColumn(dataset.appendRow(), "name", sqlName);
            }
        }

        PlatformResponse platformResponse = new PlatformResponse(res, 3, encoding);
        // The variable list is sent empty; only the dataset carries the result.
        VariableList vdarList = new VariableList();
        DatasetList dsList = new DatasetList();
        dsList.addDataset(dataset);
        platformResponse.sendData(vdarList, dsList);
    }

    /**
     * 메서드이름 : selectSQLSvcList
     * 메서드설명 : svc의 입출력 layout을 추출
     * @param sqlName
     * @param req
     * @param res
     * @throws IOException
     */
    private void selectSQLSvcList(String sqlName, HttpServletRequest req, HttpServletResponse res) throws IOException {
        // dataset의 layout을 얻는다.
        SqlMapLayout service = (SqlMapLayout) ServiceManagerFactory.getServiceObject(sqlMapLayoutServiceName);

        SqlMapRecord sqlMapRecord = service.getSqlRecord(sqlName);
        // An unknown record name gives null, and the response is left without a body.
        if (sqlMapRecord == null) {
            return;
        }

        // The charset is set before getWriter so that the writer encodes with the same charset
        // that the XML prologue declares.
        res.setCharacterEncoding(encoding);
        Writer writer = res.getWriter();

        String desc = sqlMapRecord.getDescription();
        // The header is always empty, so the header element holds an empty CDATA section.
        String header = "";

        writer.write("<?xml  version='1.0' encoding='" + encoding + "'?>\n");
        writer.write("<class2");

        writer.write(" template=''");

        writer.write(" classname=''");
        writer.write(" update='yes'");
        writer.write(">\n");
        writer.write("\t<svcdesc>");
        writer.write("<![CDATA[");
        // The description goes inside CDATA, so characters such as < or & in it are not escaped.
        writer.write(desc);
        writer.write("]]>");
        writer.write("</svcdesc>\n");
        writer.write("\t<header>");
        writer.write("<![CDATA[");
        writer.write(header);
        writer.write("]]>");
        writer.write("</header>\n");

        // input과 output을 얻어온다.
        SqlMapColumn[] input = sqlMapRecord.getInputColumns();
        String inputDeafultDs = sqlMapRecord.getDefaultInputName();
        // Inputs are written before outputs; each call may write several dataset elements.
        writeDataset(input, inputDeafultDs, "INPUT", writer);

        SqlMapColumn[] output = sqlMapRecord.getOutputColumns();
        String outputDefaultDs = sqlMapRecord.getDefaultOutputName();
        writeDataset(output, outputDefaultDs, "OUTPUT", writer);

        writer.write("</class2>");
        writer.flush();
    }

    /**
     * 메서드이름 : writeDataset
     * 메서드설명 : 컬럼정보를 dataset에 작성
     * @param column
     * @param defaultDsName
     * @param io
     * @param writer
     * @throws IOException
     */
    private void writeDataset(SqlMapColumn[] column, String defaultDsName, String io, Writer writer) throws IOException {

        // With no columns, no dataset element is written for this direction, not even one for the
        // default name.
        if (column == null || column.length == 0) {
            return;
        }

        // The map serves as a set of dataset names: the default name, plus each column's text
        // before its first dot. For default "ds_in" and columns "emp.ID", "NAME" and "dept.CODE",
        // the set is ds_in, emp and dept. HashMap order decides the output order, and the default
        // dataset is written even when every column has a prefix.
        Map dsList = new HashMap();
        dsList.put(defaultDsName, defaultDsName);

        for (int i = 0; i < column.length; i++) {
            String colname = column[i].getName();
            int sepIndex = colname.indexOf(".");
            String dsName = null;
            if (sepIndex != -1) {
                dsName = colname.substring(0, sepIndex);
            }
            if (dsName != null && dsList.get(dsName) == null) {
                dsList.put(dsName, dsName);
            }
        }

        Set keySet = dsList.keySet();
        Iterator it = keySet.iterator();
        Object key = null;
        String dsid = null;

        while (it.hasNext()) {
            writer.write("\t<dataset");
            key = it.next();
            dsid = (String) key;
            if (dsid != null) {
                writer.write(" id='" + dsid + "'");
            }
            writer.write(" io='" + io + "'");
            writer.write(" reserved='no'");
            writer.write(" comment=''");
            writer.write(">\n");

            // column을 루프돌면서 colinfo를 writing
            for (int i = 0; i < column.length; i++) {
                // tableId또는 alias가 있으면 파싱, 없으면 defaultDsName
                String sqlName = column[i].getName();
                int sepIndex = sqlName.indexOf(".");
                String dsName = null;
                if (sepIndex != -1) {
                    dsName = sqlName.substring(0, sepIndex);
                }
                if (dsName == null) {
                    dsName = defaultDsName;
                }

                // Each dataset pass scans every column and keeps only those whose prefix, or the
                // default name for unprefixed columns, equals this dataset's key. The work is
                // therefore datasets times columns.
                if (!key.equals(dsName)) {
                    continue;
                }

                SqlMapColumn col = column[i];
                String name = null;
                String nm = col.getName();
                int aliasIndex = nm.indexOf(".");
                int conIndex = nm.indexOf(":");
                // The colinfo id drops any prefix up to the first dot and anything from the first
                // colon onward. For example, "emp.ID:x" gives "ID", "ID:x" gives "ID", "emp.ID"
                // gives "ID" and "ID" stays "ID".
                if (aliasIndex != -1 && conIndex != -1) {
                    name = nm.substring(aliasIndex + 1, conIndex);
                } else if (conIndex != -1) {
                    name = nm.substring(0, conIndex);
                } else if (aliasIndex != -1) {
                    name = nm.substring(aliasIndex + 1);
                } else {
                    name = nm;
                }
                writer.write("\t\t<colinfo");
                writer.write(" id='" + name + "'");
                // The column's SQL type is converted by SqlUtility.getMiTypeStr into the type
                // string written in the colinfo element.
                writer.write(" type='" + SqlUtility.getMiTypeStr(col.getSqlType()) + "'");
                writer.write(" size='" + col.getSize() + "'");
                writer.write("/>\n");
            }
            writer.write("</dataset>\n");
        }
    }

    /**
     * 메서드이름 : selectSQLGroupList
     * 메서드설명 : sql 그룹의 리스트를 추출
     * @param res
     * @throws IOException
     */
    private void selectSQLGroupList(HttpServletResponse res) throws IOException {

        Dataset dataset = new Dataset("ds_list");
        // The ds_list dataset has a single sqlGroup column.
        dataset.addColumn("sqlGroup", (short) 1, 100);

        SqlMapLayout service = (SqlMapLayout) ServiceManagerFactory.getServiceObject(sqlMapLayoutServiceName);

        // Without the layout service the method returns before any response is written.
        if (service == null) {
            return;
        }

        String[] groupNames = service.getSqlGroupNames();

        for (int i = 0; i < groupNames.length; i++) {
            // The dataset starts empty, so the row just appended has index i and setColumn(i, ...)
            // fills it.
            dataset.appendRow();
            dataset.setColumn(i, "sqlGroup", groupNames[i]);
        }

        //response
        PlatformResponse platformResponse = new PlatformResponse(res, 3, encoding);
        VariableList vdarList = new VariableList();
        DatasetList dsList = new DatasetList();
        dsList.addDataset(dataset);
        platformResponse.sendData(vdarList, dsList);

    }

    /**
     * 메서드이름 : selectSQLListByGroup
     * 메서드설명 : sql list by group name 를 추출
     * @param sqlGroup
     * @param res
     * @throws IOException
     */
    private void selectSQLListByGroup(String sqlGroup, HttpServletResponse res) throws IOException {

        Dataset dataset = new Dataset("ds_list");
        dataset.addColumn("sqlName", (short) 1, 100);

        SqlMapLayout service = (SqlMapLayout) ServiceManagerFactory.getServiceObject(sqlMapLayoutServiceName);

        if (service == null) {
            return;
        }

        // Each returned name becomes one row, kept in the order the service returns them.
        String[] sqlList = service.getSqlRecordNames(sqlGroup);


        for (int i = 0; i < sqlList.length; i++) {
            dataset.appendRow();
            dataset.setColumn(i, "sqlName", sqlList[i]);
        }

        //response
        PlatformResponse platformResponse = new PlatformResponse(res, 3, encoding);
        VariableList vdarList = new VariableList();
        DatasetList dsList = new DatasetList();
        dsList.addDataset(dataset);
        platformResponse.sendData(vdarList, dsList);

    }

}
