/*
 * Maps content URIs for activities, their entries and their members onto tables and SQL filters by
 * overriding hooks of DataProvider. Every URI is first resolved to a numeric match code, and each
 * override branches on that code. Bits 0xff0 of the code pick the table, the 0x1000 bit marks a
 * single row, and the low nibble picks a listing filter. Static builders produce URIs in the
 * shapes the matcher accepts. The helpers at the end turn an activity or entry id into an Intent
 * for the outline screen, an entry loader, or a server web page.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.pages.activities.ActivitiesWebview;
import com.ibm.lotus.connections.mobile.pages.activities.ActivityEntryLoader;
import com.ibm.lotus.connections.mobile.pages.activities.ActivityViews;
import com.ibm.lotus.connections.mobile.pages.activities.OutlineActivity;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.support.IntentUtils;

import java.util.List;
import java.util.UUID;

public class ActivitiesProvider extends DataProvider {

	// Indexed by the low nibble of an activities match code
	private static final String[] ACTIVITY_FLAG_COLUMNS = new String[] { null, "ISMINE", "ISPUBLIC", null, null, null, null };
	
	public static final String AUTHORITY = ProviderAuthorities.activitiesAuthority;
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	
	public static final Uri MY_ACTIVITIES_URI = Uri.withAppendedPath(CONTENT_URI, "myActivities");
	public static final Uri PUBLIC_ACTIVITIES_URI = Uri.withAppendedPath(CONTENT_URI, "publicActivities");
	public static final Uri COMPLETED_ACTIVITIES_URI = Uri.withAppendedPath(CONTENT_URI, "completedActivities");
	public static final Uri ACTIVITIES_URI = Uri.withAppendedPath(CONTENT_URI, "activities");
	public static final Uri COMMUNITY_ACTIVITIES_URI = Uri.withAppendedPath(CONTENT_URI, "communityActivities");
	public static final Uri TRASHED_ACTIVITIES_URI = Uri.withAppendedPath(CONTENT_URI, "trashedActivities");
	public static final Uri PRIORITIZED_ACTIVITIES_URI = Uri.withAppendedPath(CONTENT_URI, "prioritizedActivities");
	
	public static final Uri ENTRIES_URI = Uri.withAppendedPath(CONTENT_URI, "entries");
	public static final Uri ENTRY_URI = Uri.withAppendedPath(CONTENT_URI, "entry");
	
	public static final Uri SECTIONS_URI = Uri.withAppendedPath(CONTENT_URI, "sections");
	public static final Uri CHILDREN_URI = Uri.withAppendedPath(CONTENT_URI, "children");
	public static final Uri TODOS_URI = Uri.withAppendedPath(CONTENT_URI, "todos");
	public static final Uri TODO_ITEMS_URI = Uri.withAppendedPath(CONTENT_URI, "todos");
    public static final Uri MEMBERS_URI = Uri.withAppendedPath(CONTENT_URI, "members");
	public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		
	// Bits 0x0ff0 select the table group, bit 0x1000 marks a single item
	static {
		// For example, "activities/x" gives 4112 = 0x1010, which is group 16 with the item bit
		// set. "sections/x/y" gives 4131 = 0x1023, which falls in group 32 (entries).
		// "communityActivities/x" has an extra segment but no item bit, so it is treated as a
		// listing.
		URI_MATCHER.addURI(AUTHORITY, "activities", 16);
		URI_MATCHER.addURI(AUTHORITY, "activities" + "/*", 4112);
		URI_MATCHER.addURI(AUTHORITY, "myActivities", 17);
		URI_MATCHER.addURI(AUTHORITY, "publicActivities", 18);
		URI_MATCHER.addURI(AUTHORITY, "completedActivities", 19);
		URI_MATCHER.addURI(AUTHORITY, "communityActivities" + "/*", 20);
		URI_MATCHER.addURI(AUTHORITY, "trashedActivities", 21);
		URI_MATCHER.addURI(AUTHORITY, "prioritizedActivities", 22);
		URI_MATCHER.addURI(AUTHORITY, "entries" + "/*", 32);
		URI_MATCHER.addURI(AUTHORITY, "entries" + "/*/*", 4128);
		URI_MATCHER.addURI(AUTHORITY, "entry" + "/*", 4129);
		URI_MATCHER.addURI(AUTHORITY, "todos", 37);
		URI_MATCHER.addURI(AUTHORITY, "todos" + "/*", 36);
		URI_MATCHER.addURI(AUTHORITY, "todos" + "/*/*", 4132);
		URI_MATCHER.addURI(AUTHORITY, "children" + "/*", 34);
		URI_MATCHER.addURI(AUTHORITY, "children" + "/*/*", 4130);
		URI_MATCHER.addURI(AUTHORITY, "sections" + "/*", 35);
		URI_MATCHER.addURI(AUTHORITY, "sections" + "/*/*", 4131);
        URI_MATCHER.addURI(AUTHORITY, "members" + "/*", 48);
        URI_MATCHER.addURI(AUTHORITY, "members" + "/*/*", 4144);
	}

	@Override
	protected boolean isItemUri(Uri uri) {
		return (matchUri(uri) & 0x1000) != 0 ;
	}
	
	@Override
	protected String getTable(Uri uri) {
        switch (URI_MATCHER.match(uri) & 0xff0) {
			case 16: {
				return getAccountTable("activities", uri);
			}
			case 32: {
				return getAccountTable("activitiesEntries", uri);
			}
            case 48: {
                return getAccountTable("activitiesMembers", uri);
            }
        }
        
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	protected void markRow(Uri uri, ContentValues values) {
		super.markRow(uri, values);
		
		switch(URI_MATCHER.match(uri)) {
		case 36:
			if (values.get("DUEDATE") == null) {
				values.put("DUEDATE", (String) null);
			}
			break;
		case 34:
			if (values.get("DUEDATE") == null) {
				values.put("DUEDATE", (String) null);
			}
			break;
		case 4112:
			if (values.get("DUEDATE") == null) {
				values.put("DUEDATE", (String) null);
			}
			break;
		case 20:
			// Copies the community id from the URI into the row, so the row later satisfies this
			// URI's COMMUNITYUID filter in getIdSelection.
			values.put("COMMUNITYUID", uri.getLastPathSegment());
			break;
        case 48:
            // Stores the activity id from "members/<activity>" in the row, which matches the
            // ACTIVITYID filter used for code 48.
            values.put("ACTIVITYID", uri.getLastPathSegment());
		}
	}

	@Override
	protected String getIdSelection(Uri uri) {
        String where = null;
        switch (URI_MATCHER.match(uri)) {
			// The my, public, community and prioritized listings exclude deleted and completed
			// activities. The completed listing excludes only deleted ones, and the trashed
			// listing includes only deleted ones.
			case 17: {
				where = "ISMINE" + " NOT NULL" +
						" and " + "DELETED" + " IS NULL" +
						" and " + "COMPLETED" + " IS NULL";
				break;
			}
			case 18: {
				where = "ISPUBLIC" + " NOT NULL" +
						" and " + "DELETED" + " IS NULL" + 
						" and " + "COMPLETED" + " IS NULL";
				break;
			}
			case 19: {
				where = "COMPLETED" + " IS NOT NULL" + 
						" and " + "DELETED" + " IS NULL";
				break;
			}
			case 20: {
				StringBuilder query = new StringBuilder();
				query.append("COMMUNITYUID");
				query.append(" = ");
				// appendEscapedSQLString wraps the segment in single quotes and doubles any quote
				// inside it. For example, "communityActivities/c1" becomes COMMUNITYUID = 'c1' and
				// DELETED IS NULL and COMPLETED IS NULL.
				DatabaseUtils.appendEscapedSQLString(query, uri.getLastPathSegment());
				where = query.toString() + " and " + "DELETED" + " IS NULL" +
						" and " + "COMPLETED" + " IS NULL";
				break;
			}
			case 21: {
				where = "DELETED" + " IS NOT NULL";
				break;
			}
			case 22: {
	            where = "PRIORITY" + " > "
	                    + 1
	                    + " and " + "DELETED" + " IS NULL"
	                    + " and " + "COMPLETED" + " IS NULL";
				break;
			}
			case 37: {
				where = "TYPE" +
						" = '" + "todo" +
						"'";
				break;
			}
			case 36: {
				StringBuilder query = new StringBuilder();
				query.append("ACTIVITY");
				query.append(" = ");
				DatabaseUtils.appendEscapedSQLString(query, uri.getLastPathSegment());
				query.append(" and ");
				query.append("TYPE");
				query.append(" = '");
				query.append("todo");
				query.append("'");
				where = query.toString();
				break;
			}
			case 34: {
				StringBuilder query = new StringBuilder();
				// Selects the direct replies to the given entry. Code 35 narrows the same filter
				// to rows whose TYPE is section.
				query.append("IN_REPLY_TO");
				query.append(" = ");
				DatabaseUtils.appendEscapedSQLString(query, uri.getLastPathSegment());
				where = query.toString();
				break;
			}
			case 35: {
				StringBuilder query = new StringBuilder();
				query.append("IN_REPLY_TO");
				query.append(" = ");
				DatabaseUtils.appendEscapedSQLString(query, uri.getLastPathSegment());
				query.append(" and ");
				query.append("TYPE");
				query.append(" = '");
				query.append("section");
				query.append("'");
				where = query.toString();
				break;
			}
			case 32: {
				StringBuilder query = new StringBuilder();
				query.append("ACTIVITY");
				query.append(" = ");
				DatabaseUtils.appendEscapedSQLString(query, uri.getLastPathSegment());
				where = query.toString();
				break;
			}
        case 48: {
            StringBuilder query = new StringBuilder();
            query.append("ACTIVITYID");
            query.append(" = ");
            DatabaseUtils.appendEscapedSQLString(query, uri.getLastPathSegment());
            where = query.toString();
            break;
        }
			// For "members/<activity>/<user>", the activity id is the second-to-last segment. The
			// ID value is left as a "?" placeholder, so the query needs one bound argument.
			case 4144: {
				StringBuilder query = new StringBuilder();
				List<String> pathSegments = uri.getPathSegments();
				query.append("ACTIVITYID");
				query.append(" = ");
				DatabaseUtils.appendEscapedSQLString(query, pathSegments.get(pathSegments.size() - 2));
				query.append(" and ");
				query.append("ID");
				query.append(" = ?");
				where = query.toString();
				break;
			}
			default: {
				where = super.getIdSelection(uri);
				break;
			}
        }
        
        return where;
    }

	@Override
	protected void notifyChange(Uri uri, ContentValues values) {
		super.notifyChange(uri, values);
		switch (URI_MATCHER.match(uri)) {
		case 4128:
			super.notifyChange(CHILDREN_URI, values);
			super.notifyChange(ENTRY_URI, values);
			super.notifyChange(SECTIONS_URI, values);
			super.notifyChange(TODOS_URI, values);
			break;
		case 4112:
			// A change to one activity can move it between listings, so each listing URI is
			// notified, with no values passed.
			super.notifyChange(MY_ACTIVITIES_URI, null);
			super.notifyChange(COMPLETED_ACTIVITIES_URI, null);
			super.notifyChange(PUBLIC_ACTIVITIES_URI, null);
			super.notifyChange(COMMUNITY_ACTIVITIES_URI, null);
			super.notifyChange(TRASHED_ACTIVITIES_URI, null);
			super.notifyChange(TODO_ITEMS_URI, null);
			super.notifyChange(PRIORITIZED_ACTIVITIES_URI, null);
			break;
		}
	}

	@Override
    public Uri getItemUri(Uri uri, ContentValues values) {
        int match = URI_MATCHER.match(uri);
        // Only listing URIs are rewritten; an item URI already names its row and is returned
        // unchanged.
        if ((match & 0x1000) == 0) {
            switch (match & 0xff0) {
			case 16: {
				// For example, inserting through "activities" with ID "a1" yields
				// ".../activities/a1", which matches 4112.
				uri = Uri.withAppendedPath(ACTIVITIES_URI, values.getAsString("ID"));
				break;
			}
            default: {
				uri = super.getItemUri(uri, values);
            	break;
            }
            }
        }
        return uri;
    }

	@Override
	protected String[] getNullColumns(Uri uri) {
		// Only the activity group gets the flag column array; entries and members return null.
		if ((URI_MATCHER.match(uri) & 0xff0) == 16) {
			return ACTIVITY_FLAG_COLUMNS;
		}
		return null;
	}

	@Override
	protected String getMarkerColumn(Uri uri) {
		return filterColumnForMatch(URI_MATCHER.match(uri));
	}
	
	protected String filterColumnForMatch(int matchResult) {
		if ((matchResult & 0xff0) == 16) {
			// For example, 18 & 0xf = 2 gives "ISPUBLIC". Codes 16 and 19 to 22 give null.
			return ACTIVITY_FLAG_COLUMNS[matchResult & 0xf];
		}
		return null;
	}
	
    public static Uri buildEntryUri(String activityId) {
        return ENTRIES_URI.buildUpon().appendPath(activityId).build();
    }
    
    public static Uri buildTodoUri(String activityId) {
        return TODOS_URI.buildUpon().appendPath(activityId).build();
    }

	public static Uri buildMemberUri(String activityId) {
		return MEMBERS_URI.buildUpon().appendPath(activityId).build();
	}

    /**
     * Builds the two-segment shape that getIdSelection handles as code 4144.
     */
    public static Uri buildMemberUri(String activityId, String userId) {
        return MEMBERS_URI.buildUpon().appendPath(activityId).appendPath(userId).build();
    }

	public static Uri buildActivityUri(String activityId) {
		return Uri.withAppendedPath(ACTIVITIES_URI, activityId);
	}

    public static Uri buildEntryUri(String activityId, String entryId) {
        return ENTRIES_URI.buildUpon().appendPath(activityId).appendPath(entryId).build();
    }

    public static Uri buildSingleEntryUri(String entryId) {
        return ENTRY_URI.buildUpon().appendPath(entryId).build();
    }

    public static Uri buildNewEntryUri(String activityId) {
        String entryId = UUID.randomUUID().toString();
        return ENTRIES_URI.buildUpon().appendPath(activityId).appendPath(entryId).build();
    }

    public static Uri buildSectionUri(String id) {
        return Uri.withAppendedPath(SECTIONS_URI, id);
    }
    
    public static Uri buildChildUri(String id) {
        return Uri.withAppendedPath(CHILDREN_URI, id);
    }
    
	public static Uri buildCommunityActivityUri(String communityId) {
		return Uri.withAppendedPath(COMMUNITY_ACTIVITIES_URI, communityId);
	}
    
	public static int matchUri(Uri uri) {
		return URI_MATCHER.match(uri);
	}
	
	@Override
	protected String getDeleteSelection(Uri uri) {
		// ACCESSED is an optional query parameter that limits the delete to rows last accessed
		// before the given value.
		String accessedFrom = uri.getQueryParameter("ACCESSED");
		String id;
		if (TextUtils.isEmpty(accessedFrom)) {
			id = getSelection(uri);
		} else {
			StringBuilder builder = new StringBuilder(getSelection(uri));
			// Adds "and" only when the base selection is non-empty, so a bare ACCESSED filter
			// still forms valid SQL.
			if (builder.length() > 0) {
				builder.append(" and ");
			}
			builder.append("ACCESSED");
			builder.append(" < ");
			// The value is trimmed and parsed as a long, so a non-numeric value throws
			// NumberFormatException. For example, " 1000" appends "ACCESSED < 1000".
			builder.append(Long.parseLong(accessedFrom.trim()));
			id = builder.toString();
		}

		return id;
	}
	
	// ACTIVITY HELPER METHODS
	
	public static Intent createOutlineIntent(Context context, String id) {
		Intent intent = new Intent(context, OutlineActivity.class);
		intent.setData(buildActivityUri(id));
		return intent;
	}
	
	public static Intent createEntryIntent(Context context, String entryId) {
		Intent intent = null;
		// When the entry is not stored locally, the user is sent to ActivityEntryLoader with the
		// id as an extra. When it is stored, its type picks a section page or an entry page on the
		// server.
		ActivityEntry entry = ActivityViews.loadEntry(context, entryId);
		if (entry == null) {
			intent = new Intent(context, ActivityEntryLoader.class);
			intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
		} else {
			if ("section".equals(entry.getType())) {
				intent = createSectionWebIntent(context, entry.getActivity(), entryId);
			} else {
				intent = createEntryWebIntent(context, entry.getActivity(), entryId);
			}
		}
		return intent;
    }
	
	public static Intent createEntryWebIntent(Context context, String activityId, String entryId) {
		// Builds "<server>/activities/ShowActivityEntry?uid=<activity>&entryUid=<entry>" from the
		// current ServerConfig instance.
		Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().getServerUri().toString()).buildUpon();
		builder.appendPath("activities");
		builder.appendPath("ShowActivityEntry");
		builder.appendQueryParameter("uid", activityId);
		builder.appendQueryParameter("entryUid", entryId);
		
		// Passes the entry_thread string as the title and ActivitiesWebview as the class name for
		// the web intent.
		return IntentUtils.createWebIntentForActivity(builder.toString(), context.getString(R.string.entry_thread) , null, ActivitiesWebview.class.getName());
	}
	
	public static Intent createSectionWebIntent(Context context, String activityId, String sectionId) {
		// Follows the same pattern as createEntryWebIntent but targets ShowSection with a
		// sectionUid parameter and uses the section title string.
		Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().getServerUri().toString()).buildUpon();
		builder.appendPath("activities");
		builder.appendPath("ShowSection");
		builder.appendQueryParameter("uid", activityId);
		builder.appendQueryParameter("sectionUid", sectionId);
		
		return IntentUtils.createWebIntentForActivity(builder.toString(), context.getString(R.string.section) , null, ActivitiesWebview.class.getName());
	}
}
