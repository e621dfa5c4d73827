/*
 * Logs each servlet session's creation and destruction by session id. On destruction it also asks
 * the session manager service to drop that session's login record, unless the session's "__fsp"
 * attribute is set to "y".
 */
package tit.biz.session.listener;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import tit.base.ServiceManagerFactory;
import tit.biz.session.SessionManager;

public class DefaultHttpSessionListener implements HttpSessionListener {

    public DefaultHttpSessionListener() {
        super();
    }

    public void sessionCreated(HttpSessionEvent event) {
        ServiceManagerFactory.getLogger().write("SUIA_00008", event.getSession().getId());
    }

    public void sessionDestroyed(HttpSessionEvent event) {
        ServiceManagerFactory.getLogger().write("SUIA_00009", event.getSession().getId());
        
        SessionManager sm = (SessionManager) ServiceManagerFactory.getServiceObject("SessionManager");
        
        if (sm != null) {
            String fspYN = (String) event.getSession().getAttribute("__fsp");
            
            // A missing or different flag leads to removal; only the exact lowercase "y" keeps the
            // login entry.
            if (fspYN == null || !fspYN.equals("y")) {
                sm.removeUserInfo(event.getSession());
            }
        }
    }

}
