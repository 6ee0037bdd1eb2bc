package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.blogs.model.BlogAttachment;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.blogs.model.Comment;
import com.ibm.lotus.connections.mobile.editing.model.Attachment;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.XmlRawCapture;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;

/**
 * Shared methods for building Blog and Blog Post XML content.
 */
public class BlogXmlBuilder {
	
	/**
	 * For a given Blog object, construct and return an XML string
	 * suitable for uploading to a Blogs server.
	 * 
	 * @param source - Model to be submitted to server.
	 * @param categories - Comma-delimited set of categories (tags).
	 * @return XML string representing supplied data.
	 */
	public static String buildBlogXml(Blog source, String categories) {
		// The title text and handle are encoded with no null check, so the model must carry both.
		// A null summary still yields an empty summary element.
		StringBuilder xml = new StringBuilder();
		
		xml.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" "); //$NON-NLS-1$
		xml.append("xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\" "); //$NON-NLS-1$
		xml.append("xmlns:thr=\"http://purl.org/syndication/thread/1.0\" "); //$NON-NLS-1$
		xml.append("xmlns:app=\"http://www.w3.org/2007/app\">"); //$NON-NLS-1$
		
		xml.append("<title type=\"text\">"); //$NON-NLS-1$
		xml.append(TextUtils.htmlEncode(source.getTitle().getText()));
		xml.append("</title>"); //$NON-NLS-1$
		
		// allow a blog to be posted without a summary
		String summary = source.getSummary() == null ? "" : source.getSummary(); //$NON-NLS-1$
		xml.append("<summary type=\"text\">"); //$NON-NLS-1$
		xml.append(TextUtils.htmlEncode(summary));
		xml.append("</summary>"); //$NON-NLS-1$
		
		xml.append("<snx:handle xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"); //$NON-NLS-1$
		xml.append(TextUtils.htmlEncode(source.getHandle()));
		xml.append("</snx:handle>"); //$NON-NLS-1$
		
		// A null or empty category string adds no category elements. Otherwise the comma-delimited
		// list is expanded by CategoryUtils.
		if (categories != null && categories.length() > 0) {
			xml.append(CategoryUtils.categoriesToXml(categories));
		}

		xml.append("</entry>"); //$NON-NLS-1$
		
		// Logs the whole payload at fine level, user-entered text included.
		AppLogger.logFine("Creating blog: " + xml.toString()); //$NON-NLS-1$
		
		return xml.toString();
	}
	
	/**
	 * For a given BlogPost object, construct and return an XML string
	 * suitable for uploading to a Blogs server.
	 * 
	 * @param source - Model to be submitted to server.
	 * @param categories - Comma-delimited set of categories (tags).
	 * @return XML string representing supplied data.
	 */
	public static String buildBlogPostXml(BlogPost source, String categories) {
		StringBuilder xml = new StringBuilder();
		
		// Only the Atom namespace is bound on the root. The draft block below binds its own app
		// prefix inline, so it stays well-formed.
		xml.append("<entry xmlns=\"http://www.w3.org/2005/Atom\">"); //$NON-NLS-1$
		
		xml.append("<title type=\"text\">"); //$NON-NLS-1$
		xml.append(TextUtils.htmlEncode(source.getTitle().getText()));
		xml.append("</title>"); //$NON-NLS-1$
		
		// A null content object becomes an empty string. The same text then fills both content and
		// summary.
		String postContent = source.getContent() == null ? "" : source.getContent().getText();
		
		xml.append("<content type=\"html\">"); //$NON-NLS-1$
		// Declared as type html, so any markup travels as escaped text and decodes once back to
		// the original HTML.
		xml.append(TextUtils.htmlEncode(postContent));
		xml.append("</content>"); //$NON-NLS-1$
		
		xml.append("<summary type=\"text\">"); // $NON-NLS-1$
		xml.append(TextUtils.htmlEncode(postContent));
		xml.append("</summary>"); // $NON-NLS-1$
		
		// A null draft flag counts as false. The app:control block is written only for drafts.
		if (EntryUtils.orDefault(source.getIsDraftAsBoolean(), false)) {
			xml.append("<app:control xmlns:app='http://www.w3.org/2007/app'>"); //$NON-NLS-1$
			xml.append("<app:draft>yes</app:draft>"); //$NON-NLS-1$
			xml.append("</app:control>"); //$NON-NLS-1$
		}
		
		if (categories != null && categories.length() > 0) {
			xml.append(CategoryUtils.categoriesToXml(categories));
		}

		xml.append("</entry>"); //$NON-NLS-1$
		
		AppLogger.logFine("Creating blog entry: " + xml.toString()); //$NON-NLS-1$
		
		return xml.toString();
	}
	
	/**
	 * Helper method for building simple comment XML payloads.
	 */
	public static String buildCommentXml(Comment source) {
		// The reply reference is the fixed prefix plus the post id. For example, id 42 gives ref
		// urn:lsid:ibm.com:blogs:entry-42. The comment content must be non-null.
		StringBuilder xml = new StringBuilder();

		xml.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" "); //$NON-NLS-1$
	    xml.append("xmlns:thr=\"http://purl.org/syndication/thread/1.0\">"); //$NON-NLS-1$

	    // The purpose of this entry is to create a new reply; reply to this entry
	    xml.append("<thr:in-reply-to ref=\"urn:lsid:ibm.com:blogs:entry-"); //$NON-NLS-1$
	    xml.append(source.getPostId());
	    xml.append("\"/>"); //$NON-NLS-1$

	    // The entry content
	    xml.append("<content type='html'>"); //$NON-NLS-1$
	    xml.append(TextUtils.htmlEncode(source.getContent().getText()));
	    xml.append("</content>"); //$NON-NLS-1$

	    xml.append("</entry>"); //$NON-NLS-1$

	    return xml.toString();
	}
	
	/**
	 * Helper method for uploading an attachment for a blog post.
	 * 
	 * @param context - Context to be used when accessing the content provider.
	 * @param attachment - The attachment to be sent to the server.
	 * @param entry - The blog post to which the attachment should be added.
	 */
	public static boolean uploadAttachment(Context context, Attachment attachment, BlogPost entry) throws IOException {
		// Returns false with no network call when the attachment URI does not appear in the post
		// text. The post content must be non-null.
		String contentText = entry.getContent().getText();
		String contentUri = attachment.getUri();

		// is contentUri contained within contentText?
		int position = contentText.indexOf(contentUri);
		if (position == -1) {
			// no matches found
			return false;
		}
		
		// set up request to upload media to server using a different endpoint
		String path = "/" + entry.getBlogHandle() + "/api/media"; //$NON-NLS-1$ //$NON-NLS-2$
		
		ServerConfig config = ServerConfig.getCurrentInstance();
		String url = config.buildServiceUrl(path, "blogs"); //$NON-NLS-1$
		
		Uri uri = Uri.parse(contentUri);
		String mimeType = MobileFileUtils.getMimeType(context, uri);
		long length = MobileFileUtils.getUriSize(context, uri);
		InputStream stream = MobileFileUtils.openUriStream(context, uri);
		
		// The declared length comes from the URI size lookup and is sent as the entity length.
		InputStreamEntity content = new InputStreamEntity(stream, length);
		content.setContentType(mimeType);
		
		HttpPost post = new HttpPost(url);
		post.setEntity(content);
		HttpResponse resp = null;
		
		try {
			// perform the request
			resp = HttpManager.getInstance().execute(post);
			int status = resp.getStatusLine().getStatusCode();
			// Only 201 Created counts as success. Any other status raises HttpResponseException,
			// which is an IOException.
			if (status != HttpStatus.SC_CREATED) {
				throw new HttpResponseException(status, resp.getStatusLine()
						.getReasonPhrase());
			}
			
			// parse the response for the returned media URL
			BlogAttachment output = new BlogAttachment();
			XmlRawCapture.parse(output, resp.getEntity().getContent());

			// extract the url and build the new Uri
			String mediaUri = output.getIdAsString();
			// The parsed id is used as the media URL. An empty id fails here, before the server
			// URI is set or the text is changed.
			if (TextUtils.isEmpty(mediaUri)) {
				throw new IOException("Missing media url"); //$NON-NLS-1$
			}

			// hook up the server edit uri so we'll be able to delete the
			// attachment later if necessary
			attachment.setServerUri(output.getEditLink());

			// replace any occurrences of the local uri with the new media uri
			StringBuilder builder = new StringBuilder(contentText);
			// The first match was found before the upload. Each later search starts after the
			// inserted media URL, so it is never rescanned. For example, "a L b L" with L replaced
			// by M becomes "a M b M" in two passes.
			do {
				builder.delete(position, position + contentUri.length());
				builder.insert(position, mediaUri);
				position = builder.indexOf(contentUri,
						position + mediaUri.length());
			} while (position != -1);

			// every match is replaced, reset the text
			entry.getContent().setText(builder.toString());
		} catch (IOException e) {
			// IOExceptions pass through unchanged. Anything else is wrapped, so callers only ever
			// see IOException.
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {		
			// try to close the response cleanly
			MobileFileUtils.consumeResponse(resp);
			
			// try to close the content stream
			MobileFileUtils.consumeEntity(content);
		}
		
		// report success if we reach this point
		return true;
	}
}
