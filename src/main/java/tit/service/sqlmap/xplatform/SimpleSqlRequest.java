/*
 * Holds the named inputs for one SQL map record and turns that record into JDBC-ready SQL plus a
 * table that maps each bind index to a parameter name. Callers set the record with setSqlRecord,
 * add input objects with addParamObject, then call getSql. For a dynamic record, parseSql joins
 * the paragraph texts and getSubString rewrites the #name# markers into ?, filling paramMap and
 * paramReadMap as it goes. Binding code then walks the indexes through getParamNameByIndex,
 * getParamType and getParamValue, which resolve each name against the added Maps, XPLATFORM
 * DataSets, arrays or the record's default input. Static records skip parsing and use the record's
 * own parameter tables. The static compare helpers order strings as numbers when both parse as
 * numbers, and by characters otherwise.
 */
package tit.service.sqlmap.xplatform;

import com.tobesoft.xplatform.data.ColumnHeader;
import com.tobesoft.xplatform.data.DataSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tit.base.ServiceManagerFactory;
import tit.service.sqlmap.SqlMapColumn;
import tit.service.sqlmap.SqlMapInvalidException;
import tit.service.sqlmap.SqlMapRecord;
import tit.service.sqlmap.SqlParagraph;
import tit.service.sqlmap.SqlRequest;

public class SimpleSqlRequest implements SqlRequest
{

	/** 추가되는 파라미터 */
	protected Map paramObjects = new HashMap();

	/** SQL 내의 파라미터 맵 */
	protected Map paramMap = null;

	/** SQL 내의 파리머터 readType*/
	protected Map paramReadMap = null;

	/** 레코드 */
	protected SqlMapRecord record = null;

	/** IN 목록 파라미터 값 관리 */
	protected Map arrayParamValue = null;

	/**
	 * When null, getInputName and getOutputName fall back to the record's default names.
	 */
	protected String mInputName;
	protected String mOutputname;

	protected static final String READ_ORG = "ORG";
	/**
	 * -1 means unset, so getNullType defers to SqlUtility.isNullToBlank.
	 */
	protected int mNullType = -1;
	/**
	 * Holds the index last requested through getParamValue(int). getParamIndexByName starts its
	 * search here, so a repeated name resolves to the occurrence being bound; parseSql resets it
	 * to -1.
	 */
	protected int mCurrIndex = -1;

	public SimpleSqlRequest()
	{

	}

	/** 
	 *   파라미터 추가
	 * @param name
	 * @param obj
	 */
	public void addParamObject( String name, Object obj )
	{
		// Adding the same name again replaces the earlier object.
		paramObjects.put( name, obj );
	}

	/**
	 * Dynamic records answer from the table built by the last getSql call, and static records from
	 * their own table, so for a dynamic record getSql must run first.
	 */
	public Map getParameterMap()
	{
		if ( record.isDynamic() == true )
		{
			return paramMap;
		}
		else
		{
			return record.getStaticParam();
		}
	}

	/**
	 * Missing entries, including index -1 from an unmatched name lookup, give an empty string
	 * rather than null, so callers can call equals on the result.
	 */
	public String getParamReadType( int index )
	{
		Object value = null;
		if ( record.isDynamic() == true )
		{
			value = paramReadMap.get( new Integer(
				index ) );
		}
		else
		{
			value = record.getStaticParamReadType().get( new Integer(
				index ) );
		}

		if ( value == null )
		{
			return "";
		}
		return (String)value;
	}

	public int getParamSize()
	{
		// For a dynamic record this is the number of ? placeholders that getSql generated.
		return getParameterMap().size();
	}

	public Object getParamObject( String name )
	{
		return paramObjects.get( name );
	}

	/**
	 * An input column wins over an output column of the same name, and a name defined in neither
	 * binds as VARCHAR.
	 */
	public int getParamType( int index )
	{

		String columnName = getParamNameByIndex( index );
		SqlMapColumn col = record.getInputColumn( columnName );
		if ( col == null )
		{
			col = record.getOutputColumn( columnName );
		}
		if ( col != null ) return ( col.getSqlType() );

		return Types.VARCHAR;

	}

	// 1: IN, 2: OUT, 3: INOUT
	public int getInOutType( int index )
	{
		String paramName = getParamNameByIndex( index );
		SqlMapColumn colIn = getRecord().getInputColumn( paramName );
		SqlMapColumn colOut = getRecord().getOutputColumn( paramName );
		if ( colIn != null && colOut != null ) return 3;
		else if ( colOut != null ) return 2;

		return 1;
	}

	/**
	 * Keys are the 0-based Integers assigned by getSubString, and an index without an entry yields
	 * null.
	 */
	public String getParamNameByIndex( int index )
	{
		if ( index > getParamSize() ) throw new IllegalStateException( " Parameter Index [" + index
			+ "] is not valid." );

		return (String)getParameterMap().get( new Integer(
			index ) );
	}

	/**
	 * The scan starts at mCurrIndex rather than 0. With 'a = #x# or b = #x:ORG#', binding index 1
	 * sets mCurrIndex to 1, so the search returns 1 and picks up ORG instead of stopping at index
	 * 0. The method returns -1 when no match exists at or after the start.
	 */
	public int getParamIndexByName( String name )
	{
		final Map params = getParameterMap();
		final int start = mCurrIndex >= 0 ? mCurrIndex : 0;
		for ( int i = start; i < params.size(); i++ )
		{
			if ( name.equals( (String)params.get( new Integer(
				i ) ) ) ) return i;
		}
		return -1;
	}

	public Object getParamValue( int index )
	{
		// Recorded before resolving, so the DataSet read-type lookup inside the name overload
		// finds this occurrence.
		mCurrIndex = index;

		return getParamValue( getParamNameByIndex( index ) );
	}

	/**
	 * Resolution order is: expanded list items; for obj.param, the Map entry or DataSet stored
	 * under obj; then the object stored under the full key; and for undotted keys, the record's
	 * default input. A DataSet yields its row-0 value of the column, while other values pass
	 * through unchanged except that empty text becomes null.
	 */
	public Object getParamValue( String key )
	{
		if ( arrayParamValue != null && arrayParamValue.containsKey( key ) )
		{
			return arrayParamValue.get( key );
		}

		Object value = null;
		String param = key;
		String obj;
		// A key like emp.name splits into obj 'emp' and param 'name'. Without a dot, param keeps
		// the whole key, and param is also the DataSet column read later.
		final int dm = key.indexOf( "." );
		if ( dm != -1 )
		{
			Object inputValue = null;
			obj = key.substring(
				0, dm );
			param = key.substring( dm + 1 );
			inputValue = paramObjects.get( obj );
			if ( inputValue == null )
			{
				value = paramObjects.get( key );

			}
			else
			{
	
				if ( inputValue instanceof Map )
				{
					value = ( (Map)inputValue ).get( param );
				}
				else if ( inputValue instanceof DataSet )
				{
					// The DataSet itself is kept, and its column param is read below.
					value = inputValue;
				}
			}
		}

		if ( value == null )
		{
			value = paramObjects.get( key );
		}

		// Only undotted keys fall back to the default input object, so #deptNo# reads deptNo from
		// the default Map or DataSet.
		if ( record.getDefaultInputName() != null && value == null && dm == -1 )
		{
			
			final Object defObj = paramObjects.get( record.getDefaultInputName() );
			
			if ( defObj != null )
			{
				if ( defObj instanceof Map )
				{
					value = ( (Map)defObj ).get( key );
				}
				else if ( defObj instanceof DataSet )
				{
					value = defObj;
				}
			}

		}

		if ( value == null ) return null;
		
		if ( value instanceof DataSet )
		{
			Object valueResult = null;

			DataSet ds = (DataSet)value;

			// Gets the read type of this occurrence; an unmatched name gives an empty type.
			String readType = getParamReadType( getParamIndexByName( key ) );

			// Only the first row of the DataSet supplies the scalar value.
			final int row = 0;
			// A DataSet without this column gives null.
			if ( ds.getColumn( param ) != null )
			{
				ColumnHeader cols = ds.getColumn( param );

				try
				{
					// 데이터 타입: 3, 5 = 정수, 8 = 숫자, 9 = 날짜, 12 = 바이너리
					switch ( cols.getDataType() )
					{
					  // With read type ORG, each branch skips its read and the result stays null,
					  // except that the date branch still hands null to SqlUtility.getDate.
					  case 8:
						if ( !readType.equals( READ_ORG ) )
						{
							valueResult = new Double( ds.getDouble(
								row, param ) );
						}
						break;
	
					  case 3:
					  case 5:
						if ( !readType.equals( READ_ORG ) )
						{
							valueResult = new Integer( ds.getInt(
								row, param ) );
						}
						break;
					  // A date becomes a java.sql.Date built from its millisecond value. When
					  // getDateTime gives null, the column's string is passed to
					  // SqlUtility.getDate instead.
					  case 9:
						if ( !readType.equals( READ_ORG ) )
						{
							valueResult = ds.getDateTime(
								row, param );
						}
						if ( valueResult != null )
						{
							valueResult = new java.sql.Date( ( (Date)valueResult ).getTime() );
						}
						else
						{
							if ( !readType.equals( READ_ORG ) )
							{
								valueResult = ds.getString(
									row, param );
							}
							valueResult = SqlUtility.getDate( valueResult );
						}
						break;
	
					  case 12:
						if ( !readType.equals( READ_ORG ) )
						{
							valueResult = ds.getBlob(
								row, param );
						}
						break;
	
					  default:
						if ( !readType.equals( READ_ORG ) )
						{
							valueResult = ds.getString(
								row, param );
						}
					}
				}
				catch ( NullPointerException e )
				{
					return null;
				}
			}
			return valueResult;
		}
		else
		{
			// Any value whose text is empty binds as null.
			if ( value.toString().equals( "" ) ) value = null;
			return value;
		}
	}

	/**
	 * SQL 리턴
	 */
	public String getSql()
	{

		// A static record must have exactly one paragraph and reuses the record's prepared SQL;
		// otherwise an SqlMapInvalidException is thrown with the message looked up by key.
		if ( getRecord().isDynamic() == false )
		{

			if ( getRecord().getParagraph().size() != 1 )
			{
				throw new SqlMapInvalidException(
					ServiceManagerFactory.getMessageRecordFactory().findMessage( "FSQL_00007" ) );
			}
			return getRecord().getStaticSql();
		}

		// Dynamic SQL is rebuilt on every call, which replaces paramMap and paramReadMap.
		return parseSql();
	}

	public void setSqlRecord( SqlMapRecord record )
	{
		this.record = record;

	}

	public void setInoutputName( String inputName, String outputName )
	{
		mInputName = inputName;
		mOutputname = outputName;
	}

	public SqlMapRecord getRecord()
	{
		return this.record;
	}

	public String getInputName()
	{
		return mInputName == null ? record.getDefaultInputName() : mInputName;
	}


	public String getOutputName()
	{
		return mOutputname == null ? record.getDefaultOutputName() : mOutputname;
	}

	/** 파라미터 맵을 초기화하고 SQL을 생성한다. */
	protected String parseSql()
	{
		// Reset so getParamIndexByName searches from 0 until binding begins.
		mCurrIndex = -1;
		this.paramMap = new HashMap();
		this.paramReadMap = new HashMap();
		// Each paragraph renders its SQL given this request; null results are skipped and the
		// other pieces are joined with a leading space.
		final List p = record.getParagraph();

		StringBuffer sbSql = new StringBuffer();

		int paramIndex = 0;

		for ( int i = 0; i < p.size(); i++ )
		{
			String paraRet = ( (SqlParagraph)p.get( i ) ).getSql( this );
			if ( paraRet != null )
			{
				sbSql.append( " " ).append( paraRet );
			}
		}

		// Marker rewriting starts at bind index 0, and only the rewritten text is kept, because
		// the index table is already filled in paramMap.
		final List retList = getSubString( paramIndex, sbSql.toString() );

		return retList.get( 1 ).toString();
	}


	public Set nameSet()
	{
		// The keys are Integer bind indexes, not parameter names.
		return getParameterMap().keySet();
	}

	/**
	 * Drops the inputs and the generated tables but keeps the record, the in/out names and the
	 * null type, so getSql must run again before dynamic parameters are read.
	 */
	public void clearParam()
	{
		paramMap = null;		
		paramObjects.clear();
		paramReadMap = null;
		arrayParamValue = null;
	}

	/** 
	 * replace parameter to subInput
	 * @param start
	 * @param inputRecordXml
	 * @return List : 
	 * 	index0 = nextIndex
	 * 	index1 = newone
	 */
	protected List getSubString( int start, String inputRecordXml )
	{
		// Makes a single pass over the text. #name# becomes ? and takes the next index, and
		// #$name# expands to one ? per list item, with an empty list emitting none. #+name#
		// inlines the value's text, rewritten recursively with the running index, and :type inside
		// a marker sets the read type. For example, 'a = #x# and b in (#$ids#)' with two ids gives
		// 'a = ? and b in (?,?)' with index 0 as x, 1 as ids[0] and 2 as ids[1].
		boolean inParam = false;
		boolean inReadType = false;
		boolean inList = false;
		boolean inSubstitution = false;
		boolean dash = false;
		boolean inComment = false;
		boolean escape = false;
		StringBuffer newSql = new StringBuffer();
		StringBuffer newParam = new StringBuffer();
		StringBuffer sbReadType = new StringBuffer();
		for ( int i = 0; i < inputRecordXml.length(); i++ )
		{
			char tc = inputRecordXml.charAt( i );

			// "--" 주석은 줄 끝까지 그대로 둔다
			if ( dash && inComment )
			{
				if ( tc == '\n' )
				{
					dash = false;
					inComment = false;
				}
				newSql.append( tc );
				continue;
			}

			// '\' 다음 문자는 그대로 둔다
			if ( escape )
			{
				// The backslash itself is dropped, so \# yields a literal #.
				newSql.append( tc );
				escape = false;
				continue;
			}

			switch ( tc )
			{
			  case '#':
				dash = false;
				if ( !inParam )
				{
					inParam = true;
					newParam = new StringBuffer();
				}
				else
				{
					if ( inSubstitution )
					{
						// The substitution text is rewritten starting at the current index, and
						// the returned next index carries on, so markers inside it number in
						// sequence; a null value inserts nothing.
						final Object value = getParamValue( newParam.toString() );
						if ( value != null )
						{
							final List retList = getSubString(
								start, value.toString() );
							if ( retList != null && retList.size() == 2 )
							{
								start = ( (Integer)retList.get( 0 ) ).intValue();
								newSql.append( (String)retList.get( 1 ) );
							}
						}
					}
					else if ( inList )
					{
						final String pName = newParam.toString();
						final List values = getInList( pName );
						for ( int vi = 0; vi < values.size(); vi++ )
						{
							// Each item is stored under name[i], so getParamValue returns it for
							// the expanded name recorded in paramMap.
							arrayParamValue.put(
								pName + "[" + vi + "]", values.get( vi ) );
							if ( vi > 0 ) newSql.append( "," );
							newSql.append( "?" );
							paramMap.put(
								new Integer( start ), pName + "[" + vi + "]" );
							paramReadMap.put(
								new Integer( start ), sbReadType.toString() );
							start++;
						}
					}
					else
					{
						newSql.append( "?" );
						paramMap.put(
							new Integer( start ), newParam.toString() );
						paramReadMap.put(
							new Integer( start ), sbReadType.toString() );
						start++;
					}
					// All marker state resets after the closing #, ready for the next marker.
					inList = false;
					inParam = false;
					inReadType = false;
					inSubstitution = false;
					sbReadType = new StringBuffer();
				}
				break;
			  case '$':
				dash = false;
				if ( inParam )
				{
					inList = true;
					if ( arrayParamValue == null )
					{
						arrayParamValue = new HashMap();
					}
				}
				break;
			  case '+':
				dash = false;
				if ( inParam )
				{
					inSubstitution = true;
					break;
				}
				newSql.append( tc );
				break;

			  case '-':
				// A second consecutive dash starts a line comment, and any other character clears
				// the dash flag.
				if ( dash )
				{
					inComment = true;
				}
				else
				{
					dash = true;
				}
				newSql.append( tc );
				break;

			  case ':':
				dash = false;
				if ( inParam )
				{
					inReadType = true;
					sbReadType = new StringBuffer();
					break;
				}
				newSql.append( tc );
				break;

			  case '\\':
				escape = true;
				dash = false;
				break;
			  default:
				dash = false;
				if ( inReadType )
				{
					sbReadType.append( tc );
				}
				else if ( inParam )
				{
					newParam.append( tc );
				}
				else
				{
					newSql.append( tc );
				}
				break;
			}
		}

		// Returns a pair: the next free index, then the rewritten SQL.
		final List a = new ArrayList();
		a.add( new Integer(
			start ) );
		a.add( newSql.toString() );

		return a;
	}

	/**
	 * Collects the items for a #$name# marker. For obj.col, a DataSet adds the column's string
	 * from every row and a Map gives its entry; otherwise the value is taken from the object
	 * stored under the name, then from the default input, where a DataSet adds every row of column
	 * name. String[], int[], a List or a single String supply the items.
	 */
	protected List getInList( String param )
	{
		final List ret = new ArrayList();

		Object value = null;
		String realParam = param;
		final int dot = param.indexOf( "." );
		if ( dot != -1 )
		{

			final String obj = param.substring(
				0, dot );
			final String pa = param.substring( dot + 1 );
			value = paramObjects.get( obj );

			if ( value == null )
			{
				value = paramObjects.get( param );
			}
			else
			{
				if ( value instanceof DataSet )
				{
					final DataSet dset = (DataSet)value;
					if ( dset.getColumn( pa ) != null )
					{
						for ( int i = 0; i < dset.getRowCount(); i++ )
						{
							ret.add( dset.getString(
								i, pa ) );
						}
					}
					value = null;
				}
				else if ( value instanceof Map )
				{
					value = ( (Map)value ).get( pa );
				}
			}
		}
		else
		{
			value = paramObjects.get( realParam );
		}

		if ( value == null )
		{
			value = paramObjects.get( record.getDefaultInputName() );
			if ( value instanceof DataSet )
			{
				final DataSet dset = (DataSet)value;
				if ( dset.getColumn( param ) != null )
				{
					for ( int i = 0; i < dset.getRowCount(); i++ )
					{
						ret.add( dset.getString(
							i, param ) );
					}
				}
				value = null;
			}
			else if ( value instanceof Map )
			{
				value = ( (Map)value ).get( param );
			}
		}

		if ( value instanceof String[] )
		{
			final String[] arrs = (String[])value;
			for ( int i = 0; i < arrs.length; i++ )
			{
				ret.add( arrs[ i ] );
			}
		}
		else if ( value instanceof int[] )
		{
			final int[] arrs = (int[])value;
			for ( int i = 0; i < arrs.length; i++ )
			{
				ret.add( new Integer(
					arrs[ i ] ) );
			}
		}
		else if ( value instanceof List )
		{
			return (List)value;
		}
		else if ( value instanceof String )
		{
			ret.add( value.toString() );
		}
		return ret;
	}

	/**
	 * A blank s2 counts as satisfied and a blank s1 as failing. When both parse as doubles they
	 * compare as numbers ('10' > '9'); otherwise they compare by character codes, so 'b10' is not
	 * greater than 'b9', and a longer string with an equal prefix is greater.
	 */
	public static boolean isGreate( String s1, String s2 )
	{
		if ( s2 == null || s2.trim().equals( "" ) ) return true;
		if ( s1 == null || s1.trim().equals( "" ) ) return false;

		s1 = s1.trim();
		s2 = s2.trim();

		double r1 = 0d;
		double r2 = 0d;
		try
		{
			r1 = Double.parseDouble( s1 );
			r2 = Double.parseDouble( s2 );
			return r1 > r2;
		}
		catch ( NumberFormatException ex )
		{
			for ( int i = 0; i < s1.length(); i++ )
			{
				if ( s2.length() <= i ) return true;

				if ( s1.charAt( i ) > s2.charAt( i ) )
				{
					return true;
				}
				if ( s1.charAt( i ) < s2.charAt( i ) )
				{
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Follows the same rules as isGreate, with equality counting as true; a shorter s1 that is a
	 * prefix of s2 gives false.
	 */
	public static boolean isGreateEqual( String s1, String s2 )
	{
		if ( s2 == null || s2.trim().equals( "" ) ) return true;
		if ( s1 == null || s1.trim().equals( "" ) ) return false;
		s1 = s1.trim();
		s2 = s2.trim();

		double r1 = 0d;
		double r2 = 0d;
		try
		{
			r1 = Double.parseDouble( s1 );
			r2 = Double.parseDouble( s2 );
			return r1 >= r2;
		}
		catch ( NumberFormatException ex )
		{
			for ( int i = 0; i < s1.length(); i++ )
			{
				if ( s2.length() <= i ) return true;

				if ( s1.charAt( i ) > s2.charAt( i ) )
				{
					return true;
				}
				if ( s1.charAt( i ) < s2.charAt( i ) )
				{
					return false;
				}
			}
			return s1.length() == s2.length();
		}

	}

	/**
	 * Mirrors isGreate: a blank s1 is always less and a blank s2 never is. In the character
	 * fallback, a shorter s1 that prefixes s2 is less, for example 'ab' < 'abc'.
	 */
	public static boolean isLess( String s1, String s2 )
	{
		if ( s1 == null || s1.trim().equals( "" ) ) return true;
		if ( s2 == null || s2.trim().equals( "" ) ) return false;

		s1 = s1.trim();
		s2 = s2.trim();

		double r1 = 0d;
		double r2 = 0d;
		try
		{
			r1 = Double.parseDouble( s1 );
			r2 = Double.parseDouble( s2 );
			return r1 < r2;
		}
		catch ( NumberFormatException ex )
		{
			for ( int i = 0; i < s2.length(); i++ )
			{
				if ( s1.length() <= i ) return true;

				if ( s1.charAt( i ) < s2.charAt( i ) )
				{
					return true;
				}
				if ( s1.charAt( i ) > s2.charAt( i ) )
				{
					return false;
				}
			}

		}

		return false;
	}

	/**
	 * Follows isLess, with equal numbers or equal strings giving true.
	 */
	public static boolean isLessEqual( String s1, String s2 )
	{
		if ( s1 == null || s1.trim().equals( "" ) ) return true;
		if ( s2 == null || s2.trim().equals( "" ) ) return false;
		s1 = s1.trim();
		s2 = s2.trim();

		double r1 = 0d;
		double r2 = 0d;
		try
		{
			r1 = Double.parseDouble( s1 );
			r2 = Double.parseDouble( s2 );
			return r1 <= r2;
		}
		catch ( NumberFormatException ex )
		{
			for ( int i = 0; i < s2.length(); i++ )
			{
				if ( s1.length() <= i ) return true;

				if ( s1.charAt( i ) < s2.charAt( i ) )
				{
					return true;
				}
				if ( s1.charAt( i ) > s2.charAt( i ) )
				{
					return false;
				}
			}
			if ( s1.length() == s2.length() ) return true;

		}

		return false;
	}

	/**
	 * An explicit setNullType value wins. While unset, it returns 2 when
	 * SqlUtility.isNullToBlank() holds and -1 otherwise.
	 */
	public int getNullType()
	{
		if ( mNullType == -1 )
		{

			if ( SqlUtility.isNullToBlank() )
			{
				return 2;
			}

			return -1;
		}
		else
		{
			return mNullType;
		}
	}

	public void setNullType( int type )
	{
		mNullType = type;
	}
}
