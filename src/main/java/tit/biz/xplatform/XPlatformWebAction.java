package tit.biz.xplatform;

/**
 * <pre>
 *  설명: Client 에서 요청된 Action 을 처리하는 Interface.
 *  요청된 Action 에 대한 정보는 XPlatformBusinessContext 로 전달되며 처리된 결과 또한 XPlatformBusinessContext 객체에 설정된다
 * </pre>
 */

public interface XPlatformWebAction {
    
    void doAction(XPlatformBusinessContext context) throws Exception;

}
