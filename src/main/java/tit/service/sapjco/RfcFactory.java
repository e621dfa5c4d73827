package tit.service.sapjco;

import tit.service.resource.TransactionResource;

/** 
 * RFC Factory. <br>
 * - RFC 를 생성하는 Factory이다. 
 */
public interface RfcFactory {
	/**
	 * RFC 생성. Connection은 내부에서 별도 조회해서 가지고 있는다. Single Mode 
	 * @param rfcFunctionName    	 RFC Function name.
	 */
	public Rfc createRfc(String rfcFunctionName)throws RfcException;
	/**
	 * RFC 생성. 트랜잭션 버전
	 * @param rfcFunctionName    	 RFC Function name.
	 * @param sapConn   트랜잭션 코드에서 얻은 별도의 커넥션.
	 */
	public Rfc createRfc(String rfcFunctionName, TransactionResource sapConn)throws RfcException;
}
