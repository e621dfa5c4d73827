/*
 * Holds one SQL map group's settings read from the first row of a Dataset, and supplies an empty
 * Dataset with the group columns. The string constants name both that dataset and the columns that
 * loadData reads and getDatasetTemplate declares. reload and monitoring are stored as given and
 * reported as true or false text by their getters.
 */
package tit.engine.sqlmap;

import com.tobesoft.platform.data.Dataset;

import java.io.Serializable;

import tit.biz.domain.DomainObject;
import tit.biz.domain.DomainObjectLoadException;
import tit.engine.util.SqlXmlUtility;

public class SqlMapGroupInfo implements DomainObject, Serializable {
	
	public static final String DS_NAME 			= "ds_groupInfo";
    
    public static final String PARENT_GROUP_NAME 		= "parentGroupName";
    public static final String GROUP_NAME 		= "groupName";
    public static final String OLD_GROUP_NAME	= "oldGroupName";
    public static final String RELOAD 			= "reload";
    public static final String MONITORING 		= "monitoring";
    public static final String DESCRIPTION 		= "description";
    public static final String LEVEL 			= "level";
    
    
    protected String parentGroupName;
    protected String groupName;
    protected String oldGroupName;
    protected String reload;
    protected String monitoring;
    protected String description;
    protected String level;
    
    public SqlMapGroupInfo() {
    	
    }
    
	public void loadData(Object data) throws DomainObjectLoadException {
		// Only a non-null Dataset is accepted; anything else throws DomainObjectLoadException.
		// Each field takes row 0's value for its column.
		if (data != null && data instanceof Dataset) {
			Dataset ds =	(Dataset)data;
			groupName		= SqlXmlUtility.getStringValue(ds, 0, GROUP_NAME);
			oldGroupName	= SqlXmlUtility.getStringValue(ds, 0, OLD_GROUP_NAME);
			reload			= SqlXmlUtility.getStringValue(ds, 0, RELOAD);
			monitoring		= SqlXmlUtility.getStringValue(ds, 0, MONITORING);
			description		= SqlXmlUtility.getStringValue(ds, 0, DESCRIPTION);
			level			= SqlXmlUtility.getStringValue(ds, 0, LEVEL);
            parentGroupName = SqlXmlUtility.getStringValue(ds,0,PARENT_GROUP_NAME);
		} else {
			throw new DomainObjectLoadException("Type is not vaild. Reauired type [Dataset].");
		}	
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOldGroupName() {
		return oldGroupName;
	}

	public String getReload() {
		// Only the exact text 1 gives true; null, empty or any other value gives false.
		if (reload != null && reload.equals("1")) {
			return "true";
		} else {
			return "false";
		}
	}

	public String getMonitoring() {

		// Same rule as getReload: only 1 maps to true.
		if (monitoring != null && monitoring.equals("1")) {
			return "true";
		} else {
			return "false";
		}
	}

	public String getDescription() {
		return description;
	}

	public String getLevel() {
		return level;
	}

	public String getParentGroupName() {
		return parentGroupName;
	}
	
    /**
     * Declares six columns in a new dataset named ds_groupInfo; oldGroupName, which loadData
     * reads, is not among them.
     */
    public static Dataset getDatasetTemplate() {
    	Dataset result = new Dataset(DS_NAME);
    	result.addColumn(GROUP_NAME, (short) 1, 200);
        result.addColumn(PARENT_GROUP_NAME, (short) 1, 200);
		result.addColumn(DESCRIPTION, (short) 1, 300);
		result.addColumn(MONITORING, (short) 1, 10);
		result.addColumn(RELOAD, (short) 1, 10);
        result.addColumn(LEVEL, (short) 1, 10);

		return result;
    }
}
