/*
 * Management interface that adds nothing to the parent's attributes.
 */
package tit.biz.session.db;

import tit.biz.session.HttpSessionManagerServiceMBean;

public interface DBSessionManagerServiceMBean extends HttpSessionManagerServiceMBean {
}
