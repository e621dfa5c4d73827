package tit.service.util.miplatform;

import com.tobesoft.platform.data.Dataset;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.util.StringTokenizer;

import tit.base.Utility;

public class ResourceUtility {
    
    
    public final static String ENGLISH = "en";
    public final static String KOREAN = "ko";
    public final static String CHINESS = "zh";
    public final static String JAPANESE = "ja";
    
    private static String fileUrl = "tit/service/util/res";
    private static final String C_DEF_LANG = "en";
    
    /**
     * method : readMsg.
     * 설명   : 기본 경로의 기본 언어(영어) Message 파일을 읽어
     *        : Message를 Dataset에 담아서 돌려준다.
     * @return Dataset 클라이언트에 전달해주는 결과 DataSet객체
     */
    public static Dataset readMsg() {
        return readMsg(fileUrl);
    }

    public static Dataset readMsg(String rootUrl) {
        return readMsg(rootUrl, C_DEF_LANG);
    }

    /**
     * method : readMsg.
     *         .def 파일 로드해서 DataSet으로 반환해 준다.
     * @param rootUrl .def 파일의 상대경로 (확장자 제외)
     * @param lang 언어 설정값
     * @return Dataset 클라이언트에서 언어별로 설정된 메세지를 받을 수 있게끔 Dataset으로 반환해준다.
     */
    public static Dataset readMsg(String rootUrl, String lang) {
        
        Dataset ds = new Dataset("gds_message");
        ds.addColumn("MSG_ID",   (short) 1,  100);
        ds.addColumn("MSG_DESC", (short) 1,  500);
        ds.addColumn("LANG",     (short) 1,   10);

        InputStream io = null;
        BufferedReader br = null;

        try {

            String fileName = rootUrl;
            // A null lang, or "en" in any case, selects the unsuffixed file. Any other value is
            // appended after "_". Example: rootUrl "tit/service/util/res" with lang "ko" reads
            // "tit/service/util/res_ko.def", and "EN" reads "tit/service/util/res.def".
            if (lang != null && !lang.equalsIgnoreCase("en")) fileName = fileName+"_"+lang;

            URL url = Utility.convertServicePathToURL(fileName+".def");
            io = url.openStream();

            br = new BufferedReader(new InputStreamReader(io));

            String rline = null;
            int row = 0, opt = 0;
            StringTokenizer stkData;
            
            synchronized(ds) {
            
                while ((rline = br.readLine()) != null) { 
                
                    if((rline.trim()).length() == 0)  continue;
                    // Lines that start with whitespace are skipped entirely, not joined to the
                    // line above.
                    if(Character.isWhitespace(rline.charAt(0))) continue;
                    if(rline.charAt(0) == '#')  continue;
                    
                    if(rline.indexOf("=")!=-1) {
                        // The line is split at every '=', so "A=B=C" stores "B" as the
                        // description. A line such as "A=" has no second token and stores an
                        // empty description.
                        stkData = new StringTokenizer(rline, "=");
                        row = ds.appendRow();
                        ds.setColumn(row, "MSG_ID"  ,   stkData.nextToken());
                        ds.setColumn(row, "MSG_DESC",   stkData.hasMoreTokens() ? stkData.nextToken() : "");
                    }
                } 
            }

        } catch(Exception re) {
            // Errors, including a missing file, are printed and never thrown. The caller gets
            // whatever rows were read, possibly none.
            re.printStackTrace();
        } finally {
            try {
                if (br != null) br.close();
                if (io != null) io.close();
            } catch (java.io.IOException ie) { }
        }
        
        return ds;
    }
    
    
    
    /**
     * method : readDomain.
     * 설명   : rootUrl에 해당하는 .xml 파일을 읽어와 지정된 출력 스트림에 출력한다.
     * @param out 지정된 결과 출력 스트림
     * @param rootUrl 루트 url
     * @param lang 언어 설정값
     */
    public static void readDomain(Writer out, String rootUrl, String lang) {
        
        InputStream io = null;
        BufferedReader br = null;

        try {

            String fileName = rootUrl;
            if (lang != null && !lang.equalsIgnoreCase("en")) fileName = fileName+"_"+lang;
            
            URL url = Utility.convertServicePathToURL(fileName+".xml");
            io = url.openStream();

            br = new BufferedReader(new InputStreamReader(io));

            String rline = null;

            while((rline   =   br.readLine())!=null) {

                // readLine drops line terminators, so the lines reach out joined with no
                // separator. out is neither flushed nor closed here.
                out.write(rline);
            }
        } catch(Exception re) {
            re.printStackTrace();
        } finally {
            try {
                if (br != null) br.close();
                if (io != null) io.close();
            } catch (java.io.IOException ie) { }
        }
    }
}
