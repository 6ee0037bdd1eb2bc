/*
 * Wraps an activity stream entry with its object, target and embedded-experience data, and turns
 * it into display text and a launch action. Entries arrive in two ways: by XML binding through
 * setObject, setTarget and setVerb, or from a database cursor whose columns hold the entry, then
 * the object, then the target. A cached subject points at the target for rollups and comments and
 * at the object otherwise, and most display helpers read through it. getSubjectTitle builds an
 * action key and looks it up in a static table of string resources. It fills the chosen message
 * with HTML links for actor, author, target and object, or falls back to the entry's own title
 * text. showEmbeddedExperience picks an intent from the subject URL, the parsed embed, or a plain
 * URL, and shows a toast when none applies.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEE;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEntry;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamObject;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.model.LinkedText;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.JsonModelSerializer;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;

/**
 * Entry model extended with object, target and subject references, a lazily parsed
 * embedded-experience block, and the text-building and launch logic built on them.
 */
@XmlNamespaces(namespaces = {@XmlNamespace(uri = "")})
public class ActivityStreamEntryWrapper extends ActivityStreamEntry {

    // Generator ids: each one is the third part of a five-part action key and the second part of a
    // two-part key in ACTION_MESSAGES.
    public static final String ACTIVITIES = "activities";
    public static final String BLOGS = "blogs";
    public static final String WIKIS = "wikis";
    public static final String FORUMS = "forums";
    public static final String FILES = "files";
    public static final String BOOKMARKS = "bookmarks";
    public static final String COMMUNITIES = "communities";
    public static final String PROFILES = "profiles";

    // Object types: each one is compared with getObjectType() on the object, target or subject,
    // and used as the second part of a five-part action key or the first part of a two-part key.
    public static final String EVENT = "event";
    public static final String QUESTION = "question";
    public static final String BLOG = "blog";
    public static final String FILE = "file";
    public static final String ARTICLE = "article";
    public static final String TASK = "task";
    public static final String FORUM = "forum";
    public static final String COMMUNITY = "community";
    public static final String BOOKMARK = "bookmark";
    public static final String TASK_LIST = "task-list";
    public static final String TRACKBACK = "trackback";
    public static final String WIKI = "wiki";
    public static final String TODO = "todo";
    public static final String NOTE = "note";
    public static final String PERSON = "person";

    // Verbs: each one is compared with getVerb() and used as the first part of a five-part action
    // key.
    public static final String POST = "post";
    public static final String LIKE = "like";
    public static final String BUMP = "bump";
    public static final String COMPLETE = "complete";
    public static final String UNCOMPLETE = "uncomplete";
    public static final String UPDATE = "update";
    public static final String DELETE = "delete";
    public static final String REMOVE = "remove";
    public static final String SHARE = "share";
    public static final String ADD = "add";
    public static final String FOLLOW = "follow";
    public static final String INVITE = "invite";
    public static final String MAKE_FRIEND = "make-friend";
    public static final String MENTION = "mention";
    public static final String COMMENT = "comment";
    public static final String ACTOR = "Actor";
    public static final String CAREERSMART = "careersmart";
    public static final String EXPERTISEASSESSMENT="ea-expertise assessment";


    // Object and target are filled by the XML setters or read from a cursor; subject is not a
    // separate object but a reference to one of these two, chosen by the rollup and comment
    // checks.
    public ActivityStreamObject object;
    public ActivityStreamObject target;
    public ActivityStreamObject subject;
    // Parsed form of the embed JSON string, cached by getEE; stays null when the embed is empty or
    // fails to parse.
    public ActivityStreamEE ee;

    public ActivityStreamEntryWrapper() {}

    // Columns are consumed in a fixed order: the entry's own fields, then a full block of object
    // fields, then the target fields, so the query that produced the cursor must lay them out the
    // same way.
    public ActivityStreamEntryWrapper(Cursor cursor) {
        // read returns a column index; adding one moves past it to where the object's columns
        // begin.
        int index = read(cursor, null, 0) + 1;
        if (getObjectId() != null) {
            object = new ActivityStreamObject();
            index = object.read(cursor, null, index) + 1;
        } else {
            // When there is no object id, no object is built, but its columns are still present,
            // so the index skips the object's field count plus one. If that count were 10, the
            // index would advance by 11 and land on the target's first column.
            index = index + (StorableModelObject.getFieldCount(ActivityStreamObject.FIELDS) + 1);
        }
        if (getTargetId() != null) {
            target = new ActivityStreamObject();
            // The target's return index is not kept because no columns are read after it.
            target.read(cursor, null, index);
        }
        // Rollups and comments use the target as their subject. A plain post uses its object.
        subject = (isRollup() || isComment()) ? target : object;
    }

    // Resolves the subject lazily when it is still null. setTarget and setObject do not refresh
    // it, so once set it reflects the object and target as they were at construction, at the last
    // setVerb, at the last write, or at the first call here.
    public ActivityStreamObject getSubject() {
        if (subject == null) {
            subject = (isRollup() || isComment()) ? target : object;
        }
        return subject;
    }

    // Uses the subject's author name and falls back to the actor's display name, which
    // getActorName marks when the actor is inactive. It is null only when both are null.
    public String getSubjectAuthor(Context context) {
        String name = getSubject() != null ? getSubject().getAuthorName() : null;
        return name != null ? name : getActorName(context);
    }

    // Same fallback as getSubjectAuthor, but for ids: the subject's author id, else the actor id.
    public String getSubjectAuthorId() {
        String id = getSubject() != null ? getSubject().getAuthorId() : null;
        return id != null ? id : getActorId();
    }

    // Each call returns a new ActivityStreamObjectWrapper. That is the type linkifyHashTags checks
    // for before it does anything.
    public ModelObject createTarget() {
        return new ActivityStreamObjectWrapper();
    }

    @Override
    public void setVerb(String s) {
        super.setVerb(s);
        // Only the rollup check is applied here, not the comment check, so a comment entry gets
        // its object as subject at this point. getSubject keeps that value because it only
        // recomputes when subject is null.
        subject = isRollup() ? target : object;
    }

    // Bound from the "target" element. Setting it does not update the cached subject.
    @XmlBind(paths={"target"})
    public void setTarget(ActivityStreamObject t) {
        target = t;
    }

    public ActivityStreamObject getTarget() {
        return target;
    }

    // Like createTarget, it hands back a new ActivityStreamObjectWrapper each time, so bound
    // objects can take part in hash-tag linking.
    public ModelObject createObject() {
        return new ActivityStreamObjectWrapper();
    }

    // Bound from the "object" element. Setting it does not update the cached subject.
    @XmlBind(paths={"object"})
    public void setObject(ActivityStreamObject o) {
        object = o;
    }

    public ActivityStreamObject getObject() {
        return object;
    }

    // Parses the embed JSON once and caches the result. A failed parse leaves ee null, so every
    // later call tries the parse again.
    public ActivityStreamEE getEE() {
        if (ee != null) {
            return ee;
        }

        String s = getEmbed();
        // An empty or null embed string means no embedded experience, and nothing is cached.
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        try {
            ee = new ActivityStreamEE();
            JsonModelSerializer.readInto(ee, new StringReader(s));
        } catch (Exception e) {
            // Any exception from the JSON reader is swallowed, and the half-filled model is
            // dropped so callers never see a partial ee.
            ee = null;
        }

        return ee;
    }

    // getEE is called for its side effect of filling the ee field, which the return expression
    // then reads directly.
    public boolean isDefaultEE() {
        getEE();
        // Matches by gadget path suffix only, so any host serving that path counts as the default
        // gadget.
        return ee != null && ee.getGadget() != null && ee.getGadget().endsWith("/com.ibm.social.ee/ConnectionsEE.xml");
    }

    // True when the parsed embed names either a gadget or a URL. showEmbeddedExperience relies on
    // this to guarantee ee is non-null before it reads the event type.
    public boolean hasEE() {
        getEE();
        return ee != null && (ee.getGadget() != null || ee.getUrl() != null);
    }

    // Builds a plain ActivityStreamEntry carrying only id, object id, target id, actor id, rollup
    // id and publish date. Object, target, subject and ee are not copied.
    public ActivityStreamEntry createEntry() {
        ActivityStreamEntry entry = new ActivityStreamEntry();
        entry.setIdAsString(getIdAsString());
        entry.setObjectId(getObjectId());
        entry.setTargetId(getTargetId());
        entry.setActorId(getActorId());
        entry.setRollupId(getRollupId());
        entry.setPublishedAsDate(getPublishedAsDate());
        return entry;
    }

    // A rollup is detected when the rollup id and the target id are both present and equal. Two
    // null ids give false.
    public boolean isRollup() {
        String authorId = getRollupId();
        String targetId = getTargetId();
        return authorId != null && targetId != null && authorId.equals(targetId);
    }

    // Hash tags are linked before the parent's write runs, and that call also resets subject using
    // the rollup check alone.
    @Override
    public void write(String tableName, ContentValues contentValues) {
        linkifyHashTags();
        super.write(tableName, contentValues);
    }

    private void linkifyHashTags() {
        // Uses only the rollup rule, like setVerb, so for comment entries the object, not the
        // target, gets its hash tags linked.
        subject = isRollup() ? target : object;
        // Subjects of any other ActivityStreamObject type are left untouched.
        if (subject instanceof ActivityStreamObjectWrapper) {
            ((ActivityStreamObjectWrapper) subject).linkifyHashTags(getTitle());
        }
    }

    // True when either the target or the object has object type "comment". Null object and target
    // give false.
    public boolean isComment() {
        return (getTarget() != null && COMMENT.equals(getTarget().getObjectType()))
                || (getObject() != null && COMMENT.equals(getObject().getObjectType()));
    }

    public boolean isLike() {
        return LIKE.equals(getVerb());
    }

    // Reads through getSubject, so the answer follows whichever of object or target is the cached
    // subject.
    public boolean isNote() {
        return getSubject() != null && NOTE.equals(getSubject().getObjectType());
    }

    public boolean isFile() {
        return getSubject() != null && FILE.equals(getSubject().getObjectType());
    }

    // Delegates to TransactionStateBits with argument 3 on the stored transaction state; the shown
    // code gives no further meaning to that argument.
    public boolean isPostPending() {
        return TransactionStateBits.hasState(getTransactionStateAsLong(), 3);
    }

    // A sub-community post needs a community object, a community target and the communities
    // generator all at once. Any missing object or target gives false.
    private boolean isSubCommunity() {
        return getObject() != null && getTarget() != null
                && COMMUNITY.equals(getObject().getObjectType())
                && COMMUNITIES.equals(getGeneratorId())
                && COMMUNITY.equals(getTarget().getObjectType());
    }

    // Returns one of three strings, "true", "false" or "other", which become the fourth part of an
    // action key. getActorId() must be non-null here because equals is called on it.
    private String isSelfOrOther() {
        String subjectAuthor = getSubject() == null ? null : getSubject().getAuthorName();
        String actor = super.getActorName();
        // "other" means the actor id equals the target id, so the action was aimed at the actor.
        boolean other = getActorId().equals(getTargetId());
        // TextUtils.equals treats two nulls as equal. A missing subject author name therefore
        // matches a missing actor name.
        if (TextUtils.equals(subjectAuthor, actor)) {
            if ((getTarget() == null)
                    || !PERSON.equals(getTarget().getObjectType())
                    || other) {
                // Example: the actor posts a note, the subject author is the actor, and the target
                // is not a person, so the result is "true".
                return "true";
            }
        }
        // Example: the subject author differs from the actor, but the actor id equals the target
        // id, so the result is "other". Without that id match it is "false".
        return other ? "other" : "false";
    }

    // With an object, its display name, id and URL feed the link. Without one, the default name is
    // used with null id and URL.
    private String getObjectHtml(ActivityStreamObject object, String defaultName) {
        if (object != null) {
            // The display name goes through LinkedText.getText and is cast to String, so that call
            // must yield a String for this display name or the cast throws.
            String name = (String) LinkedText.getText(object.getDisplayName());
            return getObjectHtml(object.getId(), object.getUrl(), name);
        } else {
            return getObjectHtml(null, null, defaultName);
        }
    }

    // Builds one HTML anchor, or null when the name is null. Both the link and the name are
    // HTML-escaped. For example, name "A&B" with no link gives <a href="">A&amp;B</a>.
    private String getObjectHtml(String id, String url, String name) {
        if (name != null) {
            String link = null;
            // The marker name "%system_admin" is replaced by the container name, or by the
            // configured app name when that is empty. No link is resolved, so the href stays
            // empty.
            if ("%system_admin".equals(name)) {
                name = getContainerName();
                if (TextUtils.isEmpty(name)) {
                    name = ServerConfig.getCurrentInstance().getAppName();
                }
            } else {
                // Every other name gets its link from ActivityStreamUrns.resolveLink using the id
                // and URL.
                link = ActivityStreamUrns.resolveLink(id, url);
            }
            return "<a href=\"" + (link == null ? "" : TextUtils.htmlEncode(link)) + "\">"
                    + TextUtils.htmlEncode(name) + "</a>";
        }
        return null;
    }

    // Comments and likes get a two-part key, objectType&generatorId, taken from the subject. Every
    // other verb gets a five-part key, verb&objectType&generatorId&selfOrOther&subCommunity, for
    // example "post&note&profiles&true&false". With no subject or object the key is null, the map
    // lookup misses, and the title falls back to the entry's own text.
    private String getActionKey() {
        String actionKey = null;
        if (isComment() || isLike()) {
            // This local shadows the object field and holds the subject, which for comments is
            // usually the target.
            ActivityStreamObject object = getSubject();
            if (object != null) {
                actionKey = object.getObjectType() + '&' + getGeneratorId();
            }
        } else {
            if (getObject() != null) {
                actionKey = getVerb()
                    + '&' + getObject().getObjectType()
                    + '&' + getGeneratorId()
                    + '&' + isSelfOrOther()
                    + '&' + (isSubCommunity() ? "true" : "false");
            }
        }
        return actionKey;
    }

    // Returns the four format arguments in a fixed order: actor, author, target, object. Every
    // ACTION_MESSAGES string is formatted with this same array.
    private Object[] getActionParams(Context context) {
        ActivityStreamObject subjectObject = getSubject();

        // When there is no target, the container name is shown in the target position as plain
        // anchor text with a null id and URL.
        String targetHtml = getObjectHtml(getTarget(), getContainerName());
        String authorHtml = getAuthor(context, subjectObject);
        String objectHtml = getObjectHtml(getObject(), null);

        // For comments and likes the actor slot repeats the subject's author HTML. Other verbs
        // link the actor's own id and display name.
        String actorHtml = (!isComment() && !isLike()) ? getObjectHtml(getActorId(), null, getActorName(context)) : authorHtml;

        return new Object[] {actorHtml, authorHtml, targetHtml, objectHtml};
    }

    // An actor whose state is "inactive" has their name passed through the inactive_name format
    // string. Any other state returns the raw name, which may be null.
    String getActorName(Context context) {
        String name = super.getActorName();
        if ("inactive".equals(getActorState())) {
            name = context.getString(R.string.inactive_name, name);
        }
        return name;
    }

    // Applies the same inactive-name rule to the given object's author, then links the author id
    // and URL. A null object gives null.
    String getAuthor(Context context, ActivityStreamObject entry) {
        if (entry != null) {
            String name = entry.getAuthorName();
            if ("inactive".equals(entry.getAuthorState())) {
                name = context.getString(R.string.inactive_name, name);
            }
            return getObjectHtml(entry.getAuthorId(), entry.getAuthorUrl(), name);
        }
        return null;
    }

    // Maps action keys to message resource ids. Keys are built by joining parts with '&' exactly
    // as getActionKey does, so any change to key order or spelling must be made in both places.
    // put replaces an earlier value for the same key, so a later line here overrides an earlier
    // one.
    private static HashMap<String, Integer> ACTION_MESSAGES = new HashMap<String, Integer>();
    static {
        // For five-part keys the fourth part is the isSelfOrOther result and the fifth is the
        // sub-community flag.
        ACTION_MESSAGES.put(POST + '&' + NOTE + '&' + PROFILES + '&' + "true" + '&' + "false",
                R.string.action_post_status_update);
        ACTION_MESSAGES.put(POST + '&' + NOTE + '&' + PROFILES + '&' + "false" + '&' + "false",
                R.string.action_posted_on_profile);
        // This value is later replaced by the POST, note, communities, "true" entry near the end
        // of the block, so that key resolves to action_posted_to_community.
        ACTION_MESSAGES.put(POST + '&' + NOTE + '&' + COMMUNITIES + '&' + "true" + '&' + "false",
                R.string.action_post_status_update);
        ACTION_MESSAGES.put(POST + '&' + NOTE + '&' + CAREERSMART + '&' + "false" + '&' + "false",
                R.string.action_careersmart_note);
        ACTION_MESSAGES.put(POST + '&' + NOTE + '&' + CAREERSMART + '&' + "true" + '&' + "false",
                R.string.action_careersmart_note);
        
    	ACTION_MESSAGES.put(POST + '&' + NOTE + '&' + EXPERTISEASSESSMENT + '&' + "false" + '&' + "false",
                R.string.action_expertise_assessment_note);

        ACTION_MESSAGES.put(POST + '&' + FILE + '&' + FILES + '&' + "true" + '&' + "false",
                R.string.action_post_file);
        ACTION_MESSAGES.put(POST + '&' + FILE + '&' + FILES + '&' + "false" + '&' + "false",
                R.string.action_post_file);

        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_comment_own_blog_entry);
        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + BLOGS + '&' + "false" + '&' + "false",
                R.string.action_comment_blog_entry);
        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + WIKIS + '&' + "false" + '&' + "false",
                R.string.action_comment_wiki_page);
        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + WIKIS + '&' + "true" + '&' + "false",
                R.string.action_comment_own_wiki_page);
        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + FORUMS + '&' + "false" + '&' + "false",
                R.string.action_reply_forum_topic);
        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + FORUMS + '&' + "true" + '&' + "false",
                R.string.action_reply_own_forum_topic);
        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + FILES + '&' + "false" + '&' + "false",
                R.string.action_comment_file);
        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + FILES + '&' + "true" + '&' + "false",
                R.string.action_comment_own_file);
        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + COMMUNITIES + '&' + "false" + '&' + "false",
                R.string.action_comment_status_update);
        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + COMMUNITIES + '&' + "true" + '&' + "false",
                R.string.action_comment_own_status_update);
        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + ACTIVITIES + '&' + "false" + '&' + "false",
                R.string.action_comment_activity_entry);
        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + ACTIVITIES + '&' + "true" + '&' + "false",
                R.string.action_comment_own_activity_entry);
        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + PROFILES + '&' + "true" + '&' + "false",
                R.string.action_comment_own_status_update);
        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + PROFILES + '&' + "other" + '&' + "false",
                R.string.action_comment_respond_on_own_profile);
        ACTION_MESSAGES.put(POST + '&' + COMMENT + '&' + PROFILES + '&' + "false" + '&' + "false",
                R.string.action_comment_status_update);

        ACTION_MESSAGES.put(POST + '&' + QUESTION + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_create_idea);
        ACTION_MESSAGES.put(POST + '&' + QUESTION + '&' + BLOGS + '&' + "false" + '&' + "false",
                R.string.action_create_idea);
        
        ACTION_MESSAGES.put(POST + '&' + ARTICLE + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_create_own_blog_entry);
        ACTION_MESSAGES.put(POST + '&' + ARTICLE + '&' + WIKIS + '&' + "true" + '&' + "false",
                R.string.action_create_wiki_page);
        ACTION_MESSAGES.put(POST + '&' + ARTICLE + '&' + WIKIS + '&' + "false" + '&' + "false",
                R.string.action_create_wiki_page);
        ACTION_MESSAGES.put(POST + '&' + ARTICLE + '&' + COMMUNITIES + '&' + "true" + '&' + "false",
                R.string.action_add_community_feed);
        ACTION_MESSAGES.put(POST + '&' + ARTICLE + '&' + FORUMS + '&' + "true" + '&' + "false",
                R.string.action_create_forum_topic);
        ACTION_MESSAGES.put(POST + '&' + ARTICLE + '&' + FORUMS + '&' + "false" + '&' + "false",
                R.string.action_create_forum_topic);

        ACTION_MESSAGES.put(POST + '&' + TASK + '&' + ACTIVITIES + '&' + "true" + '&' + "false",
                R.string.action_create_activity_entry);
        ACTION_MESSAGES.put(POST + '&' + TASK + '&' + ACTIVITIES + '&' + "false" + '&' + "false",
                R.string.action_create_activity_entry);

        ACTION_MESSAGES.put(POST + '&' + FORUM + '&' + FORUMS + '&' + "true" + '&' + "false",
                R.string.action_create_forum);
        ACTION_MESSAGES.put(POST + '&' + FORUM + '&' + FORUMS + '&' + "false" + '&' + "false",
                R.string.action_create_forum);

        // Only this key uses "true" in the fifth part, set when isSubCommunity sees a community
        // posted under a community.
        ACTION_MESSAGES.put(POST + '&' + COMMUNITY + '&' + COMMUNITIES + '&' + "false" + '&' + "true",
                R.string.action_create_subcommunity);
        ACTION_MESSAGES.put(POST + '&' + COMMUNITY + '&' + COMMUNITIES + '&' + "false" + '&' + "false",
                R.string.action_create_community);

        ACTION_MESSAGES.put(POST + '&' + BOOKMARK + '&' + BOOKMARKS + '&' + "true" + '&' + "false",
                R.string.action_add_bookmark);
        ACTION_MESSAGES.put(POST + '&' + BOOKMARK + '&' + BOOKMARKS + '&' + "false" + '&' + "false",
                R.string.action_add_bookmark);

        ACTION_MESSAGES.put(POST + '&' + TASK_LIST + '&' + ACTIVITIES + '&' + "true" + '&' + "false",
                R.string.action_create_activity);
        ACTION_MESSAGES.put(POST + '&' + TASK_LIST + '&' + ACTIVITIES + '&' + "false" + '&' + "false",
                R.string.action_create_activity);

        ACTION_MESSAGES.put(POST + '&' + TRACKBACK + '&' + BLOGS + '&' + "false" + '&' + "false",
                R.string.action_create_trackback);
        ACTION_MESSAGES.put(POST + '&' + TRACKBACK + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_create_own_trackback);

        ACTION_MESSAGES.put(POST + '&' + WIKI + '&' + WIKIS + '&' + "true" + '&' + "false",
                R.string.action_create_wiki);
        ACTION_MESSAGES.put(POST + '&' + WIKI + '&' + WIKIS + '&' + "false" + '&' + "false",
                R.string.action_create_wiki);

        ACTION_MESSAGES.put(POST + '&' + TODO + '&' + ACTIVITIES + '&' + "true" + '&' + "false",
                R.string.action_create_todo);

        ACTION_MESSAGES.put(POST + '&' + EVENT + '&' + COMMUNITIES + '&' + "true" + '&' + "false",
                R.string.action_create_event);
        ACTION_MESSAGES.put(POST + '&' + EVENT + '&' + COMMUNITIES + '&' + "false" + '&' + "false",
                R.string.action_create_event);

        ACTION_MESSAGES.put(LIKE + '&' + NOTE + '&' + PROFILES + '&' + "true" + '&' + "false",
                R.string.action_like_own_status_update);
        ACTION_MESSAGES.put(LIKE + '&' + NOTE + '&' + PROFILES + '&' + "false" + '&' + "false",
                R.string.action_like_status_update);
        ACTION_MESSAGES.put(LIKE + '&' + NOTE + '&' + COMMUNITIES + '&' + "true" + '&' + "false",
                R.string.action_like_own_status_update);
        ACTION_MESSAGES.put(LIKE + '&' + NOTE + '&' + COMMUNITIES + '&' + "false" + '&' + "false",
                R.string.action_like_community_status_update);

        ACTION_MESSAGES.put(LIKE + '&' + FILE + '&' + FILES + '&' + "false" + '&' + "false",
                R.string.action_like_file);
        ACTION_MESSAGES.put(LIKE + '&' + FILE + '&' + FILES + '&' + "true" + '&' + "false",
                R.string.action_like_own_file);

        ACTION_MESSAGES.put(LIKE + '&' + ARTICLE + '&' + BLOGS + '&' + "false" + '&' + "false",
                R.string.action_like_blog_entry);
        ACTION_MESSAGES.put(LIKE + '&' + ARTICLE + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_like_own_blog_entry);
        ACTION_MESSAGES.put(LIKE + '&' + ARTICLE + '&' + WIKIS + '&' + "false" + '&' + "false",
                R.string.action_like_wiki_page);
        ACTION_MESSAGES.put(LIKE + '&' + ARTICLE + '&' + WIKIS + '&' + "true" + '&' + "false",
                R.string.action_like_own_wiki_page);
        ACTION_MESSAGES.put(LIKE + '&' + ARTICLE + '&' + FORUMS + '&' + "false" + '&' + "false",
                R.string.action_like_forum_topic);
        ACTION_MESSAGES.put(LIKE + '&' + ARTICLE + '&' + FORUMS + '&' + "true" + '&' + "false",
                R.string.action_like_own_forum_topic);

        ACTION_MESSAGES.put(LIKE + '&' + COMMENT + '&' + PROFILES + '&' + "true" + '&' + "false",
                R.string.action_like_own_comment);
        ACTION_MESSAGES.put(LIKE + '&' + COMMENT + '&' + PROFILES + '&' + "false" + '&' + "false",
                R.string.action_like_comment);
        ACTION_MESSAGES.put(LIKE + '&' + COMMENT + '&' + FORUMS + '&' + "false" + '&' + "false",
                R.string.action_like_forum_topic_reply);
        ACTION_MESSAGES.put(LIKE + '&' + COMMENT + '&' + FORUMS + '&' + "true" + '&' + "false",
                R.string.action_like_own_forum_topic_reply);
        ACTION_MESSAGES.put(LIKE + '&' + COMMENT + '&' + BLOGS + '&' + "false" + '&' + "false",
                R.string.action_like_blog_entry_comment);
        ACTION_MESSAGES.put(LIKE + '&' + COMMENT + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_like_own_blog_entry_comment);
        ACTION_MESSAGES.put(LIKE + '&' + COMMENT + '&' + COMMUNITIES + '&' + "false" + '&' + "false",
                R.string.action_like_community_comment);

        ACTION_MESSAGES.put(LIKE + '&' + QUESTION + '&' + BLOGS + '&' + "false" + '&' + "false",
                R.string.action_vote_idea);
        ACTION_MESSAGES.put(LIKE + '&' + QUESTION + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_vote_own_idea);

        ACTION_MESSAGES.put(BUMP + '&' + NOTE + '&' + PROFILES + '&' + "true" + '&' + "false",
                R.string.action_repost_own_status_update);
        ACTION_MESSAGES.put(BUMP + '&' + NOTE + '&' + PROFILES + '&' + "false" + '&' + "false",
                R.string.action_repost_status_update);
        ACTION_MESSAGES.put(BUMP + '&' + NOTE + '&' + COMMUNITIES + '&' + "true" + '&' + "false",
                R.string.action_repost_own_status_update);
        ACTION_MESSAGES.put(BUMP + '&' + NOTE + '&' + COMMUNITIES + '&' + "false" + '&' + "false",
                R.string.action_repost_status_update);

        ACTION_MESSAGES.put(BUMP + '&' + ARTICLE + '&' + BLOGS + '&' + "false" + '&' + "false",
                R.string.action_repost_blog_entry);
        ACTION_MESSAGES.put(BUMP + '&' + ARTICLE + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_repost_own_blog_entry);
        ACTION_MESSAGES.put(BUMP + '&' + ARTICLE + '&' + WIKIS + '&' + "false" + '&' + "false",
                R.string.action_repost_wiki_page);
        ACTION_MESSAGES.put(BUMP + '&' + ARTICLE + '&' + WIKIS + '&' + "true" + '&' + "false",
                R.string.action_repost_own_wiki_page);
        ACTION_MESSAGES.put(BUMP + '&' + ARTICLE + '&' + PROFILES + '&' + "true" + '&' + "false",
                R.string.action_repost_own_status_update);
        ACTION_MESSAGES.put(BUMP + '&' + ARTICLE + '&' + PROFILES + '&' + "false" + '&' + "false",
                R.string.action_repost_status_update);

        ACTION_MESSAGES.put(COMPLETE + '&' + QUESTION + '&' + BLOGS + '&' + "false" + '&' + "false",
                R.string.action_complete_idea);

        ACTION_MESSAGES.put(COMPLETE + '&' + TODO + '&' + ACTIVITIES + '&' + "true" + '&' + "false",
                R.string.action_complete_own_todo);
        ACTION_MESSAGES.put(COMPLETE + '&' + TODO + '&' + ACTIVITIES + '&' + "false" + '&' + "false",
                R.string.action_complete_todo);

        ACTION_MESSAGES.put(UNCOMPLETE + '&' + TODO + '&' + ACTIVITIES + '&' + "false" + '&' + "false",
                R.string.action_reopen_todo);
        ACTION_MESSAGES.put(UNCOMPLETE + '&' + TODO + '&' + ACTIVITIES + '&' + "true" + '&' + "false",
                R.string.action_reopen_own_todo);

        ACTION_MESSAGES.put(UPDATE + '&' + FILE + '&' + FILES + '&' + "false" + '&' + "false",
                R.string.action_edit_file);
        ACTION_MESSAGES.put(UPDATE + '&' + FILE + '&' + FILES + '&' + "true" + '&' + "false",
                R.string.action_edit_own_file);
        ACTION_MESSAGES.put(UPDATE + '&' + COMMENT + '&' + ACTIVITIES + '&' + "false" + '&' + "false",
                R.string.action_update_activity_entry_comment);
        ACTION_MESSAGES.put(UPDATE + '&' + COMMENT + '&' + ACTIVITIES + '&' + "true" + '&' + "false",
                R.string.action_update_own_activity_entry_comment);
        ACTION_MESSAGES.put(UPDATE + '&' + COMMENT + '&' + FORUMS + '&' + "false" + '&' + "false",
                R.string.action_update_forum_topic_comment);
        ACTION_MESSAGES.put(UPDATE + '&' + COMMENT + '&' + FORUMS + '&' + "true" + '&' + "false",
                R.string.action_update_own_forum_topic_comment);
        ACTION_MESSAGES.put(UPDATE + '&' + COMMENT + '&' + WIKIS + '&' + "false" + '&' + "false",
                R.string.action_update_wiki_comment);
        ACTION_MESSAGES.put(UPDATE + '&' + COMMENT + '&' + WIKIS + '&' + "true" + '&' + "false",
                R.string.action_update_own_wiki_comment);
        ACTION_MESSAGES.put(UPDATE + '&' + COMMENT + '&' + BLOGS + '&' + "false" + '&' + "false",
                R.string.action_update_comment_blog_entry);
        ACTION_MESSAGES.put(UPDATE + '&' + COMMENT + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_update_comment_own_blog_entry);
        ACTION_MESSAGES.put(UPDATE + '&' + COMMENT + '&' + FILES + '&' + "false" + '&' + "false",
                R.string.action_update_comment_file);
        ACTION_MESSAGES.put(UPDATE + '&' + COMMENT + '&' + FILES + '&' + "true" + '&' + "false",
                R.string.action_update_comment_own_file);

        ACTION_MESSAGES.put(UPDATE + '&' + ARTICLE + '&' + WIKIS + '&' + "false" + '&' + "false",
                R.string.action_update_wiki_page);
        ACTION_MESSAGES.put(UPDATE + '&' + ARTICLE + '&' + WIKIS + '&' + "true" + '&' + "false",
                R.string.action_update_own_wiki_page);
        ACTION_MESSAGES.put(UPDATE + '&' + ARTICLE + '&' + BLOGS + '&' + "false" + '&' + "false",
                R.string.action_update_blog_entry);
        ACTION_MESSAGES.put(UPDATE + '&' + ARTICLE + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_update_own_blog_entry);
        ACTION_MESSAGES.put(UPDATE + '&' + ARTICLE + '&' + FORUMS + '&' + "false" + '&' + "false",
                R.string.action_update_forum_topic);
        ACTION_MESSAGES.put(UPDATE + '&' + ARTICLE + '&' + FORUMS + '&' + "true" + '&' + "false",
                R.string.action_update_own_forum_topic);

        ACTION_MESSAGES.put(UPDATE + '&' + TASK + '&' + ACTIVITIES + '&' + "false" + '&' + "false",
                R.string.action_update_activity_entry);
        ACTION_MESSAGES.put(UPDATE + '&' + TASK + '&' + ACTIVITIES + '&' + "true" + '&' + "false",
                R.string.action_update_own_activity_entry);

        ACTION_MESSAGES.put(UPDATE + '&' + EVENT + '&' + COMMUNITIES + '&' + "false" + '&' + "false",
                R.string.action_update_event);
        ACTION_MESSAGES.put(UPDATE + '&' + EVENT + '&' + COMMUNITIES + '&' + "true" + '&' + "false",
                R.string.action_update_own_event);

        ACTION_MESSAGES.put(UPDATE + '&' + BLOG + '&' + BLOGS + '&' + "false" + '&' + "false",
                R.string.action_update_blog);
        ACTION_MESSAGES.put(UPDATE + '&' + BLOG + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_update_own_blog);

        ACTION_MESSAGES.put(UPDATE + '&' + TASK_LIST + '&' + ACTIVITIES + '&' + "true" + '&' + "false",
                R.string.action_update_own_todo);
        ACTION_MESSAGES.put(UPDATE + '&' + QUESTION + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_update_idea);

        ACTION_MESSAGES.put(REMOVE + '&' + FILE + '&' + FILES + '&' + "false" + '&' + "false",
                R.string.action_remove_file);
        ACTION_MESSAGES.put(REMOVE + '&' + FILE + '&' + FILES + '&' + "true" + '&' + "false",
                R.string.action_remove_own_file);
        ACTION_MESSAGES.put(REMOVE + '&' + PERSON + '&' + COMMUNITIES + '&' + "false" + '&' + "false",
                R.string.action_remove_from_community);

        ACTION_MESSAGES.put(SHARE + '&' + FILE + '&' + FILES + '&' + "false" + '&' + "false",
                R.string.action_share_file);
        ACTION_MESSAGES.put(SHARE + '&' + FILE + '&' + FILES + '&' + "true" + '&' + "false",
                R.string.action_share_own_file);
        ACTION_MESSAGES.put(SHARE + '&' + ARTICLE + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_share_own_blog_entry);

        ACTION_MESSAGES.put(SHARE + '&' + TASK + '&' + ACTIVITIES + '&' + "false" + '&' + "false",
                R.string.action_notify_activity_entry);
        ACTION_MESSAGES.put(SHARE + '&' + TASK + '&' + ACTIVITIES + '&' + "true" + '&' + "false",
                R.string.action_notify_activity_entry);

        ACTION_MESSAGES.put(ADD + '&' + FILE + '&' + FILES + '&' + "true" + '&' + "false",
                R.string.action_add_file);
        ACTION_MESSAGES.put(ADD + '&' + FILE + '&' + FILES + '&' + "false" + '&' + "false",
                R.string.action_add_file);
        ACTION_MESSAGES.put(ADD + '&' + PERSON + '&' + COMMUNITIES + '&' + "false" + '&' + "false",
                R.string.action_add_to_community);
        ACTION_MESSAGES.put(ADD + '&' + PERSON + '&' + ACTIVITIES + '&' + "false" + '&' + "false",
                R.string.action_add_to_activity);

        ACTION_MESSAGES.put(FOLLOW + '&' + PERSON + '&' + PROFILES + '&' + "false" + '&' + "false",
                R.string.action_follow_you);
        ACTION_MESSAGES.put(INVITE + '&' + PERSON + '&' + PROFILES + '&' + "other" + '&' + "false",
                R.string.action_invite_you);
        ACTION_MESSAGES.put(INVITE + '&' + PERSON + '&' + PROFILES + '&' + "false" + '&' + "false",
                R.string.action_invite_you);
        ACTION_MESSAGES.put(INVITE + '&' + PERSON + '&' + COMMUNITIES + '&' + "false" + '&' + "false",
                R.string.action_invite_you_community);

        ACTION_MESSAGES.put(MAKE_FRIEND + '&' + PERSON + '&' + PROFILES + '&' + "other" + '&' + "false",
                R.string.action_accept_invite);
        ACTION_MESSAGES.put(MAKE_FRIEND + '&' + PERSON + '&' + PROFILES + '&' + "false" + '&' + "false",
                R.string.action_accept_invite);

        ACTION_MESSAGES.put(MENTION + '&' + ARTICLE + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_mention_blog_entry);

        // Two-part keys (objectType&generatorId) are the ones getActionKey builds for comments and
        // likes.
        ACTION_MESSAGES.put(QUESTION + '&' + BLOGS,
                R.string.action_create_ideation_blog);
        ACTION_MESSAGES.put(BLOG + '&' + BLOGS,
                R.string.action_create_blog_entry);
        ACTION_MESSAGES.put(ARTICLE + '&' + BLOGS,
                R.string.action_create_blog_entry);
        ACTION_MESSAGES.put(ARTICLE + '&' + WIKIS,
                R.string.action_create_wiki_page);
        ACTION_MESSAGES.put(ARTICLE + '&' + FORUMS,
                R.string.action_create_forum_topic);
        ACTION_MESSAGES.put(TASK + '&' + ACTIVITIES,
                R.string.action_create_activity_entry);
        ACTION_MESSAGES.put(FORUM + '&' + FORUMS,
                R.string.action_create_forum);
        ACTION_MESSAGES.put(COMMUNITY + '&' + COMMUNITIES,
                R.string.action_create_community);
        ACTION_MESSAGES.put(BOOKMARK + '&' + BOOKMARKS,
                R.string.action_add_bookmark);
        ACTION_MESSAGES.put(TASK_LIST + '&' + ACTIVITIES,
                R.string.action_create_activity);
        ACTION_MESSAGES.put(TRACKBACK + '&' + BLOGS,
                R.string.action_create_trackback);
        ACTION_MESSAGES.put(WIKI + '&' + WIKIS,
                R.string.action_create_wiki);
        ACTION_MESSAGES.put(TODO + '&' + ACTIVITIES,
                R.string.action_create_todo);
        ACTION_MESSAGES.put(EVENT + '&' + COMMUNITIES,
                R.string.action_create_event);

        // Both a person subject and a note subject from profiles map to the status-update message.
        ACTION_MESSAGES.put(PERSON + '&' + PROFILES,
                R.string.action_post_status_update);
        ACTION_MESSAGES.put(NOTE + '&' + PROFILES,
                R.string.action_post_status_update);
        ACTION_MESSAGES.put(NOTE + '&' + COMMUNITIES,
                R.string.action_post_status_update);
        ACTION_MESSAGES.put(FILE + '&' + FILES,
                R.string.action_add_file);
        // These two keys already exist above, so these values take over: question in blogs gives
        // action_create_idea, and blog in blogs gives action_create_blog.
        ACTION_MESSAGES.put(QUESTION + '&' + BLOGS,
                R.string.action_create_idea);
        ACTION_MESSAGES.put(BLOG + '&' + BLOGS,
                R.string.action_create_blog);

        // Blog creation maps to the same message whether or not the actor is the subject's author.
        ACTION_MESSAGES.put(POST + '&' + BLOG + '&' + BLOGS + '&' + "true" + '&' + "false",
                R.string.action_create_blog);
        ACTION_MESSAGES.put(POST + '&' + BLOG + '&' + BLOGS + '&' + "false" + '&' + "false",
                R.string.action_create_blog);

        ACTION_MESSAGES.put(POST + '&' + ARTICLE + '&' + BLOGS + '&' + "false" + '&' + "false",
                R.string.action_create_blog_entry);
        // The first put replaces the earlier action_post_status_update value for this key. Notes
        // posted in communities get action_posted_to_community in both the "true" and "false"
        // case.
        ACTION_MESSAGES.put(POST + '&' + NOTE + '&' + COMMUNITIES + '&' + "true" + '&' + "false",
                R.string.action_posted_to_community);
        ACTION_MESSAGES.put(POST + '&' + NOTE + '&' + COMMUNITIES + '&' + "false" + '&' + "false",
                R.string.action_posted_to_community);

    };

    // Builds the headline for one entry, an action sentence or the entry's own title, followed by
    // a relative time. The result can be a styled CharSequence, a plain time string, or null when
    // there is neither text nor date.
    public CharSequence getSubjectTitle(Context context, CharacterStyle nameStyle) {
        final CharSequence title;

        // A null key is passed to HashMap.get, which returns null, so such entries go down the
        // fallback branch.
        String key = getActionKey();
        Integer id = ACTION_MESSAGES.get(key);
        // A resource flag decides whether the actor name is split onto its own line, in both
        // branches below.
        boolean splitActionTitle = context.getResources().getBoolean(R.bool.action_split_title);

        if (id != null) {
            Object[] params = getActionParams(context);
            if (splitActionTitle) {
                // In split mode the actor's HTML gets a <br/> after it before formatting, and
                // HtmlTextFormatter later turns that into a line break.
                params[0] = params[0] + "<br/>";
            }
            CharSequence text = context.getString(id, params);
            // The formatted message is HTML, so it is passed through HtmlTextFormatter, which
            // applies nameStyle, before it is shown.
            text = HtmlTextFormatter.getInstance().formatHtml(text.toString(), null, false, nameStyle);
            title = text;
        } else {
            // The fallback prefers the short title and uses the full title only when the short
            // title is null.
            LinkedText linkedText = getShortTitle();
            if (linkedText == null) {
                linkedText = getTitle();
            }
            if (linkedText != null) {
                // The actor name plus one space is the prefix that must open the title before the
                // line can be split.
                String prefix = getActorName(context) + " ";
                int actorNameAndSpaceLength = prefix.length();

                boolean canSplit = false;

                CharSequence text = linkedText.getTextWithLinks(nameStyle);
                // Splitting is allowed only when the text is at least as long as the prefix and
                // starts with it exactly.
                if (!TextUtils.isEmpty(text) && text.length() >= actorNameAndSpaceLength &&
                        TextUtils.regionMatches(text, 0, prefix, 0, actorNameAndSpaceLength)) {
                    canSplit = true;
                }
                if (splitActionTitle && canSplit) {
                    // Only the space after the name is replaced. Example: prefix "Ann Lee " has
                    // length 8, so the character at index 7 in "Ann Lee shared a file" becomes a
                    // newline, giving "Ann Lee" and "shared a file" on two lines.
                    title = new SpannableStringBuilder(text).replace(actorNameAndSpaceLength - 1, actorNameAndSpaceLength, "\n");
                } else {
                    title = text;
                }
            } else {
                title = null;
            }
        }

        // The subject's own publish date wins; the entry's date is used only when the subject or
        // its date is missing.
        Date publiched = getSubject() != null ? getSubject().getPublishedAsDate() : null;
        if (publiched == null) {
            publiched = getPublishedAsDate();
        }
        if (publiched != null) {
            CharSequence time = TextFormatUtils.formatTimeAgo(context, publiched.getTime());
            // An empty title yields just the relative time. Otherwise the title and time are
            // joined with a bullet between spaces.
            if (TextUtils.isEmpty(title)) {
                return time;
            } else {
                return TextUtils.concat(title, " \u2022 ", time);
            }
        }
        // Reached only when no date exists on the subject or the entry; the title is returned as
        // is, possibly null.
        return title;
    }

    // Entries whose post is still pending do nothing at all, with no intent and no toast.
    public void showEmbeddedExperience(Context context, Uri sourceUri) {
        if (isPostPending()) {
            return;
        }
        // Reads the subject field directly rather than through getSubject, so it relies on subject
        // having been set by construction, setVerb, write or an earlier getSubject call.
        String articleUrl = subject == null ? null : subject.getUrl();
        Intent intent = null;
        // The first choice is the stream's own intent for the entry, tried only when the subject
        // has a URL. It may still come back null.
        if (articleUrl != null) {
            intent = IntentUtils.getActivityStreamIntent(context, this);
        }
        // The embedded experience is consulted only when no intent was found yet. hasEE also fills
        // ee, which the next line reads.
        if (intent == null && hasEE()) {
            // For this event type the embed's URL replaces the subject URL and is opened as a
            // plain URL below.
            if ("profiles.person.tagged".equals(ee.getEventType())) {
                articleUrl = ee.getUrl();
            } else if (!isDefaultEE()) {
                intent = GadgetActivity.createIntent(context, this);
            }
        }
        // The last resort is opening whichever URL remains, the subject's or the one taken from
        // the embed.
        if (intent == null && articleUrl != null) {
            intent = IntentUtils.createUrlIntent(context, articleUrl, null);
        }
        if (intent != null) {
            LotusUtils.startActivitySafely(context, intent);
        } else {
            // When no route produced an intent, the user gets a short toast saying the service is
            // not supported.
            Toast.makeText(context, context.getString(R.string.err_service_not_supported),
                Toast.LENGTH_SHORT).show();
        }
    }

    private static final String COPYRIGHT = "Licensed Materials - Property of " +
        "Sample Vendor, 5724-S68, Copyright Sample Vendor 2015  " +
        "  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with Sample Vendor";

}
