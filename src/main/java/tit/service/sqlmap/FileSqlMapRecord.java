/*
 * Reads one SQL map entry from a DOM element and fills the fields inherited from
 * AbstractSqlMapRecord: the dynamic flag, description, result count, reload and monitoring flags,
 * SQL type, input and output columns, and the list of SQL paragraphs in mSql. importData walks the
 * children of the single statement element depth-first through loadChild. loadChild turns text and
 * CDATA into TEXT paragraphs and the condition tags into condition paragraphs via
 * createSqlParagraph, nesting each tag's content under its paragraph. reload empties mSql and both
 * column lists before calling importData again, so a repeated import does not append to the old
 * entries.
 */
package tit.service.sqlmap;

import java.io.Serializable;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tit.base.metadata.MetaData;

/**
 * <pre>
 * 1. 개  요 : 파일상의 기록되어있는 SQL 정보를 읽어오는 SQL Record
 * 2. 처리내용 : Import된 XML 데이터를 SqlParagraph 단위의 SQL 정보로 변환하여 보관
 * </pre>
 *  @see SqlMapRecord
 *  @see AbstractSqlMapRecord
 */
public class FileSqlMapRecord
    extends AbstractSqlMapRecord
    implements Serializable, SqlMapRecord, SqlMapRecordWorker
{

    /**
     * Attribute on the input and output elements; its value is stored as the default input or
     * output name.
     */
    public static final String DEFAULT_NAME_ATTRIBUTE_NAME = "default-name"; //input, output TAG에서 사용하는 속성임.
    /**
     * Found through getUniqueChild, so the record expects exactly one such child; its content
     * becomes the SQL paragraphs.
     */
    public static final String STATEMENT_TAG_NAME = "statement";

    /**
     * Used both as a child element of the record and as an attribute name on each col element.
     */
    public static final String DESCRIPTION_NAME = "description";
    /**
     * Child element whose text content is parsed as an int for the record's result count.
     */
    public static final String RESULT_COUNT_TAG_NAME = "result-count";


    /**
     * Optional child elements whose col children describe the input parameters and the output
     * columns.
     */
    public static final String INPUT_TAG_NAME = "input";
    public static final String OUTPUT_TAG_NAME = "output";

    public static final String COL_TAG_NAME = "col";

    /**
     * Used as a child element name for the SQL type and as an attribute name on each col element.
     */
    public static final String TYPE_ATTRIBUTE_NAME = "type";
    public static final String SIZE_ATTRIBUTE_NAME = "size";
    public static final String DYNAMIC_ATTRIBUTE_NAME = "dynamic";
    public static final String NAME_ATTRIBUTE_NAME = "name";
    public static final String COL_ATTRIBUTE_NAME = "col";
    /**
     * Read by createSqlParagraph for every condition tag except isBetween, which reads start and
     * end instead.
     */
    public static final String VALUE_ATTRIBUE_NAME = "value";

    /**
     * Read only for isBetween, as the lower and upper values of the range.
     */
    public static final String START_VALUE_ATTRIBUE_NAME = "start";
    public static final String END_VALUE_ATTRIBUE_NAME = "end";

    private static final String MONITORING_TAG = "monitoring";//모니터링 여부를 판단하는 태그임.
    private static final String RELOAD_TAG = "reload";// 설정 리로드 여부를 판단하는 태그임.

    /**
     * Condition tag names, compared case-sensitively with the element name in loadChild; an
     * element with any other name creates no paragraph of its own.
     */
    public static final String NULL_TAG = "isNull";
    public static final String NOT_NULL_TAG = "isNotNull";
    public static final String EQUAL_TAG = "isEqual";
    public static final String NOT_EQUAL_TAG = "isNotEqual";
    public static final String GREATER_THAN = "isGreaterThan";
    public static final String LESS_THAN = "isLessThan";
    public static final String GREATER_EQUAL = "isGreaterEqual";
    public static final String LESS_EQUAL = "isLessEqual";
    public static final String BETWEEN = "isBetween";
    /**
     * XML Element로부터 SQL 정보(문장, 타입, 입출력 컬럼 등)를 읽어들인다.
     * @param group Sql 정보를 관리하는 group (null이면 기존 값 유지)
     * @param mName record name (null이면 기존 값 유지)
     * @param source org.w3c.dom.Element
     * @throws SqlMapDeploymentException Element가 아니거나 읽기에 실패한 경우
     */
    public void importData(SqlMapGroup group, String mName, Object source)
        throws SqlMapDeploymentException
    {
        // Any failure inside is rethrown wrapped in SqlMapDeploymentException, including a null
        // source (its getClass call throws NullPointerException) and the type-mismatch exception
        // below, which is caught and wrapped once more.
        try
        {
            if (!(source instanceof Element))
            {
                throw new SqlMapDeploymentException("Sqlmap Record : " + "\nInput Type[" + source.getClass().getName() + "]" + "\nRequired Type[" + Element.class.getName() + "]");
            }

            // A null group or name keeps the current value, which lets reload re-import without
            // passing them.
            if (group != null)
            {
                this.mGroup = group;
            }

            if (mName != null)
            {
                this.mName = mName;
            }

            Element element = (Element) source;
            mDynamic = MetaData.getOptionalBooleanAttribute(element, DYNAMIC_ATTRIBUTE_NAME, false);

            mDescription = MetaData.getOptionalChildContent(element, DESCRIPTION_NAME);

            String strResultCount = MetaData.getOptionalChildContent(element, RESULT_COUNT_TAG_NAME);
            // A missing or empty result-count counts as 0; for example "50" gives 50, while text
            // such as "abc" makes parseInt throw and the whole import fail.
            if (strResultCount == null || strResultCount.equals(""))
            {
                strResultCount = "0";
            }
            mResultCount = Integer.parseInt(strResultCount);

            mReload = MetaData.getOptionalChildBooleanContent(element, RELOAD_TAG);
            mMonitoring = MetaData.getOptionalChildBooleanContent(element, MONITORING_TAG);

            Element source2 = MetaData.getUniqueChild(element, STATEMENT_TAG_NAME);
            NodeList nodeList = source2.getChildNodes();

            /** 최상위 단락은 parent 없이 mSql에 추가된다. */
            SqlParagraph parentParagraph = null;


            // Each direct child of the statement element is loaded with a null parent, so
            // top-level text and conditions are appended to mSql in document order.
            for (int i = 0; i < nodeList.getLength(); ++i)
            {
                Node node = nodeList.item(i);
                loadChild(parentParagraph, node);
            }

            // The type element's content is matched case-insensitively against TYPE_NAME and
            // mSqlType becomes the index of the first match; with no type element, empty content
            // or no match, mSqlType keeps its prior value.
            Element type = MetaData.getOptionalChild(element, TYPE_ATTRIBUTE_NAME);
            if (type != null)
            {
                String typeName = MetaData.getElementContent(type);
                if (typeName != null && !"".equals(typeName))
                {
                    for (int i = 0; i < TYPE_NAME.length; i++)
                    {
                        if (typeName.equalsIgnoreCase(TYPE_NAME[i]))
                        {
                            mSqlType = i;
                            break;
                        }
                    }
                }
            }

            // Each col child of input becomes one column built from its name, description, size
            // and type attributes, appended to mInputColumns in document order.
            Element input = MetaData.getOptionalChild(element, INPUT_TAG_NAME);
            mDefaultInputName = MetaData.getOptionalAttribute(input, DEFAULT_NAME_ATTRIBUTE_NAME);
            if (input != null)
            {
                Iterator iter = MetaData.getChildrenByTagName(input, COL_TAG_NAME);
                while (iter.hasNext())
                {
                    Element ele = (Element) iter.next();
                    SqlMapColumnImpl column = new SqlMapColumnImpl(MetaData.getOptionalAttribute(ele, NAME_ATTRIBUTE_NAME),
                                                                   MetaData.getOptionalAttribute(ele, DESCRIPTION_NAME),
                                                                   MetaData.getOptionalAttribute(ele, SIZE_ATTRIBUTE_NAME),
                                                                   MetaData.getOptionalAttribute(ele, TYPE_ATTRIBUTE_NAME));
                    mInputColumns.add(column);
                }
            }

            // Same as for input, but filling mOutputColumns.
            Element output = MetaData.getOptionalChild(element, OUTPUT_TAG_NAME);
            mDefaultOutputName = MetaData.getOptionalAttribute(output, DEFAULT_NAME_ATTRIBUTE_NAME);
            if (output != null)
            {
                Iterator iter = MetaData.getChildrenByTagName(output, COL_TAG_NAME);
                while (iter.hasNext())
                {
                    Element ele = (Element) iter.next();
                    SqlMapColumnImpl column = new SqlMapColumnImpl(MetaData.getOptionalAttribute(ele, NAME_ATTRIBUTE_NAME),
                                                                   MetaData.getOptionalAttribute(ele, DESCRIPTION_NAME),
                                                                   MetaData.getOptionalAttribute(ele, SIZE_ATTRIBUTE_NAME),
                                                                   MetaData.getOptionalAttribute(ele, TYPE_ATTRIBUTE_NAME));
                    mOutputColumns.add(column);
                }
            }
        }
        catch (Throwable e)
        {
            throw new SqlMapDeploymentException(e);
        }
    }

    /**
     * 하나의 node와 그 하위 node를 모두 돌며 SqlParagraph로 변환한다.
     * @param parentParagraph 생성된 단락을 붙일 상위 단락 (null이면 mSql에 추가)
     * @param node DOM Node
     */
    private void loadChild(SqlParagraph parentParagraph, Node node)
    {
        // Stays null for whitespace-only text, comments and elements that are not condition tags,
        // and then nothing is added for this node itself.
        SqlParagraph sqlParagraph = null;
        NodeList nodeList = node.getChildNodes();

        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            // Each condition tag becomes a paragraph of the matching SqlParagraph kind, with its
            // attributes read in createSqlParagraph.
            String nodeName = node.getNodeName();
            if (nodeName.equals(NULL_TAG))
            {
                sqlParagraph = createSqlParagraph(node, SqlParagraph.IS_NULL);
            }
            else if (nodeName.equals(NOT_NULL_TAG))
            {
                sqlParagraph = createSqlParagraph(node, SqlParagraph.IS_NOT_NULL);
            }
            else if (nodeName.equals(EQUAL_TAG))
            {
                sqlParagraph = createSqlParagraph(node, SqlParagraph.IS_EQUAL);
            }
            else if (nodeName.equals(NOT_EQUAL_TAG))
            {
                sqlParagraph = createSqlParagraph(node, SqlParagraph.IS_NOT_EQUAL);
            }
            else if (nodeName.equals(GREATER_THAN))
            {
                sqlParagraph = createSqlParagraph(node, SqlParagraph.IS_GREATER_THAN);
            }
            else if (nodeName.equals(LESS_THAN))
            {
                sqlParagraph = createSqlParagraph(node, SqlParagraph.IS_LESS_THAN);
            }
            else if (nodeName.equals(GREATER_EQUAL))
            {
                sqlParagraph = createSqlParagraph(node, SqlParagraph.IS_GREATER_EQUAL);
            }
            else if (nodeName.equals(LESS_EQUAL))
            {
                sqlParagraph = createSqlParagraph(node, SqlParagraph.IS_LESS_EQUAL);
            }
            else if (nodeName.equals(BETWEEN))
            {
                sqlParagraph = createSqlParagraph(node, SqlParagraph.IS_BETWEEN);
            }
        }
        else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
        {
            // Text that is only whitespace, such as the line breaks between tags, is dropped.
            if (node.getNodeValue() != null && !node.getNodeValue().trim().equals(""))
            {
                sqlParagraph = createSqlParagraph(node, SqlParagraph.TEXT);
            }
        }

        // With no parent the paragraph is top level and goes into mSql; otherwise it becomes a
        // child of the enclosing condition paragraph.
        if (sqlParagraph != null)
        {
            if (parentParagraph == null)
            {
                mSql.add(sqlParagraph);
            }
            else
            {
                parentParagraph.addChild(sqlParagraph);
            }
        }

        // Children are loaded with this node's paragraph as their parent. When this node made no
        // paragraph, the parent passed down is null, so the content of an unrecognized element
        // lands in mSql at top level rather than under any enclosing condition.
        if (nodeList != null || nodeList.getLength() > 0)
        {
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                loadChild(sqlParagraph, nodeList.item(i));
            }
        }
    }

    /**
     * 기존 SQL 단락을 비우고 다시 읽어들인다.
     * @param source org.w3c.dom.Element
     * @throws SqlMapDeploymentException 읽기에 실패한 경우
     */
    public void reload(Object source)
        throws SqlMapDeploymentException
    {
        // Clearing first matters because importData only appends paragraphs and columns; without
        // it every reload would duplicate them.
        mSql.clear();
        mInputColumns.clear();
        mOutputColumns.clear();
        // Null group and name keep the record's current ones.
        importData(null, null, source);
    }

    /**
     * SqlParagraph 객체를 생성
     * @param node DOM Node
     * @param nodeType SqlParagraph의 단락 종류
     * @return SqlParagraph
     */
    private SqlParagraph createSqlParagraph(Node node, short nodeType)
    {
        // Only the fields for the given kind are filled; the rest reach the SqlParagraph
        // constructor as null.
        String text = null, col = null, value = null, end = null;

        // isBetween reads col, start and end; an absent start or end gives null, and end is filled
        // only in this branch.
        if (nodeType == SqlParagraph.IS_BETWEEN)
        {
            Node colNode = node.getAttributes().getNamedItem(COL_ATTRIBUTE_NAME);
            Node valueNode = node.getAttributes().getNamedItem(START_VALUE_ATTRIBUE_NAME);
            Node endNode = node.getAttributes().getNamedItem(END_VALUE_ATTRIBUE_NAME);

            col = colNode.getNodeValue();
            value = valueNode == null ? null : valueNode.getNodeValue();
            end = endNode == null ? null : endNode.getNodeValue();
        }
        else if (nodeType == SqlParagraph.TEXT)
        {
            // One leading line break, or a line break followed by one tab, is removed: "\n\tSELECT
            // *" gives "SELECT *", while "\n\t\tAND A = ?" keeps one tab as "\tAND A = ?".
            text = node.getNodeValue();
            if (text.startsWith("\n\t"))
            {
                text = text.substring(2);
            }
            else if (text.startsWith("\n"))
            {
                text = text.substring(1);
            }
        }
        else
        {
            // Every other condition kind reads col and value; value is null when that attribute is
            // absent.
            Node colNode = node.getAttributes().getNamedItem(COL_ATTRIBUTE_NAME);
            Node valueNode = node.getAttributes().getNamedItem(VALUE_ATTRIBUE_NAME);

            col = colNode.getNodeValue();
            value = valueNode == null ? null : valueNode.getNodeValue();
        }

        SqlParagraph paragraph = new SqlParagraph(nodeType, text, col, value, end);
        return paragraph;
    }
}
