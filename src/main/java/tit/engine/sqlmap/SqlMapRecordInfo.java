/*
 * Holds one SQL map record's fields, as sent by the client in a DatasetList, and turns them into
 * the record XML that SqlMapManagerService writes to disk. loadData fills the fields from the
 * first row of "ds_sqlInfo" and from two column-list datasets. getSqlContents then returns the
 * supplied contents, or builds them with makeSqlContents. getDatasetTemplate gives the empty
 * dataset shape with these column names.
 */
package tit.engine.sqlmap;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.io.Serializable;
import java.io.StringWriter;

import tit.biz.domain.DomainObject;
import tit.biz.domain.DomainObjectLoadException;
import tit.engine.util.SqlXmlUtility;
import tit.util.StringOperator;

public class SqlMapRecordInfo implements DomainObject, Serializable {

	public static final String DS_NAME = "ds_sqlInfo";
	public static final String GROUP_NAME = "groupName";
	public static final String SQL_NAME = "sqlName";
	public static final String OLD_SQL_NAME = "oldSqlName";
	public static final String FULL_SQL_NAME = "sqlFullName";
	public static final String RELOAD = "reload"; 
	public static final String MONITORING = "monitoring"; 
	public static final String DESCRIPTION = "description"; 
	public static final String SQL_CONTENTS = "sqlContents"; 
	public static final String RESULT_COUNT = "resultCount";
	public static final String STATEMENT = "statement";
	public static final String SQL_TYPE = "sqlType";
	public static final String DYNAMIC = "dynamic";
	public static final String IN_DS_NAME = "inDsName";
	public static final String OUT_DS_NAME = "outDsName";
	
	protected String groupName;
	protected String sqlName;
	protected String oldSqlName;
	protected String reload;
	protected String monitoring;
	protected String description;
	protected String sqlContents;
	protected String sqlStatement;
	protected int resultCount;
	protected String sqlType;
	protected String inDsName;
	protected String outDsName;
	protected String dynamic;
	protected Dataset inDsCol;
	protected Dataset outDsCol;
	
	/**
	 * Accepts only a DatasetList; anything else, including null, raises DomainObjectLoadException.
	 * Only row 0 is read. RESULT_COUNT defaults to "1" and must parse as an integer, and DYNAMIC
	 * defaults to "0". makeSqlContents skips any column list that comes back null.
	 */
	public void loadData(Object data) throws DomainObjectLoadException {
		if(data!=null && data instanceof DatasetList ) {
			DatasetList dsList = (DatasetList)data;
			Dataset dsSqlinfo = dsList.getDataset(DS_NAME);
			groupName = SqlXmlUtility.getStringValue(dsSqlinfo,0,GROUP_NAME);
			sqlName = SqlXmlUtility.getStringValue(dsSqlinfo,0,SQL_NAME);
			oldSqlName = SqlXmlUtility.getStringValue(dsSqlinfo,0,OLD_SQL_NAME);
			reload = SqlXmlUtility.getStringValue(dsSqlinfo,0,RELOAD);
			monitoring = SqlXmlUtility.getStringValue(dsSqlinfo,0,MONITORING);
			description = SqlXmlUtility.getStringValue(dsSqlinfo,0,DESCRIPTION);
			resultCount = Integer.parseInt(SqlXmlUtility.getStringValue(dsSqlinfo,0,RESULT_COUNT,"1"));
			sqlType = SqlXmlUtility.getStringValue(dsSqlinfo,0,SQL_TYPE);
			sqlStatement = SqlXmlUtility.getStringValue(dsSqlinfo,0,STATEMENT);
			inDsName = SqlXmlUtility.getStringValue(dsSqlinfo,0,IN_DS_NAME);
			outDsName = SqlXmlUtility.getStringValue(dsSqlinfo,0,OUT_DS_NAME);
			sqlContents = SqlXmlUtility.getStringValue(dsSqlinfo,0,SQL_CONTENTS);
			dynamic = SqlXmlUtility.getStringValue(dsSqlinfo,0,DYNAMIC,"0");
			inDsCol = dsList.getDataset("ds_inColList");
			outDsCol = dsList.getDataset("ds_outColList");
		} else {
			throw new DomainObjectLoadException("Type is not vaild. Reauired type [DatasetList].");
		}
	}

	public String getGroupName() {
		return groupName;
	}

	public String getSqlName() {
		return sqlName;
	}
	
	public String getOldSqlName() {
		return oldSqlName;
	}	

	/**
	 * Maps the client flag to config text: only "1" gives "true", and null or any other value
	 * gives "false".
	 */
	public String getReload() {
		if(reload!=null && reload.equals("1")) {
			return "true";
		} else {
			return "false";				
		}
	}

	/**
	 * Uses the same mapping as getReload.
	 */
	public String getMonitoring() {
		if(monitoring!=null && monitoring.equals("1")) {
			return "true";
		} else {
			return "false";				
		}
	}

	public String getDescription() {
		return description;
	}
	
	/**
	 * Blank contents are replaced by generated XML and kept in the field. Later calls then return
	 * that text, whatever charset they pass.
	 */
	public String getSqlContents(String charset) {
		if(sqlContents==null || sqlContents.trim().equals("")) {
			sqlContents = makeSqlContents(charset);
		}
		return sqlContents;
	}

	public String getStatement() {
		return sqlStatement;
	}

	public String getSqlType() {
		return sqlType;
	}

	/**
	 * Builds an empty ds_sqlInfo dataset whose columns match the names loadData reads, plus
	 * sqlFullName.
	 */
	public static Dataset getDatasetTemplate()
	{
		Dataset dataSet = new Dataset(DS_NAME);
		dataSet.addColumn(GROUP_NAME, (short) 1,200);
		dataSet.addColumn(SQL_NAME, (short) 1,200);
		dataSet.addColumn(FULL_SQL_NAME, (short) 1,200);
		dataSet.addColumn(SQL_TYPE, (short) 1,200);
		dataSet.addColumn(DESCRIPTION, (short) 1,300);
		dataSet.addColumn(STATEMENT, (short) 1,3000);
		dataSet.addColumn(MONITORING, (short) 1,10);
		dataSet.addColumn(RELOAD, (short) 1,10);
		dataSet.addColumn(DYNAMIC, (short) 1,10);
		dataSet.addColumn(RESULT_COUNT, (short) 1,10);
		dataSet.addColumn(SQL_CONTENTS, (short) 1,4000);
		dataSet.addColumn(IN_DS_NAME, (short) 1,50);
		dataSet.addColumn(OUT_DS_NAME, (short) 1,50);
		dataSet.addColumn(OLD_SQL_NAME, (short) 1,200);
		return dataSet;
	}
	
	/**
	 * Builds the record XML in this order: the declaration with the given charset, the query root
	 * (with dynamic="true" when dynamic is "1"), then type, description, reload, monitoring,
	 * result count, statement, and the input and output column lists.
	 */
	protected String makeSqlContents(String charset){
		StringWriter wr = new StringWriter();
		
		wr.write("<?xml version=\"1.0\" encoding=\""+charset+"\"?>");
		wr.write("\n");
		
		String sqlRecordType = this.getSqlType();
		if(dynamic.equals("1"))
			wr.write("<query dynamic=\"true\">\n");
		else
			wr.write("<query>\n");
		wr.write("\t<type>"+sqlRecordType+"</type>\n");
		// Splitting "]]>" keeps the description inside CDATA: "a]]>b" is written as
		// "a]]]]><![CDATA[>b", which a parser reads back as "a]]>b". A null description is written
		// as the text "null".
		wr.write("\t<description><![CDATA["+(this.getDescription()==null ? null : this.getDescription().replace("]]>", "]]]]><![CDATA[>"))+"]]></description>\n");
		wr.write("\t<reload>"+this.getReload()+"</reload>\n");
		wr.write("\t<monitoring>"+this.getMonitoring()+"</monitoring>\n");
		wr.write("\t<result-count>"+this.resultCount+"</result-count>\n");


		// Non-dynamic statements go inside CDATA untouched. Dynamic statements stay as markup so
		// their tags are parsed, which is why they need escaping instead.
		if(dynamic.equals("1"))
			wr.write("\t<statement>\n");
		else
			wr.write("\t<statement>\n<![CDATA[\n");
		
		String SqlContents = this.getStatement();
		if (dynamic.equals("1"))
		{
			// These operator pairs are escaped before getStringContents runs, so its one-character
			// look-ahead never meets them. For example, "a <= b" becomes "a &lt;= b".
			SqlContents = StringOperator.replaceString(SqlContents, "<>", "&lt;&gt;");
			SqlContents = StringOperator.replaceString(SqlContents, "<=", "&lt;=");
			SqlContents = StringOperator.replaceString(SqlContents, ">=", "&gt;=");
			wr.write(getStringContents(SqlContents));
			wr.write("\t</statement>\n");
		}
		else
		{
			wr.write(SqlContents);
			wr.write("\t]]></statement>\n");
		}
	
		wr.write("\t<input default-name=\""+inDsName+"\">\n");
		if (inDsCol!=null)
		{
			// Writes one col element per row. Missing values default to an empty name and
			// description, size "255" and type "VARCHAR".
			for(int i=0;i<inDsCol.getRowCount();i++)
			{
				wr.write("\t\t<col name=\""+escapeAttr(SqlXmlUtility.getStringValue(inDsCol, i, "columnName", ""))+"\"");
				wr.write(" size=\""+SqlXmlUtility.getStringValue(inDsCol, i, "columnSize", "255")+"\"");
				wr.write(" type=\""+SqlXmlUtility.getStringValue(inDsCol, i, "columnTypeName", "VARCHAR")+"\"");
				wr.write(" description=\""+escapeAttr(SqlXmlUtility.getStringValue(inDsCol, i, "columnDesc", ""))+"\"");
				wr.write(" /> \n");
			}
		}
		wr.write("\t</input>\n");
	
		wr.write("\t<output default-name=\""+this.outDsName+"\">\n");
		if (outDsCol!=null)
		{
			// Uses the same layout for the output columns.
			for(int i=0;i<outDsCol.getRowCount();i++)
			{
				wr.write("\t\t<col name=\""+escapeAttr(SqlXmlUtility.getStringValue(outDsCol, i, "columnName", ""))+"\"");
				wr.write(" size=\""+SqlXmlUtility.getStringValue(outDsCol, i, "columnSize", "255")+"\"");
				wr.write(" type=\""+SqlXmlUtility.getStringValue(outDsCol, i, "columnTypeName", "VARCHAR")+"\"");
				wr.write(" description=\""+escapeAttr(SqlXmlUtility.getStringValue(outDsCol, i, "columnDesc", ""))+"\"");
				wr.write(" /> \n");
			}
		}
		wr.write("\t</output>\n");
		wr.write("</query>\n");

		return wr.toString();
	}
	
	/**
	 * Escapes every '<' as "&lt;" except where it opens a tag starting with 'i' or '/'.
	 */
	private static String getStringContents(String SqlContents)
	{
		// Each '<' is held back until the next character decides it: 'i' or '/' keeps it as a tag,
		// and anything else turns it into "&lt;". For example, "<if>x < 3</if>" becomes "<if>x
		// &lt; 3</if>".
		StringBuffer replaceBuffer = new StringBuffer("");
		boolean bReplace = false;
		for (int i=0;i<SqlContents.length();i++)
		{
			if (SqlContents.charAt(i)=='<') {
				// A second '<' while one is held escapes the held one and holds the new one, so
				// "<<if" gives "&lt;<if".
				if (bReplace)
					replaceBuffer.append("&lt;");
				bReplace = true;
			}
			else if (bReplace)
			{
				if (SqlContents.charAt(i)=='i' || SqlContents.charAt(i)=='/')
					replaceBuffer.append("<").append(SqlContents.charAt(i));
				else
					replaceBuffer.append("&lt;").append(SqlContents.charAt(i));
				bReplace = false;
			}
			else 
				replaceBuffer.append(SqlContents.charAt(i));
		}
		// A '<' at the very end has no following character and is escaped.
		if (bReplace)
			replaceBuffer.append("&lt;");
		return replaceBuffer.toString();
	}

	private static String escapeAttr(String value)
	{
		if (value == null)
			return null;
		// '&' is replaced first so the entities added for quotes and '<' are not escaped a second
		// time; for example 'a"b' gives "a&quot;b". A null value is returned as null.
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

}
