/*
 * Publishes one message built from row 0 of the "ds_data" input dataset. The TOPIC, GROUP, USER_ID
 * and MESSAGE columns fill a PublishObjectImpl, which is handed under key "PUSH_DATA" to a record
 * category writer. startService must run before doAction, because it is the only code that sets
 * the writer. Without a configured service name, startService throws IllegalArgumentException.
 */
package tit.service.xplatform.action;

import com.tobesoft.xplatform.data.DataSet;

import java.util.HashMap;
import java.util.Map;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.biz.xplatform.XPlatformBusinessContext;
import tit.biz.xplatform.XPlatformWebAction;
import tit.service.publish.PublishObjectImpl;
import tit.service.writer.RecordCategory;

public class DefaultQueueWriteAction extends ServiceBase implements XPlatformWebAction, 
	DefaultQueueWriteActionMBean {
	
	private RecordCategory mWriter;
	private ServiceName mRecordCategoryServiceName;

	@Override
	public void doAction(XPlatformBusinessContext context) throws Exception {
		DataSet ds = context.getInputDataset("ds_data"); 
		// publish message
		PublishObjectImpl req = new PublishObjectImpl();
		// Only the first row is read; any further rows are ignored.
		req.setTopic(ds.getString(0, "TOPIC"));
		req.setGroup(ds.getString(0, "GROUP"));
		req.setUserId(ds.getString(0, "USER_ID"));
		req.setObject(ds.getString(0, "MESSAGE"));
		
		// The dataset charset is copied only when it is set.
		if (ds.getCharset() != null)
			req.setCharset(ds.getCharset());

		Map<String, Object> writerData = new HashMap<String, Object>();
		writerData.put("PUSH_DATA", req);

		mWriter.write(writerData);
	}

	@Override
	public void startService() throws Exception {
		if (mRecordCategoryServiceName != null
				&& !mRecordCategoryServiceName.equals("")) {
			mWriter = (RecordCategory) ServiceManagerFactory.getServiceObject(mRecordCategoryServiceName);
		} else
			throw new IllegalArgumentException(getMessageRecordFactory().findEmbedMessage("COMSVC0001", "Record Category Service"));
	}

	public ServiceName getRecordCategoryServiceName() {
		return mRecordCategoryServiceName;
	}

	public void setRecordCategoryServiceName(ServiceName pRecordCategoryServiceName) {
		mRecordCategoryServiceName = pRecordCategoryServiceName;
	}

	
}
