package tit.service.miplatform.action;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.biz.AbstractJTAAction;
import tit.biz.BusinessContext;

/**
 * Example JTA action: its handler execute runs the ds_cmd rows as the DefaultActionService named
 * by CommandActionName does, inside the UserTransaction that AbstractJTAAction takes from
 * JTAResourceFactoryServiceName, so the rows are committed or rolled back together.
 */
public class JTACommandAction extends AbstractJTAAction {
	private ServiceName mCommandActionName = null;

	public void execute(BusinessContext pContext) throws Throwable {
		((DefaultActionService) ServiceManagerFactory.getServiceObject(mCommandActionName)).execute(pContext);
	}

	public ServiceName getCommandActionName() {
		return mCommandActionName;
	}

	public void setCommandActionName(ServiceName pCommandActionName) {
		mCommandActionName = pCommandActionName;
	}
}
