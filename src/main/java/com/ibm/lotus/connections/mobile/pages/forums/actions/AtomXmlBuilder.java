/*
 * Builds the Atom XML entry bodies that the forum edit transactions send for topics, forums and
 * replies. Each builder appends fixed type and flag categories, an HTML-escaped content element
 * and optional parts to one StringBuilder. The optional parts are category XML from the extra
 * string, a thread reference, and attachment fields from buildAttachments. Topic and reply entries
 * declare the snx namespace that the attachment fields rely on; forum entries don't, and they
 * never carry attachments.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.forums.model.Attachment;
import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.forums.model.Reply;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;

import java.util.List;

public class AtomXmlBuilder {

	/**
	 * getTitle() is dereferenced without a check, so the topic must have a title object. The
	 * result is a single string with no XML declaration.
	 */
	public static String buildTopicEntry(Topic topic, String extra) {
		StringBuilder sb = new StringBuilder();
		sb.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">");
		sb.append("<title>").append(TextUtils.htmlEncode(topic.getTitle().getText())).append("</title>");
		sb.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"forum-topic\"/>");
		
		// Any non-empty value sets the flag, whatever its text: a getAnswered() of "no" still adds
		// the answered category.
		boolean isQuestion = !TextUtils.isEmpty(topic.getQuestion());
		boolean isAnswered = !TextUtils.isEmpty(topic.getAnswered());
		
		if (isQuestion) {
			sb.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/flags\" term=\"question\"/>");
		}
		if (isAnswered) {
			sb.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/flags\" term=\"answered\"/>");
		}
		
		sb.append("<content type=\"html\">");
		// Missing content still yields a non-empty paragraph, so the server always receives a
		// content element with markup in it.
		if (topic.getContent() == null || topic.getContent().getText() == null) {
			sb.append(TextUtils.htmlEncode("<p> </p>"));
		} else {
			String html;
			// Worked example: the text "a\nb" becomes "a<br/>b". It doesn't start with a paragraph
			// tag, so it is wrapped as "<p>a<br/>b</p>" and then escaped to
			// "&lt;p&gt;a&lt;br/&gt;b&lt;/p&gt;".
			html = topic.getContent().getText().replaceAll("\n", "<br/>");
			// wrap plain text in a paragraph unless it already starts with one
			if (!html.startsWith("<p>") && !html.startsWith("<p ")) {
				html = "<p>" + html + "</p>";
			}
			
			// The markup is escaped once here because an Atom content element of type html carries
			// its HTML as escaped text, not as child elements.
			sb.append(TextUtils.htmlEncode(html));
		}
		sb.append("</content>");
		
		// extra is passed through CategoryUtils.categoriesToXml, and the categories it produces
		// follow the content element; null or empty adds nothing.
		if (!TextUtils.isEmpty(extra)) {
			sb.append(CategoryUtils.categoriesToXml(extra));
		}

		// A null list adds nothing, and an empty list adds an empty string.
		if (topic.getAttachments() != null) {
			sb.append(buildAttachments(topic.getAttachments()));
		}
		
		sb.append("</entry>");
		
		return sb.toString();
	}
	
	/**
	 * Forum entries declare only the Atom namespace, carry no flags and never include attachments.
	 * Null content becomes an empty content element rather than an empty paragraph.
	 */
	public static String buildForumEntry(Forum forum, String extra) {
		StringBuilder sb = new StringBuilder();
		sb.append("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
		sb.append("<title>").append(TextUtils.htmlEncode(forum.getTitle().getText())).append("</title>");
		sb.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"forum-forum\"/>");
		
		sb.append("<content type=\"html\">");
		sb.append(TextUtils.htmlEncode(forum.getContent() == null || forum.getContent().getText() == null ? "" : forum.getContent().getText()));
		sb.append("</content>");
		
		if (!TextUtils.isEmpty(extra)) {
			sb.append(CategoryUtils.categoriesToXml(extra));
		}
		
		sb.append("</entry>");
		
		return sb.toString();
	}
	
	/**
	 * Always keeps the thread reference; callers that must drop it use buildReplyEntryWithOptions
	 * directly.
	 */
	public static String buildReplyEntry(Reply reply, boolean isAnswer) {
		return buildReplyEntryWithOptions(reply, isAnswer, false);
	}
	
	/**
	 * isAnswer adds the answer flag category. omitInReplyTo drops the thr:in-reply-to element,
	 * which ReplyEdit does when it updates an existing reply. The content handling matches
	 * buildTopicEntry's paragraph wrapping and escaping.
	 */
	public static String buildReplyEntryWithOptions(Reply reply, boolean isAnswer, boolean omitInReplyTo) {
		StringBuilder sb = new StringBuilder();
		sb.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">");
		sb.append("<title>").append(TextUtils.htmlEncode(reply.getTitle().getText())).append("</title>");
		sb.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"forum-reply\"/>");
		
		if (isAnswer)
			sb.append("<category term=\"answer\" scheme=\"http://www.ibm.com/xmlns/prod/sn/flags\"></category>");
		
		sb.append("<content type=\"html\">");
		if (reply.getContent() == null || reply.getContent().getText() == null) {
			sb.append(TextUtils.htmlEncode("<p> </p>"));
		} else {
			String html;
			html = reply.getContent().getText().replaceAll("\n", "<br/>");
			// wrap plain text in a paragraph unless it already starts with one
			if (!html.startsWith("<p>") && !html.startsWith("<p ")) {
				html = "<p>" + html + "</p>";
			}
			
			sb.append(TextUtils.htmlEncode(html));
		}
		sb.append("</content>");
		
		// The reference is the fixed urn prefix followed by the reply's getIn_reply_to() value,
		// appended as it is.
		if (!omitInReplyTo) {
			sb.append("<thr:in-reply-to xmlns:thr=\"http://purl.org/syndication/thread/1.0\" ref=\"urn:lsid:ibm.com:forum:");
			sb.append(reply.getIn_reply_to());
			sb.append("\"/>");
		}
		
		if (reply.getAttachments() != null) {
			sb.append(buildAttachments(reply.getAttachments()));
		}
		
		sb.append("</entry>");
		
		return sb.toString();
	}
	
	/**
	 * Emits one snx:field per attachment, in list order. The name and the link are HTML-encoded;
	 * the id, file type and length are appended as they are. Every attachment's getFile() must be
	 * non-null.
	 */
	private static String buildAttachments(List<Attachment> attachments) {
		StringBuilder sb = new StringBuilder();
		for (Attachment attachment : attachments) {
			sb.append("<snx:field name=\"").append(TextUtils.htmlEncode(attachment.getName())).append("\" fid=\"");
			sb.append(attachment.getId()).append("\" type=\"file\">");
			sb.append("<link type=\"").append(attachment.getFile().getType()).append("\" ");
			sb.append("href=\"").append(TextUtils.htmlEncode(String.valueOf(attachment.getFile().getLink()))).append("\" ");
			sb.append("length=\"").append(attachment.getFile().getLength()).append("\" />");
			sb.append("</snx:field>");
		}
		
		return sb.toString();
	}
}
