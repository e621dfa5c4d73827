// Stand-in for the UI server library's request reader, written from this tree's callers. Instead of the
// real wire format it reads this stand-in's own XML (see PlatformResponse), plain, zlib or gzip
// compressed (told apart by the first bytes), plus the URL query parameters as variables (these win
// over same-named body variables). A form-urlencoded body that is not XML is read as parameters.
package com.tobesoft.platform;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class PlatformRequest {
    private final HttpServletRequest request;
    private String charset;
    private final DatasetList datasets = new DatasetList();
    private final VariableList variables = new VariableList();

    public PlatformRequest(HttpServletRequest request) {
        this(request, request.getCharacterEncoding());
    }

    public PlatformRequest(HttpServletRequest request, String charset) {
        this.request = request;
        this.charset = charset;
    }

    public void receiveData() throws IOException {
        byte[] body = request.getInputStream().readAllBytes();
        String type = request.getContentType();
        boolean form = type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded");
        int first = 0;
        while (first < body.length && body[first] <= ' ' && body[first] >= 0) first++;
        if (form && first < body.length && body[first] != '<' && !zlib(body) && !gzip(body)) {
            readPairs(new String(body, StandardCharsets.ISO_8859_1));   // a real form (curl -d a=b)
        } else if (first < body.length) {
            readXml(body);                                          // also curl -d @file.xml without -H
        }
        readPairs(request.getQueryString());
    }

    private void readPairs(String text) throws IOException {
        if (text == null) return;
        String cs = getCharset();
        for (String pair : text.trim().split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs);
            variables.add(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs));
        }
    }

    private static boolean gzip(byte[] b) {
        return b.length > 1 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b;
    }

    private static boolean zlib(byte[] b) {
        return b.length > 1 && (b[0] & 0x0f) == 8 && (((b[0] & 0xff) << 8) | (b[1] & 0xff)) % 31 == 0;
    }

    private void readXml(byte[] body) throws IOException {
        InputStream in = new ByteArrayInputStream(body);
        if (gzip(body)) {
            in = new GZIPInputStream(in);                               // type 5
        } else if (zlib(body)) {
            in = new InflaterInputStream(in);                           // types 1 and 2
        }
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            InputSource src = new InputSource(in);
            if (charset != null) src.setEncoding(charset);
            DocumentBuilder db = f.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler());   // report by exception only, not on stderr
            doc = db.parse(src);
        } catch (Exception e) {
            throw new IOException("request body is not this stand-in's XML: " + e.getMessage(), e);
        }
        if (charset == null) charset = doc.getXmlEncoding();
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            if (e.getTagName().equals("var")) {
                variables.add(e.getAttribute("id"), e.getTextContent());
            } else if (e.getTagName().equals("dataset")) {
                datasets.addDataset(Dataset.readXml(e, getCharset()));
            } else {
                throw new IOException("unknown element " + e.getTagName());
            }
        }
    }

    /** The given charset, else the body's XML declaration, else UTF-8. */
    public String getCharset() { return charset != null ? charset : "UTF-8"; }

    public DatasetList getDatasetList() { return datasets; }

    public VariableList getVariableList() { return variables; }
}
