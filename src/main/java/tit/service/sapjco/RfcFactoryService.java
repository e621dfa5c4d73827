/*
 * Creates Rfc objects for named SAP functions over a connection resource. startService finds the
 * connection factory by service name, picks the Rfc class (the default or a configured subclass)
 * and caches its three-argument constructor; createRfc depends on all of this. One createRfc
 * variant asks the factory for a resource, and the other takes one from the caller. Both look up
 * the function template in that resource's repository and build the Rfc reflectively from the
 * template, a function obtained from it, and the resource's client.
 */
package tit.service.sapjco;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.lang.reflect.Constructor;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.service.resource.ResourceFactory;
import tit.service.resource.TransactionResource;
import tit.service.resource.sapjco.JcoTransactionResource;

/** 
 * RFC 생성자. <br>
 * 
 */
public class RfcFactoryService extends ServiceBase implements RfcFactory,RfcFactoryServiceMBean {
	protected ResourceFactory mConnectionFactory = null;
	private ServiceName mConnectionFactoryName = null;
	private Constructor mRfcConstructor;
	private Class mRfcClass;
	private String mRfcClassName;
	private static Class DEFAULT_RFC_CLASS = DefaultRfc.class;
	
	/** Service Start. */
	public void startService() {
		if (mConnectionFactoryName == null){
			throw new IllegalArgumentException("JCO Connection Factory Service Name is not found.");
		}
		// If this lookup yields null, createRfc later fails with "JCO Connection Factory is null".
		mConnectionFactory  = (ResourceFactory)ServiceManagerFactory.getServiceObject(mConnectionFactoryName);
		
		if (mRfcClassName != null){
			try{
				mRfcClass = Class.forName(mRfcClassName);
			} catch( ClassNotFoundException e ) {
				throw new IllegalArgumentException("RFC class :"+mRfcClassName+" not found.");
			}
			if (! isValidRfcClass(mRfcClass)){
				throw new IllegalArgumentException("RFC class  :"+mRfcClassName+" must be derived class of "+DEFAULT_RFC_CLASS);
			}
		}else{
			mRfcClass = DEFAULT_RFC_CLASS;
		}
		try{
			// getDeclaredConstructor only sees constructors declared on the class itself. A
			// subclass must therefore declare its own (IFunctionTemplate, JCO.Function,
			// JCO.Client) constructor; an inherited one does not count.
			mRfcConstructor = 
				mRfcClass.getDeclaredConstructor(new Class[]{IFunctionTemplate.class, JCO.Function.class,  JCO.Client.class});
		} catch( NoSuchMethodException e ) {
			throw new IllegalArgumentException(
					"RFC class must have constructor : "+ mRfcClassName+
					"("+IFunctionTemplate.class+", "+JCO.Function.class+", "+JCO.Client.class+")");
		}
	}
	
	/** Create a new RFC. */
	public Rfc createRfc(String rfcFunctionName) throws RfcException {
		if (mConnectionFactory == null){
			throw new RfcException("JCO Connection Factory is null.");
		}
		TransactionResource tx = null;
		try {
			// The empty name leaves the choice of resource to the factory. Any failure is rethrown
			// as an RfcException that wraps the cause and carries its stack trace.
			tx = mConnectionFactory.makeResource("");
		} catch (Exception e) {
			e.printStackTrace();
			RfcException  exp =new RfcException(e);
			exp.setStackTrace(e.getStackTrace());
			throw exp;
		}
		return createRfc(rfcFunctionName, tx);
	}
	
	/** Create a new RFC. */
	public Rfc createRfc(String rfcFunctionName, TransactionResource tx) throws RfcException {
		if (rfcFunctionName == null || rfcFunctionName.trim().equals("")){
			throw new RfcException("RFC Function Name is not defined.");
		}
		if (tx == null){
			throw new RfcException("Sap Connection Resource is null.");
		}
		// Only this resource type provides the repository used below. Its getResource value is
		// cast to a JCo client when the Rfc is built.
		if (! (tx instanceof JcoTransactionResource)){
			throw new RfcException("Transaction Resource Type is invalid. required[JcoTransactionResource]");
		}
		JcoTransactionResource sapRes = (JcoTransactionResource)tx;
		IRepository rep = sapRes.getJcoRepository();
		if (rep == null){
			throw new RfcException("JCO Repository is null.");
		}
		IFunctionTemplate f = rep.getFunctionTemplate( rfcFunctionName );
		if (f == null){
			throw new RfcException("RFC Function Name["+rfcFunctionName+"] is invalid.");
		}
		// Each call obtains a new function from the template, so separate Rfc objects for the same
		// name hold separate parameter values.
		JCO.Function function = f.getFunction();
		Rfc rfc = null;
		try {
			rfc = (Rfc)mRfcConstructor.newInstance(
					new Object[]{f, function, (JCO.Client)sapRes.getResource()});
		} catch (Exception e) {
			// The new exception has a fixed message and takes the failing call's stack trace.
			RfcException  exp = new RfcException("Rfc create exception.");
			exp.setStackTrace(e.getStackTrace());
			throw exp;
		}
		return rfc;
	}
	/**  SAP Connection Service ServiceName을 얻는다.  */
	public  ServiceName getJcoConnectionServiceName(){
		return mConnectionFactoryName;
	}
	/** RFC 클래스 이름을 구한다. */
	public String getRfcClassName(){
		return mRfcClassName;
	}
	/**  SAP Connection Service ServiceName을 설정한다.  */
	public void setJcoConnectionServiceName(ServiceName service){
		mConnectionFactoryName = service;
	}
	/** RFC 클래스를 설정을 한다. */
	public void setRfcClassName(String className){
		mRfcClassName = className;
	}
	/** RFC Class 의 파생 Class 인가?  */
	private boolean isValidRfcClass(Class clazz){
		// Accepts DefaultRfc itself or any subclass of it. Any other Rfc implementation is
		// rejected, even one with the right constructor.
		if (DEFAULT_RFC_CLASS.equals(clazz)){
			return true;
		}
		return DEFAULT_RFC_CLASS.isAssignableFrom(clazz);
	}
	
	
}
