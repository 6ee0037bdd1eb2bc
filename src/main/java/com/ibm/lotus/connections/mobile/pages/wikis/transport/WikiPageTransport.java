package com.ibm.lotus.connections.mobile.pages.wikis.transport;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.editing.model.Attachment;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.services.WikisServiceHandler;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.XmlRawCapture;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

/**
 * Utility methods for building ATOM documents to send to the server
 */
class WikiPageTransport {

	/**
	 * Construct an ATOM document to send to the server.
	 * 
	 * @param isPagePublic
	 *            - when true, no parent reference is written.
	 */
	static String buildEntryXml(WikiPage wikiPage, String tags,
			boolean isPagePublic) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buffer.append("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
		buffer.append("<title type=\"text\">")
				.append(TextUtils.htmlEncode(wikiPage.getTitle().getText())).append("</title>");
		// The parent reference is written only for pages that are not public and have a non-empty
		// parent, so a blank parent never yields an empty parentUuid element.
		if (!isPagePublic && !TextUtils.isEmpty(wikiPage.getParent())) {
			buffer.append("<parentUuid xmlns=\"urn:ibm.com/td\">");
			buffer.append(wikiPage.getParent());
			buffer.append("</parentUuid>");
		}
		buffer.append("<content type=\"text/html\">");
		if (wikiPage.getContent() != null) {
			CharSequence content = wikiPage.getContent().getText();
			// insure content is within <body>...</body> for application/html+xml
			// submission
			String text = content.toString().trim();
			if (!text.startsWith("<body>")) {
				text = "<body>" + text + "</body>";
			}
			buffer.append(TextFormatUtils.toCdataString(text));
		}
		buffer.append("</content>");
		if (!TextUtils.isEmpty(tags)) {
			buffer.append(CategoryUtils.categoriesToXml(tags));
		}
		// The type category is always written, even when there are no tags, so the entry is always
		// sent with type "page".
		buffer.append("<category scheme=\"tag:ibm.com,2006:td/type\" term=\"page\" label=\"page\"/>");
		buffer.append("</entry>");

		return buffer.toString();
	}

	/**
	 * Fetch the server nonce needed to upload a wiki attachment.
	 * 
	 * @return the server nonce.
	 */
	static String fetchNonce() throws IOException {
		// Returns null for any status outside 200 to 299, so callers get null rather than an
		// exception for an HTTP error.
		String blogId = null;

		ServerConfig c = ServerConfig.getCurrentInstance();
		String url = c.buildServiceUrl("/basic/api/nonce", "wikis");

		HttpGet get = new HttpGet(url);

		HttpResponse response = HttpManager.getInstance().execute(get);
		HttpEntity entity = response.getEntity();
		try {
			int code = response.getStatusLine().getStatusCode();
			if (code >= 200 && code <= 299) {
				blogId = EntityUtils.toString(entity, "UTF-8");
			}
		} finally {
			// The entity is consumed in finally so the connection is released even if reading the
			// body throws.
			entity.consumeContent();
		}

		return blogId;
	}

	/**
	 * Upload an attachment and replace the URI in the article text with a link
	 * to the uploaded attachment.
	 * 
	 * @param context
	 *            - a context for accessing the attachment at <attachment> URI
	 * @param attachment
	 *            - the attachment descriptor
	 * @param wikiPage
	 *            - the article being composed
	 * @return whether the upload was completed
	 * @throws IOException
	 */
	static boolean uploadAttachment(Context context, Attachment attachment, WikiPage wikiPage)
			throws IOException {
		boolean uploaded = false;
		String article = wikiPage.getContent().getText();
		String uriStr = attachment.getUri();
		// If the local URI does not occur in the article text, nothing is uploaded and false is
		// returned without any network call.
		int pos = article.indexOf(uriStr);
		if (pos != -1) {
			String url = WikisServiceHandler.buildAttachmentUri(wikiPage.getWikiLabel(),wikiPage.getLabel(),false);
			Uri uri = Uri.parse(uriStr);
			String mimeType = MobileFileUtils.getMimeType(context, uri);
			long size = MobileFileUtils.getUriSize(context, uri);
			String nonce = fetchNonce();
			InputStream content = MobileFileUtils.openUriStream(context, uri);
			InputStreamEntity entity = new InputStreamEntity(content, size);
			entity.setContentType(mimeType);
			HttpPost post = new HttpPost(url);
			post.addHeader("Slug", uri.getLastPathSegment());
			// Each upload makes its own nonce request before the POST is sent.
			post.addHeader("X-Update-Nonce", nonce);
			post.setEntity(entity);

			HttpResponse resp = null;
			try {
				resp = HttpManager.getInstance().execute(post);
				int code = resp.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_CREATED) {
					// successful
					com.ibm.lotus.connections.mobile.wikis.model.Attachment attachment1 = new com.ibm.lotus.connections.mobile.wikis.model.Attachment();

					// parse and extract the link URI
					XmlRawCapture.parse(attachment1, resp.getEntity()
							.getContent());
					// The link value is what gets written into the article text, while the edit
					// value is stored as the attachment's server URI.
					String mediaUrl = attachment1.getLink();
					if (!TextUtils.isEmpty(mediaUrl)) {
						attachment.setServerUri(attachment1.getEdit());
					} else {
						throw new IOException("Missing media url");
					}

					// replace local attachment URIs with the server media URI
					StringBuilder buffer = new StringBuilder(article);
					// Every occurrence is replaced. The search resumes after the inserted URL so
					// text inside it is never matched again. For example, with pos 10, a local URI
					// of length 20 and a media URL of length 40, the next search starts at 50.
					do {
						buffer.delete(pos, pos + uriStr.length());
						buffer.insert(pos, mediaUrl);
						pos = buffer.indexOf(uriStr, pos + mediaUrl.length());
					} while (pos != -1);
					wikiPage.getContent().setText(buffer.toString());

					uploaded = true;
				} else {
					throw new HttpResponseException(code, resp.getStatusLine().getReasonPhrase());
				}
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			} finally {
				// The response and the request entity are released on success and failure alike.
				MobileFileUtils.consumeResponse(resp);
				MobileFileUtils.consumeEntity(entity);
			}
		}
		return uploaded;
	}

	/**
	 * Load a wiki page from the server.
	 * 
	 * @param wikiUri
	 *            - the wiki page URI
	 * @return - the page or null on failure
	 */
	static WikiPage loadPage(Uri wikiUri) {
		String pageUrl = ServerConfig.getCurrentInstance().buildServiceUrl(
				WikisServiceHandler.getFeedPath(wikiUri),"wikis");
		WikiPage wikiPage = null;
		try {
			// An I/O failure is logged and turns into a null return.
			wikiPage = AtomClient.getInstance().get(pageUrl, new WikiPage());
		} catch (IOException e) {
			AppLogger.logFineThrowable(e);
		}
		return wikiPage;
	}
}
