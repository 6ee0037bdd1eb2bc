/*
 * Turns search and typeahead content URIs into SQL against account-scoped tables. matchUri
 * classifies a URI into a code. getTable, getIdSelection, getIdArgs, isItemUri, getSortOrder and
 * onPreBulkInsert all switch on that code to pick a table, a WHERE clause and an ORDER BY. Result
 * and facet rows are tied to a shared row in search_content_queries, keyed by "<scope>/<query>"
 * and looked up or created on demand. The static builders produce the URI shapes that these
 * switches expect. Typeahead has extra rules for people results: employee rows are kept apart from
 * the other sources, and they are deleted whenever a typeahead batch is inserted.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.search.SearchState;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.search.model.SearchFacet;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class SearchProvider extends DataProvider {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " +
			"5724-S68, Copyright Example Corp. 2015    All Rights Reserved. " +
			"US Government Users Restricted Rights - Use, duplication or disclosure " +
			"restricted by GSA ADP Schedule Contract with Example Corp."; 

	public static final String authority = ProviderAuthorities.searchAuthority;
    public static final Uri baseUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority);

	/**
	 * Search URIs hang below content as content/<scope>/<query>. Results sit at
	 * content/result/<queryId>/<id>, facets at content/facet/..., and facet queries at
	 * content/facet/query/<scope>/<query>[/<type>].
	 */
	public static final Uri contentUri = Uri.withAppendedPath(baseUri, "content");
	public static final Uri resultUri = Uri.withAppendedPath(contentUri, "result");
	public static final Uri facetUri = Uri.withAppendedPath(contentUri, "facet");
	public static final Uri facetQueryUri = Uri.withAppendedPath(facetUri, "query");

	/**
	 * The wildcard URIs below use literal '*' segments and mirror the patterns registered with
	 * uriMatcher.
	 */
	public static final Uri contentWildcardUri = Uri.withAppendedPath(contentUri, "*/*");
	public static final Uri resultWildcardUri = Uri.withAppendedPath(resultUri, "*/*");
	public static final Uri facetWildcardUri = Uri.withAppendedPath(facetUri, "*/*");
	public static final Uri facetDeepWildcardUri = Uri.withAppendedPath(facetUri, "*/*/*");
	public static final Uri facetQueryWildcardUri = Uri.withAppendedPath(facetQueryUri, "*/*");
	public static final Uri facetQueryTypeUri = Uri.withAppendedPath(facetQueryWildcardUri, "*");

	/**
	 * Typeahead URIs take the forms typeahead, typeahead/<scope key>, typeahead/<scope
	 * key>/<communityId or query> and typeahead/<scope key>/<communityId>/<query>;
	 * buildTypeaheadUri builds them.
	 */
	public static final Uri typeaheadUri = Uri.withAppendedPath(baseUri, "typeahead");
	    //fixed placeholder item uri below the typeahead uri
	    public static final Uri typeaheadPlaceholderUri = Uri.withAppendedPath(typeaheadUri, "12345678-1234-1234-1234-1234567890ab");
	public static final Uri typeaheadWildcardUri = Uri.withAppendedPath(typeaheadUri, "*/*");
	
    /**
     * Shared by all instances and by the static builders through matchUri.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // NOTE: order of add is important - earlier values take precedence in matches
        uriMatcher.addURI(authority, "content/result/*/*", 0x111); // 273
        uriMatcher.addURI(authority, "content/facet/query/*/*", 0x122); // 290
        uriMatcher.addURI(authority, "content/facet/query/*/*/*", 0x123); // 291
        uriMatcher.addURI(authority, "content/facet/*/*", 0x120); // 288
        uriMatcher.addURI(authority, "content/facet/*/*/*", 0x121); // 289
        uriMatcher.addURI(authority, "content/*/*", 0x110); // 272

        // Two typeahead depths share code 0x202, so three and four segment typeahead paths are
        // handled alike by every switch.
        uriMatcher.addURI(authority, "typeahead", 0x200); // 512
        uriMatcher.addURI(authority, "typeahead/*", 0x201); // 513
        uriMatcher.addURI(authority, "typeahead/*/*", 0x202); // 514
        uriMatcher.addURI(authority, "typeahead/*/*/*", 0x202); // 514
    }
    
    /**
     * Wraps uriMatcher.match and returns NO_MATCH for a null URI. The one adjustment is for code
     * 0x201 (typeahead/<x>): if x fails isValidTypeaheadId, the code becomes 0x202 and the URI is
     * treated as a typeahead query rather than an item. For example, typeahead/jo becomes 0x202,
     * while typeahead/<8-4-4-4-12 hex id> stays 0x201.
     */
    public static int matchUri(Uri uri) {
    	int matched = UriMatcher.NO_MATCH;
    	if (uri != null) {
    		matched = uriMatcher.match(uri);
    		switch (matched) {
	    		case 0x201: // 513
	    			//check for invalid uris with this match code
	    			//note that path is the same as invalid typeahead query for people case, need to tread carefully
	    			if (!uri.getPathSegments().isEmpty() && !isValidTypeaheadId(uri)) {
	    				matched = 0x202; // 514
	    			}
	    			break;
	    		default:
	    			break;
    		}
    	}
    	return matched;
    }
    
    /**
     * Reads the last path segment. If any segment equals the PROFILES scope key, that last segment
     * must be all digits. Otherwise it must be 32 hex digits, a dash and 3 hex digits, or the
     * 8-4-4-4-12 hex UUID form. The caller must make sure the path has at least one segment,
     * because segments.get(-1) would throw.
     */
    private static boolean isValidTypeaheadId(Uri uri) {
		boolean valid = false;
		List<String> segments = uri.getPathSegments();
		int lastIndex = segments.size() - 1;
		String last = segments.get(lastIndex);
		if (segments.contains(SearchScope.PROFILES.getKey())) {
			valid = TextUtils.isDigitsOnly(last);
		} else {
			//if id matches uuid format it's valid
			valid = (last.matches("[a-fA-F0-9]{32}\\-[a-fA-F0-9]{3}")
					|| last.matches("[a-fA-F0-9]{8}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{12}"));
		}
		return valid;
    }

	
    /**
     * Helper function to get the query ID for the query corresponding with the specified Uri.
     *  This function searches for an existing query ID in the table corresponding with the
     *  specified account.  If the entry is not present and createQuery is set, this function
     *  instead inserts this query into the table; otherwise -1 is returned. Facets or Results
     *  associated with this query can then use this query ID.
     */
    private long getOrCreateQueryId(Uri uri, boolean createQuery) {
    	
        // The key is built from the last two segments, so content/ALL/<json> gives "ALL/<json>".
        // For code 0x123 the index moves back by one to skip the type. For example,
        // content/facet/query/ALL/<json>/tag has 6 segments: i starts at 4, drops to 3, and the
        // key is again "ALL/<json>". Results and facets for the same search therefore share one
        // query id.
        List<String> pathSegments = uri.getPathSegments();
        int i = pathSegments.size() - 2;  // start with second-to-last segment
        
        // special handling when path includes type param:
        switch (matchUri(uri)) {
        case 0x123:
            // uri is content/facet/query/<scope>/<query>/<type>; modify path index to exclude type param
            i--;
            break;
        }
        
        String query = pathSegments.get(i) + "/" + pathSegments.get(i+1);
        
        long queryId = -1;
        String tableName = getAccountTable("search_content_queries", uri);
        SQLiteDatabase db = getWritableDb();
        Cursor searchQuery = null;
        try {
        	// Parameter binding keeps the JSON query text out of the SQL string. Only the first
        	// matching row is used.
        	searchQuery = db.query(tableName, new String[] { "_id" }, "QUERY" + " = ?", new String[]{query}, null, null, null);
	        if (searchQuery.moveToNext()) {
	            queryId = searchQuery.getLong(0);
	        } else {
	            if (createQuery) {
	                ContentValues value = new ContentValues(1);
	                value.put("QUERY", query);
	                // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, so
	                // callers can receive -1 here as well as in the not-found case.
	                queryId = db.insert(tableName, null, value);
	            }
	        }
        } finally {
        	if (searchQuery != null) {
        		// Closing in finally releases the cursor even when the query or insert throws.
        		searchQuery.close();
        	}
        }

        return queryId;
    }

    /**
     * Used for the facet type segment of 0x123 URIs.
     */
    public String getLastSegment(Uri queryUri) {
    	List<String> pathSegments = queryUri.getPathSegments();
        return pathSegments.get(pathSegments.size() -1);
    }
    
    /**
     * Builds a default ORDER BY only for content search URIs. The scope comes from the URI through
     * SearchUtils.parseSearchUri; a missing scope counts as ALL. For example, ALL gives
     * "PROMOTEDCOUNT DESC,RELEVANCE DESC", UPDATES gives "UPDATED DESC", and any other scope sorts
     * by relevance alone. For every other code the method returns null.
     */
    private String getSortOrder(Uri uri) {
    	String sortOrder = null;
    	switch (matchUri(uri)) {
    	case 0x100: // 256
    	case 0x110: // 272
    	case 0x111: // 273
    		// determine proper sort based on scope
    		Bundle args = SearchUtils.parseSearchUri(uri);
    		String scopeVal = args.getString("searchScope");
    		SearchScope scope = TextUtils.isEmpty(scopeVal) ? SearchScope.ALL : SearchScope.parseScope(scopeVal.toUpperCase());
    		StringBuilder sb = new StringBuilder();
    		switch(scope) {
	    		case ALL:
			        // promoted count first, relevance second
			        sb.append("PROMOTEDCOUNT").append(" ").append("DESC").
	        					append(",").
	        					append("RELEVANCE").append(" ").append("DESC");
	    			break;
	    		case UPDATES:
	    			// update time first
			        sb.append("UPDATED").append(" ").append("DESC");
	    			break;
	    		default:
	    			sb.append("RELEVANCE").append(" ").append("DESC");
    		}
    		sortOrder = sb.toString();
    		break;
    	}
    	return sortOrder;
    }
    
    @Override
    protected Cursor queryInternal(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, boolean notifyErrors) {
    	Cursor c;
    	// A sort order passed by the caller always wins; the scope-based sort fills in only when
    	// none is given.
    	if (TextUtils.isEmpty(sortOrder)) {
    		// check uri to see if sort should be applied
    		sortOrder = getSortOrder(uri);
    	}
    	
		c = super.queryInternal(uri, projection, selection, selectionArgs, sortOrder, notifyErrors);
		
		// register content observer for typeahead uri to invoke requery
		switch (matchUri(uri)) {
		case 0x202: // 514
        	List<String> pathSegments = uri.getPathSegments();
        	String source = pathSegments.get(1);
        	if (!SearchScope.PROFILES.getKey().equals(source)) {
				c.setNotificationUri(getContext().getContentResolver(), typeaheadUri);
        	}
		}
    	
    	return c;
    }
    
    @Override
    protected String getTable(Uri uri) {
    	
    	String tableName;
        switch (matchUri(uri)) {
        case 0x110: // 272
        case 0x111: // 273
            tableName = "search_content_results";
            break;
        case 0x120: // 288
        case 0x121: // 289
        case 0x122: // 290
        case 0x123: // 291
            tableName = "search_content_facets";
            break;
        case 0x200: // 512
        case 0x201: // 513
        case 0x202: // 514
            tableName = "search_typeahead";
            break;
        default: 
        	return null;    	
        }
    	
        return getAccountTable(tableName, uri);
    }
    
    @Override
    protected String getIdSelection(Uri uri) {
        String and = " AND ";  // common phrase for AND statement
        String selection = "";
        // With customSelection=true the method returns an empty selection, so only the where
        // clause from the caller applies. buildEmployeeExclusionUri relies on this.
        boolean customSelection = uri.getBooleanQueryParameter("customSelection", false);
        
        if (customSelection) {
        	//the caller supplies the whole selection
        } else {
	        List<String> pathSegments = uri.getPathSegments();
	        StringBuilder sb = new StringBuilder();
	        switch (matchUri(uri)) {
	        // Creating the query id here means a query for a search that has never been seen
	        // registers a new query row. The id is quoted as a string literal, for example QUERYID
	        // = '7'.
	        case 0x110: // 272 content/<scope>/<query>
	            sb.append("QUERYID").append(" = ").
	            append(DatabaseUtils.sqlEscapeString(String.valueOf(getOrCreateQueryId(uri, true))));
	            selection = sb.toString();
	            break;
	        // In content/result/<queryId>/<id> the query id is already in segment 2, so no lookup
	        // is needed. The ? is paired with the arguments from getIdArgs.
	        case 0x111: // 273 content/<scope>/<query>/<id>
	            sb.append("QUERYID").append(" = ").
	                append(DatabaseUtils.sqlEscapeString(pathSegments.get(2))).
	                append(and);
	            sb.append("ID").append(" = ?");
	            selection = sb.toString();
	            break;
	        case 0x120: // 288 facet/<scope>/<query>
	            sb.append("QUERYID").append(" = ").
	            append(DatabaseUtils.sqlEscapeString(pathSegments.get(2)));
	            selection = sb.toString();
	            break;
	        case 0x121: // 289 facet/<scope>/<query>/<id>
	            sb.append("QUERYID").append(" = ").
	                append(DatabaseUtils.sqlEscapeString(pathSegments.get(2))).
	                append(and);
	            sb.append("ID").append(" = ?");
	            selection = sb.toString();
	            break;
	        case 0x122: // 290 facet/query/<scope>/<query>
	            sb.append("QUERYID").append(" = ").
	            	append(DatabaseUtils.sqlEscapeString(String.valueOf(getOrCreateQueryId(uri, true))));
	            selection = sb.toString();
	            break;
	        case 0x123: // 291 facet/query/<scope>/<query>/<type>
	            sb.append("QUERYID").append(" = ").
		            append(DatabaseUtils.sqlEscapeString(String.valueOf(getOrCreateQueryId(uri, true)))).
		            append(and);
	            sb.append("TYPE").append(" = ").
		            append(DatabaseUtils.sqlEscapeString(String.valueOf(getLastSegment(uri))));
		        selection = sb.toString();
	            break;
	        // SQLite LIKE is case-insensitive for ASCII, so comparing UPPER(SOURCE) with
	        // 'employee' still excludes employee rows in any case.
	        case 0x200: // 512: typeahead/
        		String employee = "employee";
	            sb.append("UPPER(").append("SOURCE").append(")").
	            	append(" NOT LIKE ").
	            	append(DatabaseUtils.sqlEscapeString(employee));
	            selection = sb.toString();
	            break;
	        case 0x201: //513: typeahead/<uuid> ...required base class selection is appropriate
	        	selection = super.getIdSelection(uri);
	        	break;
	        case 0x202: // 514: typeahead/<id>/<query>
	        	// Segment 1 is the scope key. For THIS_COMMUNITY, segment 2 is the community id;
	        	// for other scopes, segment 2 is the query when it is present.
	        	String id = pathSegments.get(1);
	        	boolean hasQueryString = pathSegments.size() >= 3;
	        	boolean isPeopleSearch = SearchScope.PROFILES.getKey().equals(id);
	        	if (SearchScope.ALL.getKey().equals(id) || SearchScope.THIS_COMMUNITY.getKey().equals(id)) {
	        		if (SearchScope.THIS_COMMUNITY.getKey().equals(id)) {
	        			// check for item urls or widget instance ids
	        			String[] paths = CommunityUtils.getWidgetInstanceIds(getContext(), pathSegments.get(2));
	        			// Keeps rows whose ID is one of the community's widget instance ids, or
	        			// whose URL contains any of them. For example, ids {a,b} give "( ID IN
	        			// ('a', 'b') OR URL LIKE '%a%' OR URL LIKE '%b%' ) AND ".
	        			sb.append("( ").append("ID").append(buildInClause(paths)).
	        						append(" OR ").append(buildLikeClause("URL", paths)).
	        							append(" ) AND ");
	        			// set flag to indicate query string is to be an additional param
	        			hasQueryString = pathSegments.size() == 4; 
	        		}
	        		//exclude the employees from the results
		            sb.append("UPPER(").append("SOURCE").append(")").
		            	append(" NOT LIKE ").
		            	append(DatabaseUtils.sqlEscapeString("employee"));
	        	} else {
	        		// specific filtering
	        		if (SearchScope.BOOKMARKS.getKey().equals(id)) {
	        			// Bookmarks and people are stored under their own SOURCE names, so the
	        			// scope key is mapped before the upper-cased compare.
	        			id = "bookmarks";
	        		} else if (SearchScope.PROFILES.getKey().equals(id)) {
	        			id = "employee";
	        		}
	        		sb.append("UPPER(").append("SOURCE").append(")").
		        		append(" = ").
		        		append(DatabaseUtils.sqlEscapeString(id.toUpperCase()));
	        		// communities needs extra filtering on item type
	        		if (SearchScope.COMMUNITIES.getKey().equals(id)) {
	        			// Communities also needs a filter on ITEMTYPE: rows with the community
	        			// item type, a null type or an empty type are kept.
	        			sb.append(and)
	        			.append("(").append("ITEMTYPE").append(" = ").
	        				append(DatabaseUtils.sqlEscapeString(SearchUtils.SearchItemType.COMMUNITIES_COMMUNITY.getItemTypeName())).
	        				append(" OR ").
	        				append("ITEMTYPE").append(" IS NULL OR ").
	        				append("ITEMTYPE").append(" = ").append(DatabaseUtils.sqlEscapeString("")).
	        			append(")");
	        		}
	        	}
	        	// The query text filters titles with a substring LIKE, for example "jo" becomes
	        	// TITLE LIKE '%jo%'. People results get no title filter. A people request without
	        	// query text gets "1 = 0", so it returns no rows.
	        	if (hasQueryString && !isPeopleSearch) {
	        		sb.append(and);
			        sb.append("TITLE").append(" LIKE ").
			        		append(DatabaseUtils.sqlEscapeString("%"+uri.getLastPathSegment()+"%"));
	        	} else if (!hasQueryString && isPeopleSearch) {
	        		//exclude people with no query string
	        		sb.append(and).append("1 = 0");
	        	}
	            selection = sb.toString();
	            break;
	        default:
	        	selection = super.getIdSelection(uri);
	    	}
        }
        return selection;
    }
    
    /**
     * Joins one "col LIKE '%p%'" term per path with OR.
     */
    private String buildLikeClause(String colName, String[] paths) {
    	StringBuilder sb = new StringBuilder();
    	for (int i=0; i<paths.length; i++) {
    		String path = paths[i];
    		sb.append(colName).append(" LIKE ").append(DatabaseUtils.sqlEscapeString("%"+path+"%"));
    		if (i < (paths.length-1)) {
    			sb.append(" OR ");
    		}
    	}

		return sb.toString();
    }
    
    /**
     * Builds " IN ('p1', 'p2', ...)" and escapes each value with sqlEscapeString.
     */
    private String buildInClause(String[] paths) {
    	StringBuilder sb = new StringBuilder();
    	sb.append(" IN (");
    	for (int i=0; i<paths.length; i++) {
    		String path = paths[i];
    		sb.append(DatabaseUtils.sqlEscapeString(path));
    		if (i < (paths.length-1)) {
    			sb.append(", ");
    		}
    	}
    	sb.append(")");

		return sb.toString();
    }

    @Override
    protected String[] getIdArgs(Uri uri) {
    	String[] idArgs;
        switch (matchUri(uri)) {
        case 0x201: // 513: typeahead/<uuid> after validating case 514
        	// Only a typeahead id that passes validation is bound as an item argument; anything
        	// else gets no arguments.
        	idArgs = isValidTypeaheadId(uri) ? super.getIdArgs(uri) : null;
        	break;
    	default:
        	idArgs = super.getIdArgs(uri);
    	}
    	
        return idArgs;
    }
    
    @Override
    protected boolean isItemUri(Uri uri) {
        boolean isItem;
        switch (matchUri(uri)) {
        case 0x111: // 273
        case 0x121: // 289
            isItem = true;
            break;
        case 0x201: // 513: typeahead/<uuid> after validating case 514
        	isItem = isValidTypeaheadId(uri);
        	break;
    	default:
        	isItem = false;
        	break;
        }
        return isItem;
    }
    
    @Override
    public Uri getItemUri(Uri baseUri, ContentValues values) {
    	
        Uri uri;
        switch (matchUri(baseUri)) {
        
        case 0x110: // 272
        case 0x111: // 273
            uri = Uri.withAppendedPath(resultUri, values.getAsString("QUERYID") + "/" + values.getAsString("ID"));
            break;
        case 0x120: // 288
        case 0x121: // 289
        case 0x122: // 290
        case 0x123: // 291
            uri = Uri.withAppendedPath(facetUri, values.getAsString("QUERYID") + "/" + values.getAsString("ID"));
            break;
        case 0x200: // 512
        case 0x201: // 513
        case 0x202: // 514
            uri = Uri.withAppendedPath(typeaheadUri, values.getAsString("ID"));
            break;
        default:
            uri = null;
        }
        return uri;
    }
    
    @Override
    protected void onPreBulkInsert(Uri uri, ContentValues[] values, boolean reset) {
        switch (matchUri(uri)) {
        
        case 0x110: // 272
        case 0x111: // 273
            // Stamps the same query id on every row, so the QUERYID filters in getIdSelection find
            // them. The id is created here if the search has not been stored yet.
            long queryId = getOrCreateQueryId(uri, true);
            for (ContentValues value : values) {
                value.put("QUERYID", queryId);
            }
            super.onPreBulkInsert(uri, values, reset);
            break;
        case 0x122: // 290
            queryId = getOrCreateQueryId(uri, true);
            for (ContentValues value : values) {
                value.put("QUERYID", queryId);
            }
            super.onPreBulkInsert(uri, values, reset);
            break;
        case 0x202: // 514
        	// For non-people scopes the base pre-insert runs before stored employee rows are
        	// deleted; for people it runs after. In both cases the employee rows are deleted
        	// before this batch of rows is written.
        	boolean isPeople = SearchScope.PROFILES.getKey().equals(uri.getPathSegments().get(1));
        	if (!isPeople) {
        		super.onPreBulkInsert(uri, values, reset);
        	}
        	//remove the stored people results before inserting
        	String employee = "employee".toUpperCase();
        	employee = DatabaseUtils.sqlEscapeString(employee);
        	// The exclusion URI carries customSelection, so getIdSelection adds nothing and only
        	// this UPPER(SOURCE) = 'EMPLOYEE' clause chooses the rows to delete.
        	delete(buildEmployeeExclusionUri(), "UPPER("+"SOURCE" + ") = " + employee, null);
        	if (isPeople) {
        		super.onPreBulkInsert(uri, values, reset);
        	}
            break;
        default: 
        	super.onPreBulkInsert(uri, values, reset);
        	break;
        }
    }
    
    public static Uri buildContentUri(Uri uri) {
    	Uri.Builder builder = SearchProvider.contentUri.buildUpon();
        List<String> pathSegments = uri.getPathSegments();
        // Accepts any search URI and reduces it to content/<scope>/<query>. For example,
        // content/facet/query/ALL/<json>/tag becomes content/ALL/<json>. The indexing is the same
        // as in getOrCreateQueryId.
        int i = pathSegments.size() - 2;  // start with second-to-last

        // special handling when path includes type param:
        switch (matchUri(uri)) {
        case 0x123:
            // uri is content/facet/query/<scope>/<query>/<type>; modify path index to exclude type param
            i--;
            break;
        }

        // <scope>/<query>
        builder.appendPath(pathSegments.get(i));
        builder.appendPath(pathSegments.get(i+1));
        return builder.build();
    }
    
    /**
     * Build a {@link SearchProvider} Uri for querying in the specified {@link SearchScope}. 
     * @param searchState the search to build the uri for
     * @param pinned indicate if the constraints should be included or not
     * @return the search uri
     */
    public static Uri buildSearchUri(SearchState searchState, boolean pinned) {
    	//the constraints are only sent when pinned
		return SearchProvider.buildScopedUri(searchState.getScope(), searchState.getQuery(), pinned ? searchState.getConstraints() : null);
    }

    /**
     * Build a {@link SearchProvider} Uri for querying the specified {@link SearchScope}.
     * If the specified scope is null, then {@link SearchScope#ALL} will be used by default.
     */
    public static Uri buildScopedUri(SearchScope scope, String query, List<SearchFacet> constraints) {
        SearchScope sc = scope == null ? SearchScope.ALL : scope;
        Uri.Builder builder = SearchProvider.contentUri.buildUpon();
        builder.appendPath(sc.name());
        builder.appendPath(SearchUtils.buildSearchJson(query, constraints));
        return builder.build();
    }


    /**
     * Same segment extraction as buildContentUri, but rooted at content/facet/query, which gives a
     * 0x122 URI.
     */
    public static Uri buildFacetQueryUri(Uri uri) {
        Uri.Builder builder = SearchProvider.facetQueryUri.buildUpon();
        List<String> pathSegments = uri.getPathSegments();
        int i = pathSegments.size() - 2;  // start with second-to-last

        // special handling when path includes type param:
        switch (matchUri(uri)) {
        case 0x123:
            // uri is content/facet/query/<scope>/<query>/<type>; modify path index to exclude type param
            i--;
            break;
        }

        // <scope>/<query>
        builder.appendPath(pathSegments.get(i));
        builder.appendPath(pathSegments.get(i+1));
        return builder.build();
    }
    
    public static Uri buildFacetQueryPath(SearchScope scope, String query, List<SearchFacet> constraints) {
        SearchScope sc = scope == null ? SearchScope.ALL : scope;
        Uri.Builder builder = SearchProvider.facetQueryUri.buildUpon();
        builder.appendPath(sc.name());
        builder.appendPath(SearchUtils.buildSearchJson(query, constraints));
        return builder.build();
    }
    
    /**
     * Adding the type as a third segment after facet/query gives the 0x123 form, which
     * getIdSelection filters by TYPE.
     */
    public static Uri buildFacetQueryItemUri(SearchScope scope, String query, List<SearchFacet> constraints, String type) {
    	Uri uri = buildFacetQueryPath(scope, query, constraints);
    	Uri.Builder builder = uri.buildUpon();
    	builder.appendPath(type);
        return builder.build();
    }
    
    private static Uri buildEmployeeExclusionUri() {	
    	//the same method used for the query should work just fine here since we're only interested in the SearchScope set by buildTypeaheadUri
    	//all we need is a customSelection so the people removal clause is not in the query
		SearchState state = new SearchState();
    	// Only the PROFILES scope matters here, because the query is empty. buildTypeaheadUri then
    	// produces typeahead/<profiles key>.
    	state.setScope(SearchScope.PROFILES);
    	return buildTypeaheadUri(state).buildUpon().appendQueryParameter("customSelection", "true").build();
    }
    
    /**
     * A null state gives the bare typeahead URI. A scope other than ALL, or any query text, adds
     * the scope key. THIS_COMMUNITY also adds the community id from the extras, and query text
     * adds a last segment. For example, ALL with query "jo" gives typeahead/<all key>/jo, and ALL
     * with no query gives just typeahead (0x200).
     */
    public static Uri buildTypeaheadUri(SearchState state) {
    	Uri.Builder builder = SearchProvider.typeaheadUri.buildUpon();
    	if (state != null) {
	    	SearchScope ss = state.getScope();
	    	String ssq = state.getQuery();
	    	Bundle extra = state.getExtras();
	    	boolean hasQueryString = !TextUtils.isEmpty(ssq);
	    	if (ss == null) {
	    		ss = SearchScope.ALL;
	    	}
	    	if (!SearchScope.ALL.equals(ss) || hasQueryString) {
		    	builder = builder.appendPath(ss.getKey());
	    		if (SearchScope.THIS_COMMUNITY.equals(ss) && extra != null) {
	    			builder = builder.appendPath(extra.getString("com.ibm.lotus.connections.mobile.CommunityId"));
	    		}
	    	}
	    	if (hasQueryString) {
	    		builder = builder.appendPath(ssq);
	    	}
    	}
    	return builder.build();
    }
}
