/*
 * Builds Rfc objects that wrap a JCo function together with the destination it came from.
 * startService looks up the connection ResourceFactory by its configured service name. It then
 * resolves the Rfc class, which is DefaultRfc or a configured subclass, and caches that class's
 * (JCoFunction, JCoDestination) constructor. createRfc(String) takes a resource from the factory
 * and hands it to createRfc(String, TransactionResource), which checks it, fetches the function
 * from the destination's repository and calls the cached constructor. The setters must be called
 * before startService, and startService before any createRfc.
 */
package tit.service.sapjco3;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;

import java.lang.reflect.Constructor;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.service.resource.ResourceFactory;
import tit.service.resource.TransactionResource;
import tit.service.resource.sapjco3.JcoTransactionResource;

/**
 * RFC 를 관리하는 Factory Service
 * ResourceFactory 로부터 얻은 Connection 으로 Rfc 인스턴스를 만들어낸다.
 * Rfc 클래스는 반드시 DefaultRfc 를 Derive 해야한다.
 * Factory 객체는 Rfc 의 creator 역할을 한다.
 */
public class RfcFactoryService extends ServiceBase implements RfcFactory, RfcFactoryServiceMBean
{ 
	/**
	 * Set only by startService; while it is null, createRfc(String) fails with RfcException.
	 */
	protected ResourceFactory mConnectionFactory = null;

	private ServiceName mConnectionFactoryName = null;

    /**
     * Cached by startService and called once per created Rfc, with the function and then the
     * destination.
     */
    private Constructor mRfcConstructor;

    private Class mRfcClass;

    private String mRfcClassName;

	/**
	 * Used when no class name is configured, and is the base class every configured class must
	 * extend.
	 */
	private static Class DEFAULT_RFC_CLASS = DefaultRfc.class;

	public RfcFactoryService()
	{
	}

	/**
	* Service 시작 시 호출받는다.
	*/
	public void startService() 
	{
		// The connection factory name has no default, so it must be set through
		// setJcoConnectionServiceName before start.
		if (this.mConnectionFactoryName == null)
			throw new IllegalArgumentException("JCO Connection Factory Service Name is not found.");

		this.mConnectionFactory = (ResourceFactory)ServiceManagerFactory.getServiceObject(this.mConnectionFactoryName);

        // A configured name is loaded and checked against DefaultRfc; with no name, DefaultRfc
        // itself is used.
        if (this.mRfcClassName != null)
        {
            try{this.mRfcClass = Class.forName(this.mRfcClassName);}
            catch(ClassNotFoundException e)
            {throw new IllegalArgumentException("RFC class :" + this.mRfcClassName + " not found.");}
            if (isValidRfcClass(this.mRfcClass) == false) 
                throw new IllegalArgumentException("RFC class  :" + this.mRfcClassName + " must be derived class of " + DEFAULT_RFC_CLASS);
        }
        else
            this.mRfcClass = DEFAULT_RFC_CLASS;

        try
        {
            // Finds only a constructor declared on the class itself with exactly these parameter
            // types, so a subclass that inherits the DefaultRfc constructor is rejected here.
            this.mRfcConstructor = this.mRfcClass.getDeclaredConstructor(new Class[]{JCoFunction.class, JCoDestination.class});
        }
        catch(NoSuchMethodException e)
        {
            throw new IllegalArgumentException("RFC class must have constructor : " + mRfcClassName + "(" + JCoFunction.class + "," + JCoDestination.class + ")");
        }
	}

	/**
	* JCoFunction Name 이 유효하지 않을떄에는 exception 이 발생된다.
	* mConnectionFactory.makeResource 로 얻은 Resource 를 사용한다.
	*/
	public Rfc createRfc(String pFuncName) throws RfcException
	{
		if (this.mConnectionFactory == null) throw new RfcException("JCO Connection Factory is null.");
		
        TransactionResource trans_resource = null;
        // Any failure while making the resource becomes an RfcException that keeps the original
        // stack trace.
        try
        {
            trans_resource = this.mConnectionFactory.makeResource("");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            RfcException rfc_ex = new RfcException(e);
            rfc_ex.setStackTrace(e.getStackTrace());
            throw rfc_ex;
        }

		return this.createRfc(pFuncName, trans_resource);
	}

	/**
	* JCoFunction Name 이 유효하지 않을떄에는 exception 이 발생된다.
	*/
	public Rfc createRfc(String pFuncName, TransactionResource pTx) throws RfcException
	{
		// The checks run in order (name, resource, resource type, destination), and the first one
		// that fails throws its own message.
		if (pFuncName == null || pFuncName.trim().equals("")) throw new RfcException("RFC Function Name is not defined.");
		if (pTx == null)throw new RfcException("Sap Connection Resource is null.");
		if ((pTx instanceof JcoTransactionResource) == false)throw new RfcException("Transaction Resource Type is invalid. required[JcoTransactionResource]");
		JCoDestination jco_dest = ((JcoTransactionResource)pTx).getJCoDestination();
		if (jco_dest == null)throw new RfcException("JCoDestination is null.");

		Rfc rfc = null;
        JCoFunction jco_func = null;
		try
		{
			// An unknown name gives a null function and its RfcException. Any other failure is
			// rethrown below as the generic create exception.
			jco_func = jco_dest.getRepository().getFunction(pFuncName);
			if (jco_func == null) throw new RfcException("RFC Function Name[" + pFuncName + "] is invalid.");
            rfc = (Rfc)this.mRfcConstructor.newInstance(new Object[]{jco_func, jco_dest});
		}
        catch(Exception e)
        {
            // An RfcException, such as the invalid-name one, passes through unchanged. Any other
            // failure, for example from the reflective constructor call, becomes a generic
            // RfcException that carries only the cause's stack trace.
            if (e instanceof RfcException) throw (RfcException)e;
            RfcException rfc_ex = new RfcException("Rfc create exception.");
            rfc_ex.setStackTrace(e.getStackTrace());
            throw rfc_ex;
        }

		return rfc;	
	}


    //------------------------------------------------------------------------------------
    //
    // Service Name Accessor.
    //
    //------------------------------------------------------------------------------------
    public ServiceName getJcoConnectionServiceName()
    {
        return this.mConnectionFactoryName;
    }

    public String getRfcClassName()
    {
        return this.mRfcClassName;
    }


    //------------------------------------------------------------------------------------
    //
    // Service Name Mutator.
    //
    //------------------------------------------------------------------------------------
    public void setJcoConnectionServiceName(ServiceName pName)
    {
        this.mConnectionFactoryName = pName;
    }

    public void setRfcClassName(String pRfcClassName)
    {
        this.mRfcClassName = pRfcClassName;
    }


    //------------------------------------------------------------------------------------
    //
    // etc
    //
    //------------------------------------------------------------------------------------
    private boolean isValidRfcClass(Class pClass)
    {
        if (DEFAULT_RFC_CLASS.equals(pClass)) return true;
        // True for DefaultRfc itself and for every subclass of it.
        return DEFAULT_RFC_CLASS.isAssignableFrom(pClass);
    }
}
