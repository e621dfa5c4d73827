// Part of the stand-in for the library's data package (it has no counterpart there): this
// stand-in's own wire format, plain XML written from this tree's callers.
//
//   <data>
//     <var id="NAME">text</var>
//     <dataset id="NAME">
//       <col id="COL" type="2" size="255"/>       type: 2 string, 3 int, 5 bigint, 8 decimal,
//                                                  9 date (yyyyMMdd[HHmmss]), 12 blob (base64)
//       <row type="insert|update|delete">           no type: a normal row; delete: a removed row
//         <v id="COL">value</v>                     no <v>: null; <v id="COL"/>: ""
//         <org id="COL">original</org>              original values (updated rows)
//       </row>
//     </dataset>
//   </data>
//
// A cell naming an undeclared column adds a string column. A body starting with the bytes
// FF AD is the same XML deflated (zlib) after those two bytes.
package com.tobesoft.xplatform.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlFormat {
	private static final String[] ROW_TYPES = { null, "insert", "update" };
	private static final Pattern ENCODING = Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");

	private XmlFormat() {}

	// A supported charset by name, else UTF-8.
	public static Charset charset(String name) {
		try {
			if (name != null && Charset.isSupported(name)) return Charset.forName(name);
		} catch (IllegalArgumentException e) {
		}
		return StandardCharsets.UTF_8;
	}

	public static byte[] write(PlatformData data, Charset cs) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(cs.name()).append("\"?>\n<data>\n");
		vars(sb, data.getVariableList());
		DataSetList list = data.getDataSetList();
		for (int i = 0; list != null && i < list.size(); i++)
			dataSet(sb, list.get(i));
		return sb.append("</data>\n").toString().getBytes(cs);
	}

	static void vars(StringBuilder sb, VariableList list) {
		if (list == null) return;
		for (String k : list.keyList())
			sb.append("  <var id=\"").append(esc(k)).append("\">").append(esc(list.getString(k))).append("</var>\n");
	}

	static void dataSet(StringBuilder sb, DataSet ds) {
		sb.append("  <dataset");
		if (ds.getName() != null) sb.append(" id=\"").append(esc(ds.getName())).append('"');
		sb.append(">\n");
		for (ColumnHeader c : ds.cols)
			sb.append("    <col id=\"").append(esc(c.getName())).append("\" type=\"").append(c.getDataType())
				.append("\" size=\"").append(c.getDataSize()).append("\"/>\n");
		// ROW_TYPES is indexed by the row type, so type 0 rows get no type attribute, and removed
		// rows are written after all live rows as delete rows.
		for (DataSet.Row r : ds.rows) row(sb, ds, r, ROW_TYPES[r.type]);
		for (DataSet.Row r : ds.removed) row(sb, ds, r, "delete");
		sb.append("  </dataset>\n");
	}

	private static void row(StringBuilder sb, DataSet ds, DataSet.Row r, String type) {
		sb.append("    <row");
		if (type != null) sb.append(" type=\"").append(type).append('"');
		sb.append('>');
		for (int i = 0; i < ds.cols.size(); i++) cell(sb, "v", ds.cols.get(i), r.get(i));
		// Originals follow the current values in each row, and a cell whose value is null is not
		// written at all.
		for (int i = 0; i < ds.cols.size(); i++) cell(sb, "org", ds.cols.get(i), r.org(i));
		sb.append("</row>\n");
	}

	private static void cell(StringBuilder sb, String tag, ColumnHeader c, Object v) {
		if (v == null) return;
		sb.append('<').append(tag).append(" id=\"").append(esc(c.getName())).append("\">")
			.append(esc(Values.str(v))).append("</").append(tag).append('>');
	}

	private static String esc(String s) {
		if (s == null) return "";
		StringBuilder b = new StringBuilder(s.length());
		for (char ch : s.toCharArray()) {
			switch (ch) {
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				case '\r': b.append("&#13;"); break;
				default: b.append(ch);
			}
		}
		return b.toString();
	}

	// Reads a body into `into` (variables replace same-named ones, datasets are added) and
	// returns the charset used: the XML declaration's, else `charset`, else UTF-8.
	public static String read(byte[] body, String charset, PlatformData into) throws IOException {
		// Those two leading bytes are dropped and the rest is inflated before the charset is
		// looked for.
		if (body.length >= 2 && (body[0] & 0xFF) == 0xFF && (body[1] & 0xFF) == 0xAD) {
			try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(body, 2, body.length - 2))) {
				body = in.readAllBytes();
			}
		}
		// Reading the first 200 bytes as ISO-8859-1 maps each byte to one char, so the declaration
		// can be matched before the real charset is known.
		String head = new String(body, 0, Math.min(body.length, 200), StandardCharsets.ISO_8859_1);
		Matcher m = ENCODING.matcher(head.startsWith("\u00EF\u00BB\u00BF") ? head.substring(3) : head);
		Charset cs = charset(m.find() ? m.group(1) : charset);
		String text = new String(body, cs);
		if (text.startsWith("\uFEFF")) text = text.substring(1);
		if (text.trim().isEmpty()) return cs.name();

		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// A body containing a DOCTYPE then fails to parse and ends up as the IOException
			// below.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler());
			root = b.parse(new InputSource(new StringReader(text))).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Unreadable request body: " + e.getMessage(), e);
		}
		for (Element e : children(root)) {
			if (e.getTagName().equals("var"))
				into.getVariableList().add(e.getAttribute("id"), e.getTextContent());
			else if (e.getTagName().equals("dataset"))
				into.getDataSetList().add(readDataSet(e));
		}
		return cs.name();
	}

	private static DataSet readDataSet(Element e) {
		DataSet ds = new DataSet(e.hasAttribute("id") ? e.getAttribute("id") : null);
		for (Element c : children(e)) {
			if (c.getTagName().equals("col")) {
				ds.addColumn(c.getAttribute("id"), number(c, "type", 2), number(c, "size", 255));
			} else if (c.getTagName().equals("row")) {
				String type = c.getAttribute("type").toLowerCase();
				DataSet.Row r = new DataSet.Row(type.equals("insert") ? 1 : type.equals("update") ? 2 : 0);
				for (Element v : children(c)) {
					if (!v.getTagName().equals("v") && !v.getTagName().equals("org")) continue;
					String id = v.getAttribute("id");
					// addColumn leaves a declared column as it is, so fromText uses the declared
					// type.
					ds.addColumn(id, 2, 255);
					int i = ds.index(id);
					Object val = Values.fromText(ds.cols.get(i).getDataType(), v.getTextContent());
					if (v.getTagName().equals("v")) r.set(i, val);
					else r.setOrg(i, val);
				}
				(type.equals("delete") ? ds.removed : ds.rows).add(r);
			}
		}
		return ds;
	}

	private static int number(Element e, String attr, int def) {
		try {
			// An absent attribute reads as "", which fails to parse and gives def.
			return Integer.parseInt(e.getAttribute(attr).trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) list.add((Element) n);
		return list;
	}
}
