/*
 * Takes the first row of the "ds_data" dataset and copies its TOPIC, GROUP, USER_ID and MESSAGE
 * columns into a PublishObjectImpl. It then hands that object to a record writer inside a map
 * under the key "PUSH_DATA". startService must run before doAction, because it resolves the writer
 * from the configured record category service name and refuses to start without one.
 */
package tit.service.miplatform.action;

import com.tobesoft.platform.data.Dataset;

import java.util.HashMap;
import java.util.Map;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.biz.BusinessContext;
import tit.biz.WebAction;
import tit.service.publish.PublishObjectImpl;
import tit.service.writer.RecordCategory;

/**
 * Publish Queue Action.
 */
public class DefaultQueueWriteAction extends ServiceBase implements WebAction, DefaultQueueWriteActionMBean{

	/** Push Queue Record Writer Service. */
	private RecordCategory mWriter;

	/** Queue record Service name. */
	private ServiceName mRecordCategoryServiceName;
	
	public void doAction(BusinessContext ctx) throws Exception {
		// Only row 0 is read; any further rows in the dataset are ignored.
		Dataset dsData = ctx.getInputDataset("ds_data");
		
		PublishObjectImpl push = new PublishObjectImpl();
		push.setTopic(dsData.getColumnAsString(0, "TOPIC"));
		push.setGroup(dsData.getColumnAsString(0, "GROUP"));
		push.setUserId(dsData.getColumnAsString(0, "USER_ID"));
		push.setObject(dsData.getColumnAsString(0, "MESSAGE"));
		
		// The dataset charset is copied only when it is set; otherwise the publish object's
		// charset is left untouched.
		if(dsData.getCharset() != null){
			push.setCharset(dsData.getCharset());
		}
		
		Map queueData = new HashMap();
		queueData.put("PUSH_DATA", push);
		
		mWriter.write(queueData);
	}

	public void startService() throws Exception {
		if(mRecordCategoryServiceName  == null || mRecordCategoryServiceName.equals("")){
			throw new IllegalArgumentException(getMessageRecordFactory()
					.findEmbedMessage("COMSVC0001",
							"Record Category Service"));
		}
		
		// The resolved writer is kept in a field and reused by every later doAction call.
		mWriter = (RecordCategory)ServiceManagerFactory.getServiceObject(mRecordCategoryServiceName);
	}

	public ServiceName getRecordCategoryServiceName() {
		return mRecordCategoryServiceName;
	}

	public void setRecordCategoryServiceName(ServiceName recordCategoryServiceName) {
		mRecordCategoryServiceName = recordCategoryServiceName;
	}

}
