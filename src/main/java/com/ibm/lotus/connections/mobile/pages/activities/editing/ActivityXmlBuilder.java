/*
 * Builds Atom entry XML strings for the activities service by plain string concatenation, with one
 * static method per kind of request: activities, activity entries, members and resource follows.
 * Text from the models is escaped with TextUtils.htmlEncode, which replaces &, <, >, quotes and
 * apostrophes, before it goes into element text or attribute values. activityToXml and entryToXml
 * also read ServerConfig's current instance, for the LotusLive check and for the parent node URL,
 * so a server configuration must be in place.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.activities.model.ActivityMember;
import com.ibm.lotus.connections.mobile.activities.model.AssignedPerson;
import com.ibm.lotus.connections.mobile.activities.model.Attachment;
import com.ibm.lotus.connections.mobile.activities.model.BookmarkAttachment;
import com.ibm.lotus.connections.mobile.pages.activities.ActivityViews;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.support.EntryUtils;

import java.util.List;

public class ActivityXmlBuilder {

    /**
     * Emits, in order, the type category, title, optional content, one category per tag, the due
     * date and the priority category. The completed and LotusLive internal/external flags follow
     * when they apply.
     */
    public static String activityToXml(Activity value, String tags, boolean complete) {
        StringBuilder sb = new StringBuilder();
        sb.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">");
        // A non-empty community UID marks the entry as a community activity; a null or empty one
        // gives a plain activity.
        if (!TextUtils.isEmpty(value.getCommunityUid()))
            sb.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"community_activity\" label=\"Community Activity\" />");
        else
            sb.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"activity\" label=\"Activity\" />");
        sb.append("<title type=\"text\">");
        // getTitle must not return null. For example, R&D <x> is written as R&amp;D &lt;x&gt;.
        sb.append(TextUtils.htmlEncode(value.getTitle().getText()));
        sb.append("</title>");
        if (value.getContent() != null) {
            sb.append("<content type=\"text\">");
            sb.append(TextUtils.htmlEncode(value.getContent().getText()));
            sb.append("</content>");
        }

        // add optional tags
        if (tags != null && tags.length() > 0) {
            // At this point we have a list of tags we want to add to the request
            // We should add <category term="mytag"/> for each.
            String[] tagArray = EntryUtils.splitTags(tags);
            // Each tag from splitTags becomes its own escaped category term. For example, tags a
            // and b give <category term="a"/><category term="b"/>.
            for (String currentTag : tagArray) {
                sb.append("<category term=\"");
                sb.append(TextUtils.htmlEncode(currentTag));
                sb.append("\"/>");
            }

        }

        // The due-date element is always written; with no due date it stays empty as
        // <snx:duedate></snx:duedate>.
        sb.append("<snx:duedate>");
        if (value.getDueDate() != null) {
            sb.append(TextUtils.htmlEncode(value.getDueDate()));
        }
        sb.append("</snx:duedate>");

        String priority = value.getPriority();
        // A null or empty priority falls back to "1"; a priority of 3 gives term="3".
        if (TextUtils.isEmpty(priority))
            priority = Integer.valueOf(1).toString();

        sb.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/priority\" term=\"");
        sb.append(priority);
        sb.append("\" />");

        if (complete) {
            sb.append(" <category scheme=\"http://www.ibm.com/xmlns/prod/sn/flags\" term=\"completed\" label=\"Completed\"/>");
        }

        // The internal/external flag is added only on LotusLive; elsewhere neither category
        // appears.
        if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
            if (ActivityViews.isExternal(value))
                sb.append(" <category scheme=\"http://www.ibm.com/xmlns/prod/sn/flags\" term=\"external\" label=\"External\"/>");
            else
                sb.append(" <category scheme=\"http://www.ibm.com/xmlns/prod/sn/flags\" term=\"internal\" label=\"Internal\"/>");
        }

        sb.append("</entry>");
        return sb.toString();
    }

    /**
     * Produces the same XML without the completed flag.
     */
    public static String activityToXml(Activity value, String tags) {
        return activityToXml(value, tags, false);
    }

    /**
     * Unlike activityToXml, the type category term comes from the entry's own type. The entry also
     * carries a thread parent link, a privacy flag, assignees, bookmarks and attachments.
     */
    public static String entryToXml(ActivityEntry value, String tags) {
        StringBuilder sb = new StringBuilder();

        sb.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\" xmlns:thr=\"http://purl.org/syndication/thread/1.0\">");
        sb.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"");
        sb.append(TextUtils.htmlEncode(value.getType()));
        sb.append("\" />");
        sb.append("<title type=\"text\">");
        sb.append(TextUtils.htmlEncode(value.getTitle().getText()));
        sb.append("</title>");
        if (value.getContent() != null) {

            // Content is always declared as HTML whatever its source type, so the text is escaped
            // for both XML and HTML below.
            sb.append("<content type=\"html\">");
            // We need to encode the content.

            String type = value.getContent().getType();
            String content = value.getContent().getText();
            // Newlines become <br/> in the html content
            if (!TextUtils.isEmpty(content))
                content = content.replaceAll("\\n", "<br/>");

            // HTML content is escaped once, after newlines have become <br/>, so the server gets
            // the markup as written after XML parsing. For example, a, a newline, then <b>x</b>
            // becomes a&lt;br/&gt;&lt;b&gt;x&lt;/b&gt;. The plain-text branch rereads the raw
            // text, escapes it, inserts <br/>, then escapes again, so only the breaks end up
            // single-escaped. For example, a<b, a newline, then c becomes a&amp;lt;b&lt;br/&gt;c.
            if (type != null && type.equals("html")) {
                sb.append(TextUtils.htmlEncode(content));
            } else {
                // Plain text is encoded twice. For example "<" becomes "&amp;lt;", XML parsing
                // turns that into "&lt;", and the HTML shows a literal "<".
                sb.append(TextUtils.htmlEncode(TextUtils.htmlEncode(value.getContent().getText()).replaceAll("\\n", "<br/>")));
            }

            sb.append("</content>");
        }

        // add optional tags
        if (tags != null && tags.length() > 0) {
            // At this point we have a list of tags we want to add to the request
            // We should add <category term="mytag"/> for each.
            String[] tagArray = EntryUtils.splitTags(tags);
            for (String currentTag : tagArray) {
                sb.append("<category term=\"");
                sb.append(TextUtils.htmlEncode(currentTag));
                sb.append("\"/>");
            }

        }

        sb.append("<snx:duedate>");
        if (value.getDueDate() != null) {
            sb.append(TextUtils.htmlEncode(value.getDueDate()));
        }
        sb.append("</snx:duedate>");

        // The parent is the entry being replied to when one is set, otherwise the activity itself.
        // The same id fills the urn ref and the node URL in href.
        String parentNodeDataId = value.getIn_reply_to() != null ? value.getIn_reply_to() : value.getActivity();
        sb.append("<thr:in-reply-to ref=\"urn:lsid:ibm.com:oa:");
        sb.append(TextUtils.htmlEncode(parentNodeDataId));
        sb.append("\" type=\"application/atom+xml\" href=\"");
        // The node URL is escaped again for the attribute, after Uri.Builder has already encoded
        // the id inside it.
        sb.append(TextUtils.htmlEncode(activityNodeUrl(parentNodeDataId)));
        sb.append("\" />");

        if (value.getIsPrivate() != null)
            sb.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/flags\" term=\"private\"/>");

        List<AssignedPerson> people = value.getAssignedTo();
        if (people != null && people.isEmpty() == false) {
            // Each assignee becomes one snx:assignedto element holding the escaped user id; a null
            // or empty list writes none.
            for (AssignedPerson p : people) {
                sb.append("<snx:assignedto userid=\"");
                sb.append(TextUtils.htmlEncode(p.getUserId()));
                sb.append("\"/>");
            }
        }

        List<BookmarkAttachment> bookmarks = value.getBookmarks();

        if (bookmarks != null && bookmarks.size() > 0) {
            // add bookmarks to the request
            for (BookmarkAttachment ba : bookmarks) {
                // The fid and position are appended without encoding, so their values
                // must already be valid inside XML attributes.
                sb.append("<snx:field name=\"Bookmark\" fid=\"");
                sb.append(ba.getFid());
                sb.append("\" position=\"");
                sb.append(ba.getPosition());
                sb.append("\" type=\"");
                sb.append(ba.getType());
                sb.append("\"><link href=\"");
                // String.valueOf writes a null link or title as the text null instead of throwing.
                sb.append(TextUtils.htmlEncode(String.valueOf(ba.getLink())));
                sb.append("\" title=\"");
                sb.append(TextUtils.htmlEncode(String.valueOf(ba.getTitle())));
                sb.append("\" /></snx:field>");
            }
        }

        List<Attachment> attachs = value.getAttachments();
        if (attachs != null && attachs.size() > 0) {

            // Attachments follow the bookmarks, each as an enclosure link. As with bookmarks, fid
            // and position are not escaped. A null type, link type or link is written as the text
            // null.
            for (Attachment att : attachs) {
                sb.append("<snx:field name=\"Attachment\" fid=\"");
                sb.append(att.getFid());
                sb.append("\" position=\"");
                sb.append(att.getPosition());
                sb.append("\" type=\"");
                sb.append(TextUtils.htmlEncode(String.valueOf(att.getType())));
                sb.append("\"><link rel=\"enclosure\" type=\"");
                sb.append(TextUtils.htmlEncode(String.valueOf(att.getLinkType())));
                sb.append("\" href=\"");
                sb.append(TextUtils.htmlEncode(String.valueOf(att.getLink())));
                sb.append("\" /></snx:field>");
            }

        }

        sb.append("</entry>");

        return sb.toString();
    }

    /**
     * Builds the activity node service URL for a parent id; Uri.Builder percent-encodes the id as
     * the activityNodeUuid query value.
     */
    private static String activityNodeUrl(String parentNodeDataId) {
        Uri u = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/service/atom2/activitynode",
                "activities"));
        return u.buildUpon()
                .appendQueryParameter("activityNodeUuid", parentNodeDataId)
                .build().toString();
    }

    /**
     * Both member editors build their getPath value from this method. Only the segment that
     * extractLastSegment returns from the member id is used as the user id, and the member's type
     * becomes the category term. Role, id and type are all escaped.
     */
    public static String memberToXml(ActivityMember value) {
        final String role = TextUtils.htmlEncode(value.getRole());
        final String id = TextUtils.htmlEncode(ProfileHelper.extractLastSegment(value.getId()));
        final String target = TextUtils.htmlEncode(value.getType());

        return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\"><snx:role component=\"http://www.ibm.com/xmlns/prod/sn/activities\">" + role
                + "</snx:role><category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"" + target
                + "\" /><contributor><snx:userid>" + id
                + "</snx:userid></contributor></entry>";
    }

    /**
     * Builds a follow request for one activity, and only the escaped resource id varies. Unlike
     * the other builders, this entry element declares no Atom namespace.
     */
    public static String resourceFollowToXml(String resourceId) {
        resourceId = TextUtils.htmlEncode(resourceId);

        return "<entry><category scheme=\"http://www.ibm.com/xmlns/prod/sn/source\" term=\"activities\"/><category scheme=\"http://www.ibm.com/xmlns/prod/sn/resource-type\" term=\"activity\"/><category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"resource-follow\"/><category scheme=\"http://www.ibm.com/xmlns/prod/sn/resource-id\" term=\"" + resourceId + "\"/></entry>";
    }
}
