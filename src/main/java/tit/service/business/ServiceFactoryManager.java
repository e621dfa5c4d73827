package tit.service.business;

import java.util.ArrayList;
import java.util.List;

/**
 * 서비스를 생성하는 ServiceFactory를 등록하고 이를 관리하기 위한 클래스.<p>
 * {@link ServiceFactory} 서비스는 시작할 때 이 클래스에 등록됩니다.
 */
public class ServiceFactoryManager {
	/*
	 * 등록된 ServiceFactory 정보가 저장된다.
	 */
	private final static List mFactoryInfo = new ArrayList();

	/**
	 * ServiceFactory를 등록한다. ServiceFactory 서비스의 startService()메소드가 호출될 때 자동으로 수행.
	 */
	public static void register(ServiceFactory serviceFactory) {
		// Duplicates are not checked. Registering twice adds two entries, and each unregister
		// removes only one.
		synchronized (mFactoryInfo) {
			mFactoryInfo.add(serviceFactory);
		}
	}

	/**
	 * ServiceFactory 등록을 취소한다. ServiceFactory 서비스의 stopService()메소드가 
	 * 호출될 때 자동으로 수행.
	 */
	public static void unregister(ServiceFactory serviceFactory) {
		synchronized (mFactoryInfo) {
			mFactoryInfo.remove(serviceFactory);
		}
	}

	/**
	 * 등록된 ServiceFactory 중에서 이름이 serviceId인 서비스를 생성한다.
	 * 
	 * @param serviceId 서비스 이름
	 * @return 생성된 서비스
	 */
	public static Object getService(String serviceId) throws Exception {
		Object[] factories;
		synchronized (mFactoryInfo) {
			factories = mFactoryInfo.toArray();
		}
		int count = factories.length;
		for (int i = 0; i < count; i++) {
			ServiceFactory factory =
				(ServiceFactory) factories[i];
			// Factories are asked in registration order, and the first one that contains serviceId
			// creates it. When names overlap, the earliest registered factory wins.
			if (factory.containsService(serviceId)) {
				return factory.createService(serviceId);
			}
		}
		// Also thrown when no factory is registered.
		throw new IllegalArgumentException(serviceId + " is not vaild.");
	}
	
	/**
	 * 등록된 ServiceFactory 서비스들 중에서 이름이 serviceId인 서비스를 찾는다.
	 * 
	 * @param serviceId 서비스이름
	 * @return 서비스 존재하면 <code>true</code> 그렇지 않으면 <code>false</code>
	 */
	public static boolean contains(String serviceId) throws Exception {
		Object[] factories;
		synchronized (mFactoryInfo) {
			factories = mFactoryInfo.toArray();
		}
		int count = factories.length;
		for (int i = 0; i < count; i++) {
			ServiceFactory factory =
				(ServiceFactory) factories[i];
			if (factory.containsService(serviceId)) {
				return true;
			}
		}
		return false;
	}
}
