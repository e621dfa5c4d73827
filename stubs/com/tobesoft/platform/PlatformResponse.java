// Stand-in for the UI server library's response writer, written from this tree's callers. Instead of
// the real formats it writes this stand-in's own XML: <data> with <var> elements, then <dataset>
// elements (see Dataset). Type 3 sends it as text/xml; 2 and 1 send it zlib-deflated
// (application/zlib), 5 gzip'd (application/gzip); PlatformRequest reads all of them back.
package com.tobesoft.platform;

import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import javax.servlet.http.HttpServletResponse;

public class PlatformResponse {
    private final HttpServletResponse response;
    private final int type;
    private final String charset;

    public PlatformResponse(HttpServletResponse response, int type, String charset) {
        this.response = response;
        this.type = type;
        this.charset = charset != null ? charset : "UTF-8";
    }

    public void sendData(VariableList vars, DatasetList datasets) throws IOException {
        String ct = type == 5 ? "application/gzip" : type == 1 || type == 2 ? "application/zlib" : "text/xml; charset=" + charset;
        response.setContentType(ct);
        OutputStream out = response.getOutputStream();
        if (type == 5) {
            out = new GZIPOutputStream(out);
        } else if (type == 1 || type == 2) {
            out = new DeflaterOutputStream(out);
        }
        PrintWriter w = new PrintWriter(new OutputStreamWriter(out, charset));
        w.print("<?xml version=\"1.0\" encoding=\"" + charset + "\"?>\n<data>\n");
        if (vars != null) vars.writeTo(w);
        if (datasets != null) datasets.writeTo(w, charset);
        w.print("</data>\n");
        w.close();
    }
}
