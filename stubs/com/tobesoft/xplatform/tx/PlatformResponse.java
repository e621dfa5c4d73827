// Stand-in, written from this tree's callers, for the library class of the same name.
// sendData writes the data in this stand-in's XML (data.XmlFormat). With the protocol
// "PlatformBinary" or "PlatformZlib" the XML is deflated (zlib) after the two bytes FF AD;
// "PlatformXml" and "PlatformSsv" give plain XML.
package com.tobesoft.xplatform.tx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.XmlFormat;

public class PlatformResponse {
	private final OutputStream out;
	protected final Charset charset;
	private final List<String> protocols = new ArrayList<>();
	private PlatformData data;

	public PlatformResponse(OutputStream out) {
		this(out, null, null);
	}

	protected PlatformResponse(OutputStream out, String protocolType, String charset) {
		this.out = out;
		this.charset = XmlFormat.charset(charset);
		protocols.add(protocolType == null ? "PlatformXml" : protocolType);
	}

	public void setData(PlatformData data) { this.data = data; }

	public void addProtocolType(String protocolType) {
		if (!protocols.contains(protocolType)) protocols.add(protocolType);
	}

	public void sendData() throws IOException {
		out.write(encode());
		out.flush();
	}

	protected boolean isCompressed() {
		return protocols.contains("PlatformBinary") || protocols.contains("PlatformZlib");
	}

	protected byte[] encode() throws IOException {
		byte[] xml = XmlFormat.write(data == null ? new PlatformData() : data, charset);
		if (!isCompressed()) return xml;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0xFF);
		b.write(0xAD);
		try (DeflaterOutputStream z = new DeflaterOutputStream(b)) {
			z.write(xml);
		}
		return b.toByteArray();
	}
}
