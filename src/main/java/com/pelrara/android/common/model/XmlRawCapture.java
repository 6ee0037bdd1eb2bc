/*
 * While an element bound to text is being captured, rebuilds its descendant markup into the text
 * buffer, so the text setter receives inner XML instead of plain text. With the cdata option, text
 * runs that sit beside child elements are wrapped in CDATA sections. Parsing goes through an
 * XmlPull parser adapted to SAX.
 */
package com.pelrara.android.common.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.sax2.Driver;

public class XmlRawCapture extends XmlSaxHandler {
	private boolean cdata;
	
	public static void parse(Object root, Object input) throws SAXException, IOException, InstantiationException, IllegalAccessException, XmlPullParserException {
		parseAs(root, root.getClass(), input);
	}
	
	public static void parseAs(Object root, Class<?> iRoot, Object input) throws IOException, XmlPullParserException, SAXException {
		parseWithOptions(root, iRoot, input, false);
	}
	
	/**
	 * The parser is namespace-aware, non-validating and relaxed; input must be an InputStream or a
	 * Reader, and anything else is not parsed.
	 */
	public static void parseWithOptions(Object root, Class<?> iRoot, Object input, boolean cdata) throws IOException, XmlPullParserException, SAXException {
		XmlRawCapture parser = new XmlRawCapture(root, iRoot, cdata);

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		factory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);

		Driver driver = new Driver(factory.newPullParser());
		driver.setContentHandler(parser);
		driver.setDTDHandler(parser);
		driver.setEntityResolver(parser);
		driver.setErrorHandler(parser);

		if (input instanceof InputStream) {
			driver.parse(new InputSource((InputStream) input));
		} else if (input instanceof Reader) {
			driver.parse(new InputSource((Reader) input));
		}
	}
	
	private XmlRawCapture(Object root, Class<?> iRoot, boolean cdata) {
		super(root, iRoot);
		this.cdata = cdata;
	}
	
	/**
	 * Text written since the enclosing element's mark is wrapped before the tag. The element is
	 * written by local name and attributes by qualified name, with &, < and quotes escaped, so a
	 * value x&y becomes x&amp;y.
	 */
	@Override
	public void onElementStart(String uri, String name, String qName, Attributes attrs, StringBuilder buffer, int[] parentFrame) {
		if (cdata) {
			wrapCdata(buffer, parentFrame[2]);
		}
		
		buffer.append('<');
		buffer.append(name);
		int length = attrs.getLength();
		
		for (int i = 0; i < length; i++) {
			buffer.append(' ');
			buffer.append(attrs.getQName(i));
			buffer.append('=');
			buffer.append('"');
			appendEscaped(buffer, attrs.getValue(i));
			buffer.append('"');
		}
		
		buffer.append('>');
	}
	
	@Override
	public void onElementEnd(String uri, String name, String qName, StringBuilder buffer, int[] frame, int[] parentFrame) {
		// Here parentFrame is the closing element's own frame, so its trailing text is wrapped
		// before the end tag.
		if (cdata) {
			wrapCdata(buffer, parentFrame[2]);
		}
		
		buffer.append('<');
		buffer.append('/');
		buffer.append(name);
		buffer.append(">");
		
		// Moves the enclosing element's mark past the end tag, so only later text is wrapped next.
		if (cdata) {
			frame[2] = buffer.length();
		}
	}
	
	@Override
	protected void onTextFlush(StringBuilder buffer, int[] frame) {
		// frame[2] passes frame[1] only after a child has ended, so an element holding only text
		// stays unwrapped, and only the text after its last child is wrapped here.
		if (cdata && frame[2] > frame[1]) {
			wrapCdata(buffer, frame[2]);
			frame[2] = buffer.length();
		}
	}
	
	private static void appendEscaped(StringBuilder buffer, String value) {
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '&') {
				buffer.append("&amp;");
			} else if (ch == '<') {
				buffer.append("&lt;");
			} else if (ch == '"') {
				buffer.append("&quot;");
			} else {
				buffer.append(ch);
			}
		}
	}
	
	/**
	 * Leading whitespace stays outside the section, and a run of only whitespace is not wrapped;
	 * e.g. two spaces then hi becomes the two spaces then <![CDATA[hi]]>.
	 */
	private void wrapCdata(StringBuilder buffer, int from) {
		int end = buffer.length();
		char c;
		
		while (from < end && ((c = buffer.charAt(from)) == ' ' || c == '\n' || c == '\r' || c == '\t')) {
			from++;
		}
		
		if (end > from) {
			buffer.insert(from, "<![CDATA[");
			buffer.append("]]>");
		}
	}
}
