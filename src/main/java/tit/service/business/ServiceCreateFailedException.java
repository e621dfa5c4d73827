/*
 * Unchecked error naming a service that failed to be created, optionally wrapping its cause.
 */
package tit.service.business;

/**
 *	서비스를 생성하는데 문제가 있을 때 발생한다.
 */
public class ServiceCreateFailedException extends RuntimeException {

	private final String serviceName;

	public ServiceCreateFailedException(String serviceName) {
		this.serviceName = serviceName;
	}

	public ServiceCreateFailedException(String serviceName, Throwable cause) {
		super(cause);
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return this.serviceName;
	}

	/**
	 * Returns only the service name; any cause's detail must be read from getCause.
	 */
	public String getMessage() {
		return this.serviceName;
	}
}
