/*
 * Maps document-library content URIs, by the code DocLibraryProvider.matchUri returns, onto what a
 * sync needs: the model object to parse into, the server path used as cache key, request
 * parameters and repeated category filters. After a response is parsed, handleResult checks that a
 * single entry's id matches the requested one, stamps parent and library ids on feed entries,
 * parses property-sheet templates and writes version data back to the provider, then hands off to
 * the base class. Static helpers build the same /atom/library paths from raw ids, and build
 * Intents that open the library, folder, file and draft screens.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.communities.model.WidgetInstance;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryComment;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryDocType;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryInfoEntry;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryShare;
import com.ibm.lotus.connections.mobile.doclibrary.model.PropertySheet;
import com.ibm.lotus.connections.mobile.doclibrary.model.PropertySheetTemplate;
import com.ibm.lotus.connections.mobile.files.model.FileDownload;
import com.ibm.lotus.connections.mobile.files.model.FileLikes;
import com.ibm.lotus.connections.mobile.files.model.FileVersion;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.model.JsonFeed;
import com.ibm.lotus.connections.mobile.model.adapter.DecimalConverter;
import com.ibm.lotus.connections.mobile.pages.communities.DocLibraryActivity;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryDraftDetails;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryFileDetails;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryFolderDetails;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.pelrara.android.common.StreamUtils;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The URI-dispatching methods all switch on the same match codes, so a new URI type needs a case
 * in createModel, getCacheKey and getBundle, and in handleResult where its results need fixing up.
 * A code missing from a switch gets null or no extra parameters.
 */
public class DocLibraryDataService extends BaseDataService
{
	@Override
	public ModelObject createModel(Uri uri)
	{
		// Stays null for any code without a case, so an unrecognised URI gets no model.
		ModelObject result = null;
		switch (DocLibraryProvider.matchUri(uri))
		{
		// library, view and folder feeds
		case 256:
		case 259:
		case 260:
		case 272:
		case 258:
			result = new Feed<DocLibraryEntry>(DocLibraryEntry.class);
			break;
		// document and draft comments
		case 512:
		case 513:
		case 4608:
			result = new Feed<DocLibraryComment>(DocLibraryComment.class);
			break;
		case 1792:
		case 5888:
			result = new DocLibraryInfoEntry();
			break;

		// single document, draft or folder entries
		case 4353:
		case 4354:
		case 4369:
		case 4385:
			result = new DocLibraryEntry();
			break;
		// Likes (768) and downloads (1024) are parsed as JSON feeds, which matches the format=json
		// parameter getBundle adds for the same two codes.
		case 768:
			result = new JsonFeed<FileLikes>(FileLikes.class);
			break;
		case 1024:
			result = new JsonFeed<FileDownload>(FileDownload.class);
			break;
		// 2048 is a feed of document types and 6144 a single one; handleResult parses
		// property-sheet templates for both.
		case 2048:
			result = new Feed<DocLibraryDocType>(DocLibraryDocType.class);
			break;
		case 6144:
			result = new DocLibraryDocType();
			break;
		// Member feeds for a document (1552) and a folder (1568), as their cache keys show.
		case 1552:
		case 1568:
			result = new Feed<DocLibraryShare>(DocLibraryShare.class);
			break;
		// handleResult uses this version feed to update VERSIONS and VERSIONID on the cached
		// document row.
		case 1280:
			result = new Feed<FileVersion>(FileVersion.class);
			break;
		}
		return result;
	}
	
	@Override
	public String getServiceName(Uri uri)
	{
		// The same name is returned for every URI, so all document-library requests go to one
		// service whatever their match code.
		return "dm";
	}

	/**
	 * Parses url and returns the path segment before the last one. For "/atom/library/abc/feed"
	 * the segments are atom, library, abc, feed, and index 4 - 2 = 2 gives "abc". A URL with fewer
	 * than two path segments makes get throw IndexOutOfBoundsException.
	 */
	public static String getSecondLastSegment(String url) {
		Uri uri = Uri.parse(url);
		List<String> pathSegments = uri.getPathSegments();

		return pathSegments.get(pathSegments.size() - 2);
	}

	/**
	 * While the uid begins with '%' it is URI-decoded again, which undoes repeated
	 * percent-encoding. If the result begins with '{', the first and last characters are dropped,
	 * so "{abc}" becomes "abc". Null or one-character input is returned unchanged, and the last
	 * character is removed without checking that it is '}'.
	 */
	public static String decodeUid(String uid){
		if (uid != null && uid.length() >= 2){
			while(uid.charAt(0) == '%'){
				uid = Uri.decode(uid);
			}

			if (uid.charAt(0) == '{') {
				uid = uid.substring(1, uid.length()-1);
			}
		}

		return uid;
	}

	/**
	 * Builds the server-relative Atom path used as the cache key for the URI; codes without a case
	 * return null. Codes 258 and 2048 read the provider's library-info row, so for them this
	 * method runs a synchronous ContentResolver query.
	 */
	@Override
	public String getCacheKey(Uri uri) {
		List<String> pathSegments = uri.getPathSegments();
		// <arg1> is the library uid, <arg2> the document, draft or folder uid
		String cacheKey = null;
		
		Cursor cursor = null;
		Uri docLibInfoUri = null;
		
		switch (DocLibraryProvider.matchUri(uri)) {
		// Here the library uid is the last segment, not segment 1 as in most other cases.
		case 256:
			cacheKey = "/atom/library/<arg1>/feed";
			cacheKey = cacheKey.replace("<arg1>", uri.getLastPathSegment());		
			break;
		// The drafts view depends on the library's approval type. When the stored APPROVALTYPE
		// equals "NONE", ignoring case, the CheckedOut view is used; a missing row, a null cursor
		// or any other value keeps myDrafts. For example, "none" selects CheckedOut and null
		// selects myDrafts.
		case 258:
			boolean userCreationEnabled = true;
			try {
				docLibInfoUri = DocLibraryProvider.buildLibraryInfoUri(pathSegments.get(1));
				cursor = ConnectionsApplication.getAppContext().getContentResolver().query(docLibInfoUri, new String[] {"APPROVALTYPE"}, null, null, null);
				if(cursor != null && cursor.moveToFirst() && "NONE".equalsIgnoreCase(cursor.getString(0))){
					userCreationEnabled = false;
				}
			}finally{
				// Runs even when the query or the read throws, so the cursor is never left open.
				if(cursor != null){
					cursor.close();
				}
			}
			if(userCreationEnabled){
				cacheKey = "/atom/library/<arg1>/view/myDrafts/feed";
				cacheKey = cacheKey.replace("<arg1>", pathSegments.get(1));
			}
			else{
				cacheKey = "/atom/library/<arg1>/view/CheckedOut/feed";
				cacheKey = cacheKey.replace("<arg1>", pathSegments.get(1));
			}
			break;
		case 259:
			cacheKey = "/atom/library/<arg1>/view/docsPendingApprovals/feed";
			cacheKey = cacheKey.replace("<arg1>", pathSegments.get(1));		
			break;
		case 260:
			cacheKey = "/atom/library/<arg1>/view/myPendingApprovals/feed";
			cacheKey = cacheKey.replace("<arg1>", pathSegments.get(1));		
			break;
		// The key is the library's own SHAREDDOCTYPESURL. When there is no row or the stored value
		// is null, the shared document-types path is used instead.
		case 2048:
			try {
				docLibInfoUri = DocLibraryProvider.buildLibraryInfoUri(pathSegments.get(1));
				cursor = ConnectionsApplication.getAppContext().getContentResolver().query(docLibInfoUri, new String[] {"SHAREDDOCTYPESURL"}, null, null, null);
				if(cursor != null && cursor.moveToFirst()){
					cacheKey = cursor.getString(0);
				}
				if(cacheKey == null){
					cacheKey = "/atom/library/shared/documenttypes/feed";
				}
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
			break;
		case 272:
			cacheKey = "/atom/library/<arg1>/folder/<arg2>/feed";
			cacheKey = cacheKey.replace("<arg1>", uri.getPathSegments().get(1));
			cacheKey = cacheKey.replace("<arg2>", uri.getPathSegments().get(2));
			break;
		// Comments (512) and versions (1280) share the document feed path as their key; getBundle
		// tells them apart with category=comment or category=version.
		case 512:
		case 1280:
			cacheKey = "/atom/library/<arg1>/document/<arg2>/feed";
			cacheKey = cacheKey.replace("<arg1>", uri.getPathSegments().get(1));
			cacheKey = cacheKey.replace("<arg2>", uri.getPathSegments().get(2));
			break;
		case 768:
			cacheKey = "/atom/library/<arg1>/document/<arg2>/recommendedby/feed";
			cacheKey = cacheKey.replace("<arg1>", pathSegments.get(1));
			cacheKey = cacheKey.replace("<arg2>", pathSegments.get(2));
			break;
		case 1024:
			cacheKey = "/atom/library/<arg1>/document/<arg2>/downloadedby/feed";
			cacheKey = cacheKey.replace("<arg1>", pathSegments.get(1));
			cacheKey = cacheKey.replace("<arg2>", pathSegments.get(2));
			break;
		case 1552:
			cacheKey = "/atom/library/<arg1>/document/<arg2>/members/feed";
			cacheKey = cacheKey.replace("<arg1>", pathSegments.get(1));
			cacheKey = cacheKey.replace("<arg2>", pathSegments.get(2));
			break;
		case 1568:
			cacheKey = "/atom/library/<arg1>/folder/<arg2>/members/feed";
			cacheKey = cacheKey.replace("<arg1>", pathSegments.get(1));
			cacheKey = cacheKey.replace("<arg2>", pathSegments.get(2));
			break;	
		case 4369:
			cacheKey = "/atom/library/<arg1>/folder/<arg2>/entry";
			cacheKey = cacheKey.replace("<arg1>", uri.getPathSegments().get(1));
			cacheKey = cacheKey.replace("<arg2>", uri.getPathSegments().get(2));
			break;
		// Delegates to documentEntryPath, so the key equals the path that helper builds from the
		// same ids.
		case 4353:
			cacheKey = documentEntryPath(pathSegments.get(1), pathSegments.get(2));
			break;
		case 513:
			cacheKey = "/atom/library/<arg1>/draft/<arg2>/feed";
			cacheKey = cacheKey.replace("<arg1>", pathSegments.get(1));
			cacheKey = cacheKey.replace("<arg2>", pathSegments.get(2));
			break;
		case 4354:
			cacheKey = "/atom/library/<arg1>/draft/<arg2>/entry";
			cacheKey = cacheKey.replace("<arg1>", uri.getPathSegments().get(1));
			cacheKey = cacheKey.replace("<arg2>", uri.getPathSegments().get(2));
			break;
		case 5888:
			cacheKey = "/atom/library/<arg1>/entry";
			cacheKey = cacheKey.replace("<arg1>", uri.getLastPathSegment());
			break;
		// Only this case percent-encodes its argument, with Uri.encode. The other cases and the
		// static path builders insert segments unencoded.
		case 6144:		
			cacheKey = "/atom/library/shared/documenttypes/<arg1>/entry";
			cacheKey = cacheKey.replace("<arg1>", Uri.encode(pathSegments.get(2)));
			break;
		}
		return cacheKey;
	}

	/**
	 * Starts from the base class's parameters and adds server query options for each code. An
	 * unmatched code returns the base bundle unchanged.
	 */
	@Override
	public Bundle getBundle(Uri uri, Bundle extras)
	{
		Bundle params = super.getBundle(uri, extras);
		switch (DocLibraryProvider.matchUri(uri))
		{
		case 768:
			params.putString("pageSize", "100");
			params.putString("format", "json");
			break;
		case 1024:
			params.putString("pageSize", "100");
			params.putString("format", "json");
			break;
		case 513:
			params.putString("acls", "true");
			params.putString("category", "draftcomment");
			break;
		case 512:
			params.putString("acls", "true");
			params.putString("category", "comment");
			break;
		// Feed requests ask for tags, ACLs, approval info, lock state and property sheets on each
		// entry, sorted by modified date descending (sK=modified, sO=dsc).
		case 256:
		case 272:
		case 259:
		case 260:
		case 258:
			putIncludeTagsAndAcls(params);
			params.putString("includeApprovalInfo", "true");
			params.putString("includeApprovers", "true");
			params.putString("includeLocked", "true");
			params.putString("includeLockOwner", "true");
			params.putString("includePropertySheets", "true");
			params.putString("sK", "modified");
			params.putString("sO", "dsc");
			break;
		case 5888:
			params.putString("includeApprovalInfo", "true");
			params.putString("includeApprovers", "true");
			params.putString("includePropertySheets", "true");
			break;
		case 6144:
			params.putString("includePropertySheetTypes", "true");
			break;
		// Document types come 100 per page, sorted by title ascending.
		case 2048:
			params.putString("pageSize", "100");
			params.putString("includePropertySheetTypes", "true");
			params.putString("sK", "title");
			params.putString("acls", "true");
			params.putString("sO", "asc");
			break;
		// Drafts first add approval flags, then fall through to the document case and get every
		// document flag as well. includePropertySheets is written twice under one key; the second
		// put overwrites the first with the same value.
		case 4354:
			params.putString("includeApprovalInfo", "true");
			params.putString("includeApprovers", "true");
			params.putString("includePropertySheets", "true");
			// falls through
		case 4353:
			putIncludeTagsAndAcls(params);
			params.putString("includeNotification", "true");
			params.putString("includeLocked", "true");
			params.putString("includeLockOwner", "true");
			params.putString("includeWorkingDraftInfo", "true");
			params.putString("includeRecommendation", "true");
			params.putString("includeSecurityInheritance", "true");
			params.putString("includePropertySheets", "true");
			break;
		case 1280:
			params.putString("acls", "true");
			params.putString("category", "version");
			break;
		}
		return params;
	}

	/**
	 * Returns name/value pairs for the library root (256) and folder (272) feeds, asking for
	 * folders, documents and drafts. The key category repeats three times, which a Bundle keyed by
	 * name cannot hold, so the pairs travel as a list. Other codes return null.
	 */
	@Override
	public ArrayList<String[]> getStringArrays(Uri uri)
	{
		ArrayList<String[]> results = null;
		switch (DocLibraryProvider.matchUri(uri))
		{
		case 256:
		case 272:
			results = new ArrayList<String[]>(3);
			results.add(new String[] { "category", "folder" });
			results.add(new String[] { "category", "document" });
			results.add(new String[] { "category", "draft" });
			break;
		}
		return results;
	}
	
	/**
	 * Used by the feed cases and the document-entry case, so both request tags and ACLs.
	 */
	private void putIncludeTagsAndAcls(Bundle args){
		args.putString("includeTags", "true");
		args.putString("acls", "true");
	}
	
	/**
	 * Every URI gets the same paging helper, built with "pageSize" and DocLibraryDateHelper; the
	 * other arguments are fixed values.
	 */
	@Override
	public PagingSyncHelper createConfig(Uri uri, Bundle extras)
	{
		return new PagingSyncHelper(false, null, null, "pageSize", new DocLibraryDateHelper(), false, (String[]) null);
	}
	
	/**
	 * Supplies the updated date used for paging keys. Objects that are not DocLibraryEntry use the
	 * base class's rule.
	 */
	static private class DocLibraryDateHelper extends DatePagingKeys
	{
		@Override
		public Date getUpdatedDate(ModelObject object) {
			Date result = null;
			if (object instanceof DocLibraryEntry) {
				DocLibraryEntry entry = (DocLibraryEntry) object;
				result = entry.getModifiedAsDate();
				// For example, a folder modified at 1,000,000 ms gets 2,000,000 ms, while a
				// document with the same time keeps 1,000,000. The category check here is
				// case-sensitive, unlike the one in handleResult.
				if ("folder".equals(entry.getCategory())) {
					result = new Date(result.getTime() * 2);	// Doubling the time keeps folders ahead of documents when sorted newest first
				}
			} else {
				result = super.getUpdatedDate(object);
			}
			return result;
		}
	}
	
	/**
	 * Tags requests with the library's root URL, which DocLibraryUtils resolves from the app
	 * context and the URI.
	 */
	@Override
	public String getTag(Uri uri, Bundle extras) {
		return DocLibraryUtils.getRootUrlFromUri(ConnectionsApplication.getAppContext(), uri);
	}

	/**
	 * Post-processes parsed results, then passes them to the base class, which runs last on every
	 * path that does not throw.
	 */
	@Override
	protected void handleResult(DataService dataService, int flag, Uri resourceUri, Bundle extras, ModelObject single, List<?> multiple) throws IOException {
		int matchedValue = DocLibraryProvider.matchUri(resourceUri);

		// Need to verify that the UID in the request matches that in the response 
		if (((matchedValue & 0x1000) != 0) && (single instanceof DocLibraryEntry)) {
			String requestUid = resourceUri.getLastPathSegment();
			String responseUid = ((DocLibraryEntry)single).getIdAsString();
			if (!requestUid.equals(responseUid))
				throw new AtomHttpException(404, "Response UID does not match request UID");
		}

		// Fill in the parent and library ids on the returned entries
		switch (matchedValue) {
		case 256:
		case 258:
		case 272:
		case 259:
		case 260:

			// For the library root (256), both ids are the last segment, so root entries have the
			// library as parent. For views 258, 259 and 260, the library id comes from the last
			// segment and the parent stays null. For the folder feed 272, neither id is set here,
			// so the fallback takes the library id from segment 1 and the parent id from segment
			// 2.
			String parentId = null;
			String libraryId = null;
			if (matchedValue == 256) {
				parentId = resourceUri.getLastPathSegment();
				libraryId = resourceUri.getLastPathSegment();
			} else if (matchedValue == 258 || matchedValue == 259 || matchedValue == 260) {
				libraryId = resourceUri.getLastPathSegment();
			}
			if (parentId == null && libraryId == null)
			{
				List<String> segments = resourceUri.getPathSegments();
				parentId = segments.get(2); 
				libraryId = segments.get(1);
			}
			if (multiple != null) {
				for (DocLibraryEntry entry : (List<DocLibraryEntry>) multiple) {
					entry.setParentid(parentId);
					entry.setLibraryId(libraryId);
					String category = entry.getCategory();
					// Folder entries get the folder flag set. The category is compared ignoring
					// case, and entries with a null category are skipped.
					if (category != null) {
						if (category.equalsIgnoreCase("folder"))
							entry.setIsFolderAsBoolean(true);
					}
				}
			}
			break;
		case 2048:
		case 6144:
			
			// Each property sheet's content is parsed into a PropertySheetTemplate and attached to
			// that sheet; document types with no sheets are skipped.
			if (multiple != null) {
				for (DocLibraryDocType docType : (List<DocLibraryDocType>) multiple) {
					if (docType.getPropertySheets() != null) {
						for (PropertySheet ps : docType.getPropertySheets()) {
							PropertySheetTemplate template = new PropertySheetTemplate();
							template.parse(ps.getContent());
							ps.setTemplateAsPropertySheetTemplate(template);
						}
					}
				}
			}
			break;
		case 4353:
		case 4354:
			// The library id from segment 1 is filled in only where the entry has none, so an id
			// supplied by the server is kept.
			String libraryId1 = resourceUri.getPathSegments().get(1);
			if (multiple != null) {
				for (DocLibraryEntry entry : (List<DocLibraryEntry>) multiple) {
					if (TextUtils.isEmpty(entry.getLibraryId())) {
						entry.setLibraryId(libraryId1);
					}
				}
			}
			break;
		case 1280:
			// Looks up the cached document row for this version feed. It writes back the number of
			// versions and the id of the version whose label matches the row's VERSIONLABEL,
			// formatted with DecimalConverter. If no label matches, only VERSIONS is updated; if
			// the row is missing, nothing is written.
			Uri docEntryUri = DocLibraryProvider.buildLibraryEntryUri(resourceUri.getPathSegments().get(1), resourceUri.getPathSegments().get(2));
			Context appContext1 = dataService.getApplicationContext();

			Cursor cursor = null;
			try {
				cursor = appContext1.getContentResolver().query(docEntryUri, new String[] { "VERSIONLABEL" }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					ContentValues vals = new ContentValues(2);
					vals.put("VERSIONS", multiple.size());
					for (FileVersion item : (List<FileVersion>) multiple) {
						// compareTo returning 0 means the two strings are equal, so the first
						// exactly matching label wins and the loop stops.
						if (item.getVersionLabel().compareTo(DecimalConverter.INSTANCE.formatDecimal(cursor.getFloat(0))) == 0) {
							vals.put("VERSIONID", item.getId());
							break;
						}
					}
					appContext1.getContentResolver().update(docEntryUri, vals, null, null);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			break;
		}
		super.handleResult(dataService, flag, resourceUri, extras, single, multiple);
	}


	/**
	 * Opens the folder details screen, passing tag as the community id along with the entry's
	 * library id, id and title text.
	 */
	public static Intent createFolderIntent(Context context, DocLibraryEntry entry, boolean shareDocumentType, String tag) {
		Intent intent = new Intent(context, DocLibraryFolderDetails.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.CommunityId", tag);
		intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", entry.getLibraryId());
		intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entry.getId());
		intent.putExtra("com.ibm.lotus.connections.mobile.titleExtra", entry.getTitle().getText());
		intent.putExtra("com.ibm.lotus.connections.mobile.ShareDocType", shareDocumentType);
		return intent;
	}

	/**
	 * The library id is the second-last segment of the root feed URL. The feed URL and the shared
	 * document-types URL are URL-decoded before they are passed on.
	 */
	public static Intent createLibraryIntent(Context context, WidgetInstance instance) {
		Intent intent = new Intent(context, DocLibraryActivity.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.CommunityId", instance.getCommunityId());
		intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", getSecondLastSegment(instance.getRootFeed()));
		intent.putExtra("com.ibm.lotus.connections.mobile.titleExtra", instance.getTitle());
		intent.putExtra("com.ibm.lotus.connections.mobile.feedExtra", StreamUtils.urlDecode(instance.getRootFeed()));
		intent.putExtra("com.ibm.lotus.connections.mobile.ShareDocType", instance.getShowDocTypesAsBoolean());
		intent.putExtra("com.ibm.lotus.connections.mobile.urlExtra", StreamUtils.urlDecode(instance.getSharedDocTypesUrl()));
		return intent;
	}

	/**
	 * File and draft intents both normalise the uid with decodeUid, so the details screen gets it
	 * without percent-encoding or braces; the library uid is passed unchanged.
	 */
	public static Intent createFileIntent(Context context, String libUid, String uid, boolean shareDocumentType) {
		Intent intent = new Intent(context, DocLibraryFileDetails.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", decodeUid(uid));
		intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", libUid);
		intent.putExtra("com.ibm.lotus.connections.mobile.ShareDocType", shareDocumentType);
		return intent;
	}

	public static Intent createDraftIntent(Context context, String libUid, String uid, boolean shareDocumentType) {
		Intent intent = new Intent(context, DocLibraryDraftDetails.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", decodeUid(uid));
		intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", libUid);
		intent.putExtra("com.ibm.lotus.connections.mobile.ShareDocType", shareDocumentType);
		return intent;
	}
	
	/**
	 * The static path builders fill the same templates that getCacheKey uses, from raw ids.
	 * String.replace replaces every occurrence, ids are inserted without encoding, and a null id
	 * throws NullPointerException.
	 */
	public static String libraryFeedPath(String librUid) { 
		String carg1 = "/atom/library/<arg1>/feed";
		carg1 = carg1.replace("<arg1>", librUid);
		return carg1;
	}
	
	public static String documentFeedPath(String librUid , String docUid) {
		String carg21 = "/atom/library/<arg1>/document/<arg2>/feed";
		carg21 = carg21.replace("<arg1>", librUid);
		carg21 = carg21.replace("<arg2>", docUid);
		return carg21;
	}
	
	public static String draftFeedPath(String librUid , String draftId) {
		String carg21 = "/atom/library/<arg1>/draft/<arg2>/feed";
		carg21 = carg21.replace("<arg1>", librUid);
		carg21 = carg21.replace("<arg2>", draftId);
		return carg21;
	}
	
	/**
	 * Comment, member and approver entry paths take a third id for the child resource under the
	 * document or draft.
	 */
	public static String documentCommentPath(String librUid , String docUid, String commUid) {
		String carg31 = "/atom/library/<arg1>/document/<arg2>/comment/<arg3>/entry";
		carg31 = carg31.replace("<arg1>", librUid);
		carg31 = carg31.replace("<arg2>", docUid);
		carg31 = carg31.replace("<arg3>", commUid);
		return carg31;
	}
	
	public static String draftCommentPath(String librUid , String draftId, String commUid) {
		String carg31 = "/atom/library/<arg1>/draft/<arg2>/comment/<arg3>/entry";
		carg31 = carg31.replace("<arg1>", librUid);
		carg31 = carg31.replace("<arg2>", draftId);
		carg31 = carg31.replace("<arg3>", commUid);
		return carg31;
	}
	
	public static String recommendedByPath(String librUid , String docUid) {
		String carg21 = "/atom/library/<arg1>/document/<arg2>/recommendedby/feed";
		carg21 = carg21.replace("<arg1>", librUid);
		carg21 = carg21.replace("<arg2>", docUid);
		return carg21;
	}
	
	public static String documentEntryPath(String librUid , String docUid) {
		String carg21 = "/atom/library/<arg1>/document/<arg2>/entry";
		carg21 = carg21.replace("<arg1>", librUid);
		carg21 = carg21.replace("<arg2>", docUid);
		return carg21;
	}
	
	public static String draftEntryPath(String librUid , String draftId) {
		String carg21 = "/atom/library/<arg1>/draft/<arg2>/entry";
		carg21 = carg21.replace("<arg1>", librUid);
		carg21 = carg21.replace("<arg2>", draftId);
		return carg21;
	}
	
	/**
	 * Points at the media of one version rather than at an entry or a feed.
	 */
	public static String versionMediaPath(String librUid , String docUid, String verUid) {
		String carg31 = "/atom/library/<arg1>/document/<arg2>/version/<arg3>/media";
		carg31 = carg31.replace("<arg1>", librUid);
		carg31 = carg31.replace("<arg2>", docUid);
		carg31 = carg31.replace("<arg3>", verUid);
		return carg31;
	}
	
	public static String memberEntryPath(String librUid , String docUid , String memUid) {
		String carg1 = "/atom/library/<arg1>/document/<arg2>/members/<arg3>/entry";
		carg1 = carg1.replace("<arg1>", librUid);
		carg1 = carg1.replace("<arg2>", docUid);
		carg1 = carg1.replace("<arg3>", memUid);
		return carg1;
	}
	
	public static String approverEntryPath(String librUid , String docUid , String aprovUid) {
		String carg31 = "/atom/library/<arg1>/document/<arg2>/approvers/<arg3>/entry";
		carg31 = carg31.replace("<arg1>", librUid);
		carg31 = carg31.replace("<arg2>", docUid);
		carg31 = carg31.replace("<arg3>", aprovUid);
		return carg31;
	}
	
	/**
	 * Same template as the 4369 case in getCacheKey, so a path built here matches that cache key.
	 */
	public static String folderEntryPath(String libId, String folderId) {
		String carg1 = "/atom/library/<arg1>/folder/<arg2>/entry";
		carg1 = carg1.replace("<arg1>", libId);
		carg1 = carg1.replace("<arg2>", folderId);
		return carg1;
	}

	/**
	 * Same template as the 272 case in getCacheKey.
	 */
	public static String folderFeedPath(String libId, String folderId) {
		String carg1 = "/atom/library/<arg1>/folder/<arg2>/feed";
		carg1 = carg1.replace("<arg1>", libId);
		carg1 = carg1.replace("<arg2>", folderId);
		return carg1;
	}

	private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015  "
		+ "  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by "
		+ "GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$
}
