package tit.service.publish.run;

import java.io.File;

import tit.base.ServiceManagerFactory;
import tit.service.publish.Publisher;

/**
 * Publish 서비스를 수행하기 위한 실행 클래스.
 * 이 클래스에 파라미터로 주어지는 서비스 프레임웍 설정 파일을
 * 읽어서 서비스 프레임웍을 초기화하고, 그 초기화된 설정을 통해 정의된 서비스를
 * 수행한다.
 */
public class RunPublishService 
{
    // Default Service URL
    private static final String C_DEFAULT_URL =
        "src/main/resources/example/publish-service.xml" ;

    // Default Service Name
    private static final String C_DEFAULT_NAME = "publish#publisherService";
    private static final String C_LINE = "======================================";
    
    /**
     * 서비스명 만 입력된 경우, default 설정파일을 읽어 처리하고,
     * 파라미터가 2개 들어온 경우, 첫번째 파라미터는 파일 명이 들어오고,
     * 두번째 파라미터는 서비스명이 들어온다.
     *
     * @param args [0].서비스명 : 1개의 파라미터인 경우.
     *             [0].config 파일명, [1].서비스명 : 2개의 파라미터인 경우.
     */
    public static void main( String[] args ) 
    {
        try 
        {
            // 1. 서비스명.
            String url  = null;
            String name = null;

            if( args.length == 1 ) 
            {
                name = args[0];
            }
            else if( args.length == 2 ) 
            {
                url  = args[0];
                name = args[1];
            }

            // 2. 설정파일 URL
            if( url == null || url.trim().equals("") ) 
            {
                url = C_DEFAULT_URL;
            }

            if( name == null || name.trim().equals("") ) 
            {
                name = C_DEFAULT_NAME;
            }

            System.out.println( C_LINE );
            System.out.println( "publish service start" );
            System.out.println( "service-url : "+ url  );
            System.out.println( C_LINE );

            // 3. 서비스 구동.
            File file = new File( url );
            if( file.exists() ) 
            {
                // 정의가 로드되고 이름의 Publisher 가 시작되어야 기동된 것이다.
                if( ServiceManagerFactory.loadManager(file.toURL())
                    && ServiceManagerFactory.getServiceObject( name ) instanceof Publisher )
                {
                    System.out.println( C_LINE );
                    System.out.println( "publish service started : " + name );
                }
                else
                {
                    System.out.println( "publish service start error : " + name );
                    ServiceManagerFactory.unloadManager( url );
                }
            } 
            else 
            {
                System.out.println( url + " is not exist." );
            }
        } 
        catch( Throwable e ) 
        {
        	System.out.println( "exception :\n" );
        	e.printStackTrace( System.out );
        } 
    }
}
