// Stand-in, written from this tree's callers, for the library class of the same name:
// sends the encoded data (see PlatformResponse) as the HTTP answer, with the content type
// text/xml (charset from the constructor, else UTF-8) or application/octet-stream when deflated.
package com.tobesoft.xplatform.tx;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

public class HttpPlatformResponse extends PlatformResponse {
	private final HttpServletResponse response;

	public HttpPlatformResponse(HttpServletResponse response, String protocolType, String charset) {
		super(null, protocolType, charset);
		this.response = response;
	}

	public void sendData() throws IOException {
		byte[] body = encode();
		response.setContentType(isCompressed() ? "application/octet-stream" : "text/xml; charset=" + charset.name());
		response.setContentLength(body.length);
		OutputStream out = response.getOutputStream();
		out.write(body);
		out.flush();
	}
}
