package tit.service.publish;

/**
 * Publisher가 전송하는 객체의 Interface.
 */
public interface PublishObject 
{
    /**
     * 이 객체에 대한 Data Type(또는 Queue Name).
     * @return 이 객체에 대한 Data Type.
     */
    public String getTopics();

    /**
     * 이 객체가 전송할 대상 그룹.
     * @return 이 객체가 전송할 대상 그룹.
     */
    public String getGroups();

    /**
     * 이 객체가 전용할 대상 유저.
     * @return 이 객체가 전용할 대상 유저.
     */
    public String getUsers();

    /**
     * 이 객체를 리턴한다. PublishObject의 inner 객체에 대한 처리.
     * @return 이 객체.
     */
    public Object getPublishObject();

    /**
     * 이 객체를 byte 배열로 리턴한다.
     */
    public byte[] toByteArray();

    /**
     * 이 객체의 DataType.
     * @return 이 객체의 DataType.
     */
    public String getDataType();

    /**
     * 이 객체의 고유 ID.
     * @return 이 객체의 고유 ID.
     */
    public String getMessageID();

    /**
     * 문자셋.
     * @return 문자셋.
     */
    public String getCharset();

}
