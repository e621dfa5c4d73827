// Stand-in, written from this tree's callers, for the library class of the same name.
// receiveData takes the query-string parameters as variables, then reads the whole body in
// this stand-in's XML (data.XmlFormat; plain, or deflated after the bytes FF AD). Body
// variables replace query ones. The charset is the body's XML declaration, else the one given
// to the constructor, else UTF-8.
package com.tobesoft.xplatform.tx;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

import com.tobesoft.xplatform.data.XmlFormat;

public class HttpPlatformRequest extends PlatformRequest {
	private final HttpServletRequest request;

	public HttpPlatformRequest(HttpServletRequest request, String charset) {
		super(charset);
		this.request = request;
	}

	public void receiveData() throws IOException {
		String query = request.getQueryString();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				data.getVariableList().add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		charset = XmlFormat.read(request.getInputStream().readAllBytes(), charset, data);
	}

	private String decode(String s) {
		try {
			return URLDecoder.decode(s, XmlFormat.charset(charset));
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
