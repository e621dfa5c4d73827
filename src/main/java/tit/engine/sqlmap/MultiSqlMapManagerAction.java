package tit.engine.sqlmap;

import com.tobesoft.platform.data.Dataset;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import tit.base.ServiceBase;
import tit.biz.BusinessContext;
import tit.biz.WebAction;

/**
 * SQL Map 기능을 위해 리소스를 브라우징하는 등의 기능을 제공하는 Action.
 * 이 클래스가 제공하는 기능은 크게 2가지.
 * 1. DB ActionName List를 넘겨주는 기능.
 * 2. 로그인 기능 (사용자 ID, 암호에 대해서).
 * 
 */
public class MultiSqlMapManagerAction  extends ServiceBase implements WebAction {
	protected String mChartset = "euc-kr";

	protected String[] mJdbcConnectionServiceName;
	protected String[] mSqlManagerActionName;

	protected String mSqlmapUser;
	protected String mSqlmapPwd;

	/** The session attribute that holds the user a successful login() checked. */
	private static final String LOGIN_KEY = "SQLMAP_LOGIN_USER";

	
	public MultiSqlMapManagerAction() {

	}
	
	public void setSqlmapUser(String sqlmapUser) {
		mSqlmapUser = sqlmapUser;
	}
	
	public String getSqlmapUser() {
		return mSqlmapUser;
	}
	
	public void setSqlmapPwd(String sqlmapPwd) {
		mSqlmapPwd = sqlmapPwd;
	}

	public String getSqlmapPwd() {
		return mSqlmapPwd;
	}

	public String[] getSqlManagerActionNames() {
		return mSqlManagerActionName;
	}

	public void setSqlManagerActionNames(String sqlManagerActionName[]) {
		mSqlManagerActionName = sqlManagerActionName;
	}

	public String[] getJdbcConnectionServiceNames() {
		return mJdbcConnectionServiceName;
	}

	public void setJdbcConnectionServiceNames(String jdbcConnectionServiceName[]) {
		mJdbcConnectionServiceName = jdbcConnectionServiceName;
	}

	public void doAction(BusinessContext ctx) throws Exception {
		ctx.setCharset(mChartset);

		String command = ctx.getInputVariable("cmd");
		if (command == null || command.equals("") || command.equals("doAction")) {
			ctx.makeErrorResult(getMessageRecordFactory().findEmbedMessage("COMSVC0001", "command"));
			return;
		}
		
		// A set SqlmapUser needs a login, which login() keeps in the HTTP session.
		boolean guest = mSqlmapUser != null && !mSqlmapUser.equals("") && !command.equals("login");
        HttpSession session = ((HttpServletRequest) ctx.getInputRequest()).getSession(false);
        if( guest ) {
            if( session == null || session.getAttribute(LOGIN_KEY) == null ) {
                // 권한이 없는 상태
                ctx.makeErrorResult(-200, "need login.");
                return;
            }
        }
        
		// cmd 값과 같은 이름의 메소드를 호출한다.
		Class actionClass = this.getClass();
		Method method = actionClass.getDeclaredMethod(command, new Class[] { BusinessContext.class });
		method.invoke(this, new Object[] { ctx });
	}

	/**
	 * ds_login 입력 Dataset의 USER_ID, PWD를 검사한다.
	 * sqlmapUser가 설정되어 있지 않으면 로그인 없이 성공 처리한다.
	 * @param ctx
	 * @throws Exception
	 */
	public void login(BusinessContext ctx) throws Exception {
		if(mSqlmapUser == null || mSqlmapUser.equals("")) {
			ctx.makeSuccessResult("OK");
			return;
		}
			
		Dataset ds = ctx.getInputDataset("ds_login");
		String user = ds.getColumnAsString(0, "USER_ID"); // login id 정보
		String password = ds.getColumnAsString(0, "PWD"); // login pwd 정보
		

		if (!mSqlmapUser.equals(user)) {
			ctx.makeErrorResult("사용자 아이디가 올바르지 않습니다.");
			return;
		}

		if (mSqlmapPwd == null || !mSqlmapPwd.equals(password)) {
			ctx.makeErrorResult("비밀번호가 올바르지 않습니다.");
			return;
		}
		
		((HttpServletRequest) ctx.getInputRequest()).getSession(true).setAttribute(LOGIN_KEY, user);
		ctx.makeSuccessResult("OK");
	}

	
	/**
	 * DB ActionName목록 가져오기.
	 * @throws Exception
	 */
	public void dbList(BusinessContext ctx) throws Exception {
		Dataset ds = new Dataset("ds_dbList");
		ds.addColumn("jdbcFactoryName", (short) 1, 100);
		ds.addColumn("jdbcFactory", (short) 1, 100);
		ds.addColumn("actionName", (short) 1, 100);
		
		for(int i=0; i< mJdbcConnectionServiceName.length; i++) {
			ds.appendRow();

			int idx = 0;
			if(mJdbcConnectionServiceName[i] != null && (idx = mJdbcConnectionServiceName[i].indexOf("=")) != -1) {
				ds.setColumn(i, "jdbcFactoryName", mJdbcConnectionServiceName[i].substring(0, idx));
				ds.setColumn(i, "jdbcFactory", mJdbcConnectionServiceName[i].substring(idx+1));
			} else {
				ds.setColumn(i, "jdbcFactoryName", mJdbcConnectionServiceName[i]);
				ds.setColumn(i, "jdbcFactory", mJdbcConnectionServiceName[i]);
			}
			ds.setColumn(i, "actionName", mSqlManagerActionName[i]);
		}
		
		ctx.addOutputDataset(ds);
	}
}
