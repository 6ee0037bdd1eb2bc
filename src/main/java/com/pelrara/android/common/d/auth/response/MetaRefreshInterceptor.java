/*
 * Scans 200 text/html responses for meta http-equiv tags and acts on them: set-cookie tags add
 * cookies to the client's second cookie store, and a refresh tag with a url= part triggers a
 * nested GET whose result replaces the original response. The body is buffered and then parsed
 * with the TagSoup parser, which is loaded by reflection. MetaTagHandler collects the refresh and
 * set-cookie pairs and aborts the parse at the end of head. Any exception during this step is
 * logged and swallowed, leaving the response as it stood.
 */
package com.pelrara.android.common.d.auth.response;

import android.net.Uri;
import android.text.TextUtils;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Response interceptor. It parses HTML responses, collecting meta tags and processing them 
 * accordingly. In the case of a refresh, performs a redirect; in the case of a set-cookie, sets a 
 * cookie in the CookieStore2. 
 * 
 *
 */
public class MetaRefreshInterceptor extends ResponseInterceptorBase {

	/**
	 * Interceptor constructor
	 */
	public MetaRefreshInterceptor(HttpManager client) {
		super(client);
	}

	public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
		if (context.getAttribute("stopProcessingAttrib") != null)
		{
			return;
		}
	
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			AppLogger.logFine("Incorrect status code");
			return;
		}

		HttpEntity entity = response.getEntity();
		Header contentTypeHeader = (entity == null) ? null : entity.getContentType();
		String contentType = (contentTypeHeader == null) ? null : contentTypeHeader.getValue();
		
		boolean checkForMetaTags = true;
		// A response with no entity or no content type is also skipped.
		if (contentType == null || !contentType.contains("text/html")) {
			checkForMetaTags = false;
		}
			
		if (!checkForMetaTags) {
			AppLogger.logFine("Not checking for meta tag");
			return;
		}

		try {			
			// Buffering lets the parser read the body while the caller can still read it from the
			// response.
			if (!(entity instanceof org.apache.http.entity.BufferedHttpEntity)) {
				// Buffer the entity so that its content can be read again later
				entity = new BufferedHttpEntity(entity);
				response.setEntity(entity);
			}				    			
			// TagSoup is created by class name, so it is needed only at run time; if it is absent,
			// the ClassNotFoundException is caught below and the response passes through
			// unchanged.
			final Object schema = Class.forName("org.ccil.cowan.tagsoup.HTMLSchema").newInstance();
			XMLReader parser = (XMLReader) Class.forName("org.ccil.cowan.tagsoup.Parser").newInstance();
			parser.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", schema);
			MetaTagHandler handler = new MetaTagHandler();
			parser.setContentHandler(handler);
			try {
    		// The handler's SAXException at the end of head stops parsing early, and the tags
    		// found before it are kept; any other SAXException is swallowed in the same way.
    		parser.parse(new InputSource(entity.getContent()));
			} catch (SAXException se) {
			  // Parsing is aborted with a SAXException once the head has been read
			}
			List <String[]> tags = handler.getTags();
			if (tags.size() == 0) {
				return;
			}

			dumpMetaTags(tags);
			
			HttpManager client = getClient();
			String hostname = Uri.parse(LotusUtils.getRequestUrl(context, false)).getHost();

			Iterator<String[]> iter = tags.iterator();
			String refreshUrl = null;
			while (iter.hasNext()) {
				String[] strs = iter.next();
				if (strs.length != 2) {
					continue;
				}
				
				// Example: the content sid=abc; path=/; domain=.d gives the name sid, the value
				// abc and the domain .d. The leading dot is dropped for the check, so the request
				// host must be d or end in .d. Without a domain part, the cookie is added with a
				// null domain.
				if (strs[0].equalsIgnoreCase("set-cookie")) {
					int pos = strs[1].indexOf('=');
					if (pos != -1) {
						String cookieName = strs[1].substring(0, pos);
						int end = strs[1].indexOf(';', pos);
						String cookieValue = strs[1].substring(pos + 1, end != -1 ? end : strs[1].length());
						String domain = null;
						boolean bDomainCheckOkay = true;
						pos = strs[1].indexOf("domain=");
						if (pos != -1) {
							pos += "domain=".length();
							end = strs[1].indexOf(';', pos);
							domain = strs[1].substring(pos, end != -1 ? end : strs[1].length());
							bDomainCheckOkay = (hostname.matches("(.*\\.)?" + Pattern.quote(domain.replaceFirst("^\\.", ""))));
						}
						
						if (bDomainCheckOkay) {
							BasicClientCookie c = new BasicClientCookie(cookieName, cookieValue);
							c.setDomain(domain);
							client.getCookieStore2().addCookie(c);
						}
					}
				} else if (strs[0].equalsIgnoreCase("refresh")) {
					// The search is case-insensitive, but the original text is kept: 0;
					// URL=next.html yields next.html. When there are several refresh tags, the
					// last one wins.
					int pos = strs[1].toLowerCase(Locale.US).indexOf("url=");
					if (pos != -1) {
						refreshUrl = strs[1].substring(pos + "url=".length());
					}
				}
			}
			
			if (!TextUtils.isEmpty(refreshUrl)) {
				AppLogger.logFine("Need to get content at %s", refreshUrl);
				HttpGet httpGet = new HttpGet(refreshUrl);
								
				// stopProcessingAttrib makes the interceptors that check it, this one included,
				// skip the nested GET's response, so a page that refreshes to itself is not
				// followed again. The flag is removed once the call returns.
				context.setAttribute("stopProcessingAttrib", "stopProcessingAttrib");
				if (entity != null) {
					entity.consumeContent();
				}

				HttpResponse httpResponse = client.execute(httpGet, context);
				context.removeAttribute("stopProcessingAttrib");
				
				HttpEntity entity2 = httpResponse.getEntity();
				if (entity2 != null && !(entity2 instanceof org.apache.http.entity.BufferedHttpEntity)) {
					entity2 =  new BufferedHttpEntity(entity2);
				}							
				// The headers, buffered body and status line of the refreshed page replace the
				// original response.
				response.setHeaders(httpResponse.getAllHeaders());
				response.setEntity(entity2);
				response.setStatusLine(httpResponse.getStatusLine());
			}			
		} catch (Exception e) {
			AppLogger.logFineThrowable(e);
		}				
	}
	
	private void dumpMetaTags(List <String[]> tags) {
		AppLogger.logFine("Dumping meta tags");
		for (String[] strs : tags) {
			if (strs.length != 2) {
				continue;
			}
			AppLogger.logFine("[%s]: '%s'", strs[0], strs[1]);
		}
	}
	
	private static class MetaTagHandler extends DefaultHandler {
		private List <String[]> tags;
		
		public MetaTagHandler() {
			super();			
			tags = new ArrayList<String[]>();
		}
		
		public List <String[]> getTags() {
			return tags;
		}
		
		@Override
		public void startElement (String uri, String localName, String qName, Attributes attrs)	throws SAXException {		
			// Only meta elements are inspected. The attribute loop runs from last to first, so
			// with duplicate attribute names the first occurrence wins. Pairs are stored as
			// {http-equiv, content} in document order.
			if (!"meta".equalsIgnoreCase(localName)) {
				return;
			}
			
			String httpEquiv = null, content = null;
			int i = attrs.getLength();
			while (i-- > 0) {
				if (attrs.getQName(i).equalsIgnoreCase("http-equiv")) {
					httpEquiv = attrs.getValue(i);
				} else if (attrs.getQName(i).equalsIgnoreCase("content")) {
					content = attrs.getValue(i);		
				}
			}
			
			if (httpEquiv != null && content != null) {
				if ("refresh".equalsIgnoreCase(httpEquiv) || "set-cookie".equalsIgnoreCase(httpEquiv)) {
					tags.add(new String[] {httpEquiv, content});
				}
			}
		}

		@Override
		public void endElement (String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			// Throwing at the closing head tag stops TagSoup from reading the rest of the body;
			// process catches the exception and keeps the tags collected so far.
			if ("head".equalsIgnoreCase(localName)) {
				// Throwing the SaxException to exit the parser. 
				throw new SAXException("");
			}
		}
	}
}
