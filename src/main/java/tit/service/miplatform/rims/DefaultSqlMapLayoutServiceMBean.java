/*
 * Management interface that joins the base service contract with the SqlMapLayout lookups.
 */
package tit.service.miplatform.rims;

import tit.base.ServiceBaseMBean;

public interface DefaultSqlMapLayoutServiceMBean extends ServiceBaseMBean, SqlMapLayout {

}
