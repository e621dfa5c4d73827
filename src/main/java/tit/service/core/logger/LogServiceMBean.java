package tit.service.core.logger;

import tit.base.ServiceBaseMBean;

public interface LogServiceMBean extends ServiceBaseMBean
{
}
