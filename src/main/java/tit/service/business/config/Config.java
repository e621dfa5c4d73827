package tit.service.business.config;

/**
 * 설정 클래스 인터페이스
 */
public interface Config {

    /**
     * 문자열 형식의 설정 값을 읽는다.
     * 
     * @param key 설정 키 값
     * @return 설정 값
     */
    public String getString(String key);

    /**
     * 정수 형식의 설정 값을 읽는다.
     * 
     * @param key 설정 키 값
     * @return 설정 값
     */
    public int getInt(String key);

    /**
     * 실수 형식의 설정 값을 읽는다.
     * 
     * @param key 설정 키 값
     * @return 설정 값
     */
    public double getDouble(String key);

    /**
     * 부동 소숫점 형식의 설정 값을 읽는다.
     * 
     * @param key 설정 키 값
     * @return 설정 값
     */
    public float getFloat(String key);

    /**
     * 긴 정수 형식의 설정 값을 읽는다.
     * 
     * @param key 설정 키 값
     * @return 설정 값
     */
    public long getLong(String key);

    /**
     * Object 형식의 설정 값을 읽는다.
     * 
     * @param key 설정 키 값
     * @return 설정 값
     */
    public Object getObject(String key);

    /**
     * 설정 데이터를 포함하고 있는지 여부를 반환한다.
     * @param key 키 값
     * @return 설정 데이터를 포함하고 있으면 true, 그렇지 않으면 false
     */
    public boolean contains(String key);
    
}
