// Stand-in, written from this tree's callers, for the library class of the same name:
// holds the charset and the data a subclass reads in receiveData.
package com.tobesoft.xplatform.tx;

import java.io.IOException;

import com.tobesoft.xplatform.data.PlatformData;

public abstract class PlatformRequest {
	protected String charset;
	protected final PlatformData data = new PlatformData();

	protected PlatformRequest(String charset) { this.charset = charset; }

	public abstract void receiveData() throws IOException;

	public String getCharset() { return charset; }
	public PlatformData getData() { return data; }
}
