package tit.biz;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.service.resource.ResourceFactory;
import tit.service.resource.TransactionManager;
import tit.service.resource.TransactionResource;
import tit.service.writer.RecordWriteException;

/**
 * x-Internet Framework Action<br>
 * <br>
 * 개발자는<br>
 * 이 클래스를 상속 받은뒤..<br>
 * Action이 수행하는 각각의 기능별 메소드를 구현한다.<br>
 * 수행되는 메소드명은 요청시점에 Context 정보에 command 이름과 일치하는 메소드를 수행한다<br>
 * Command 정의하지 않는 경우 "search" 를 Command로 한다.<br>
 * Command 이름의 메소드 함수 파라미터로 
 * tit.biz.BusinessContext 가 아닌 구현하고자 하는 BusinessContext 구현체를 파라미터로 사용한다.<br>
 * <br>
 * 이 클래스 사용시 Action 내에서 다중 자원을 사용할수 있다.<br>
 * 그리고 JTA 정책에 의해 모든 자원의 성공여부에 따라 Connection의 commit/rollback 이 결정된다.<br>
 * <br>
 * 레이어를 나누어 Action 내에 기능 구현시.. <br>
 * 각각의 레이어 개발 클래스에서 getResource... 를 통해 사용되어지는 자원이동일 하다합시다.<br>
 * 이 경우 트렌젝션내에서 두번 JTA 자원을 요청하는 경우 맨 처음 요청시 바인드된 자원을 얻어 참조 하게 됩니다.<br>
 */
public class AbstractJTAAction extends AbstractAction implements
		AbstractJTAActionMBean {

	private static final String C_DEFAULT_CMD_DS_NAME = "ds_cmd";

	protected ResourceFactory mJTAResourceService = null;
	protected ServiceName mJTAResourceServiceName = null;

	@Override
	public void startService() throws Exception {
		super.startService();
		if(mJTAResourceServiceName != null && !mJTAResourceServiceName.equals("")) {
			mJTAResourceService = (ResourceFactory) ServiceManagerFactory.getServiceObject(mJTAResourceServiceName);
		}
	}

	public void doAction(BusinessContext bc) throws Exception {
		TransactionResource tr = null;

		try {
			this.getLogger().startIndividualLog(
					bc.getInputVariable(UIConstants.PARAM_LOG_ID));

			long now = System.currentTimeMillis();
			synchronized (this) {
				mTotCnt++;
				mLastTime = now;
			}

			if (isJournalMode() && mJournalService != null) {
				mJournalService.startJournal(this.getClass().getName(),
						new Date(now));
				mJournalService.setRequestId(this.getClass().getName());
				// 임의의 ID 설정.
			}

			String commandName = bc.getInputVariable(UIConstants.PARAM_COMMAND);

			if (commandName == null || commandName.equals("")) {
				// search로 강제..
				commandName = "search";
			}

			Method method = null;
			try {
				method = this.getClass().getDeclaredMethod(commandName,
						bc.getClass().getInterfaces()[0]);
			} catch (NoSuchMethodException e) {
				method = this.getClass().getDeclaredMethod(commandName,
						BusinessContext.class);
			}

			// Default 자원을 항상 생성하여 JTA 트랜젝션으로 처리한다.
			tr = mJTAResourceService.makeResource("");

			trace("start action :" + commandName);
			method.invoke(this, bc);
			trace("end action :" + commandName);
			tr.commit();
			trace("completed commit");

			if (bc.getOutput() == null && this.getOutputType() != null) {

				if (this.getOutputType().equals(BusinessContext.BIN))
					bc.setOutput(BusinessContext.BIN);
				else if (this.getOutputType().equals(BusinessContext.LZSS))
					bc.setOutput(BusinessContext.LZSS);
				else if (this.getOutputType().equals(BusinessContext.ZLIB))
					bc.setOutput(BusinessContext.ZLIB);
				else if (this.getOutputType().equals(BusinessContext.CSV))
					bc.setOutput(BusinessContext.CSV);
				else
					bc.setOutput(BusinessContext.XML);
			}
			trace("output type:" + bc.getOutput());
		} catch (Throwable e) {
			if (tr != null) {
				try {
					tr.rollback();
				} catch (Exception rbex) {
					getLogger().debug(
							"Rollback failed. [ " + rbex.getMessage() + "]");
				}
				trace("completed rollback\n error trace:");
			}
			trace(e);
			Throwable th = e;
			if (e instanceof java.lang.reflect.InvocationTargetException) {
				th = ((java.lang.reflect.InvocationTargetException) e)
						.getCause();
			}

			// 호출된 메소드에서 발생한 원인 예외를 로깅한다.
			getLogger().debug(th.getMessage(), th);
			synchronized (this) {
				mErrCnt++;
			}

			try {
				if (this.mErrorCategoryService != null) {
					Map recordData = new HashMap();
					recordData.put((mErrorElementKeyName == null ? "ERROR"
							: mErrorElementKeyName), th);
					mErrorCategoryService.write(recordData);
				}
			} catch (RecordWriteException e1) {
				getLogger().debug(
						"Error record write failed. [ " + e1.getMessage()
								+ "]");
			}

			if (this.isJournalMode() && mJournalService != null) {
				mJournalService.addInfo(
						(mErrorElementKeyName == null ? "ERROR"
								: mErrorElementKeyName), e);
			}
			bc.makeErrorResult(null, th);
		} finally {
			TransactionManager.close();
			trace("completed connection close");
			if (this.isJournalMode() && mJournalService != null) {
				mJournalService.endJournal(new Date());
			}
			getLogger().endIndividualLog();
		}
	}

	public ResourceFactory getJTAResourceFactoryService() {
		return mJTAResourceService;
	}

	public ServiceName getJTAResourceFactoryServiceName() {
		return mJTAResourceServiceName;
	}

	public void setJTAResourceFactoryService(ResourceFactory jtaResourceService) {
		this.mJTAResourceService = jtaResourceService;
	}

	public void setJTAResourceFactoryServiceName(
			ServiceName jtaResourceServiceName) {
		this.mJTAResourceServiceName = jtaResourceServiceName;
	}
}
