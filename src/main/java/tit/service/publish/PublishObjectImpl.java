package tit.service.publish;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 퍼블리셔가 전송하는 객체의 구현체.
 */
public class PublishObjectImpl implements PublishObject, Serializable 
{
    protected String mDataType;
	/**
	 * 이 객체가 전송할 대상 그룹.
	 */
    protected String mGroup;
    protected String mMessageId;
    protected String mUserId;
	/**
	 * 이 객체에 대한 Data Type(또는 Queue Name).
	 */
    protected String mTopic;
    protected Object mObject;
    protected String mCharset = "euc-kr";

    // ABSTRACT PublishObject
    /**
     * 이 객체에 대한 Data Type(또는 Queue Name).
     * @return 이 객체에 대한 Data Type.
     */
	public String getDataType()
	{
		return mDataType;
	}

    /**
     * 이 객체가 전송할 대상 그룹.
     * @return 이 객체가 전송할 대상 그룹.
     */
	public String getGroups() 
	{
		return mGroup;
	}

    /**
     * 이 객체의 고유 ID.
     * @return 이 객체의 고유 ID.
     */
	public String getMessageID() 
	{
		return mMessageId;
	}

    /**
     * 이 객체를 리턴한다. PublishObject의 inner 객체에 대한 처리.
     * @return 이 객체.
     */
	public Object getPublishObject() 
	{
		return mObject;
	}

    /**
     * 이 객체에 대한 Data Type(또는 Queue Name).
     * @return 이 객체에 대한 Data Type.
     */
	public String getTopics() 
	{
		return mTopic;
	}

    /**
     * 이 객체가 전용할 대상 유저.
     * @return 이 객체가 전용할 대상 유저.
     */
	public String getUsers() 
	{
		return mUserId;
	}

    /**
     * 문자셋.
     * @return 문자셋.
     */
	public String getCharset() 
	{
		return mCharset;
	}

	/**
	 * 이 객체를 byte 배열로 리턴한다.
	 * @return 이 객체를 byte 배열로 리턴한다.
	 */
	public byte[] toByteArray() 
	{
		try 
		{
   			if( mObject == null ) return null;
   			else if( mObject instanceof byte[] ) return (byte[])mObject;
   			else if( mObject instanceof String ) return ((String)mObject).getBytes( mCharset );
			else return null;
		} 
		catch (UnsupportedEncodingException e) 
		{
			return null;
		}
	}

    // ABSTRACT
    /**
     * 이 객체에 대한 Data Type(또는 Queue Name)을 설정한다.
     * @param dataType
     */
	public void setDataType( String dataType )
	{
		mDataType = dataType;
	}

    /**
     * 이 객체가 전송할 대상 그룹을 설정한다.
     * @param group
     */
	public void setGroup( String group ) 
	{
		this.mGroup = group;
	}

    /**
     * 이 객체의 고유 ID. 이것을 설정한다.
     * @param messageId
     */
	public void setMessageId( String messageId ) 
	{
		mMessageId = messageId;
	}

    /**
     * 이 객체가 전용할 대상을 설정한다.
     * @param userId
     */
	public void setUserId( String userId ) 
	{
		this.mUserId = userId;
	}

    /**
     * 이 객체의 Topic을 설정한다.
     * @param topic
     */
	public void setTopic( String topic ) 
	{
		this.mTopic = topic;
	}

    /**
     * 이 객체를 설정한다.
     * @param object
     */
	public void setObject( Object object ) 
	{
		mObject = object;
	}

    /**
     * 문자셋.
     * @param charset
     */
	public void setCharset( String charset ) 
	{
		this.mCharset = charset;
	} 
}
