package tit.service.core.ctx;

/**
 * 이름으로 값을 찾는 문맥. (예: 파일 이름의 %key% 부분을 채운다.)
 */
public interface Context
{
   Object get(String key);
}
