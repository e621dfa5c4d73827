package tit.service.core.cache;

import java.util.Map;

/**
 * 캐시로 쓰이는 Map.
 */
public interface CacheMap extends Map
{
}
