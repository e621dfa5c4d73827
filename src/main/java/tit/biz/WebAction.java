/*
 * Contract for an action that handles one request through a BusinessContext.
 */
package tit.biz;

public interface WebAction {
	
	public void doAction(BusinessContext bc) throws Exception;
}
