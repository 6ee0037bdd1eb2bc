/*
 * Adapts the generic data service to the files REST API. FilesProvider.getUriCode turns each
 * content URI into an integer code, and each override switches on that code to pick a cache key, a
 * model type, request parameters, paging and sort options, and the post-processing of parsed
 * results. A code must therefore be handled consistently across getCacheKey, createModel,
 * getBundle and handleResult: codes 259 and 275, for instance, get a json:id format in getBundle
 * and a JsonFeed of FileId in createModel. Static helpers build API paths and the Intents that
 * open files, folders and file lists. resolveUri and resolveIntent convert between /app#/ web
 * addresses and those Intents.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.Comment;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.FileDownload;
import com.ibm.lotus.connections.mobile.files.model.FileId;
import com.ibm.lotus.connections.mobile.files.model.FileLikes;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.files.model.FileVersion;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.files.model.FolderMember;
import com.ibm.lotus.connections.mobile.files.model.FolderRole;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.model.JsonFeed;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.files.FileDetails;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.pages.files.FileSharesActivity;
import com.ibm.lotus.connections.mobile.pages.files.Files;
import com.ibm.lotus.connections.mobile.pages.files.FolderDetails;
import com.ibm.lotus.connections.mobile.pages.files.FolderSharesActivity;
import com.ibm.lotus.connections.mobile.pages.files.model.FilesFeed;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.MediaFiles;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class FilesDataProvider extends BaseDataService {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";

	/**
	 * Each PagedService below is one selectable sort. getPageSize returns a string resource id,
	 * getServiceName returns an ordering clause that always puts CATEGORY first, and
	 * getPagingHelper builds a new helper whose trailing strings alternate between a parameter
	 * name and its value, using names such as sK and sO that getBundle also uses.
	 */
	private static final PagedService sortModifiedDesc = new PagedService() {

		@Override
		public int getPageSize() {
			return R.string.sort_updated;
		}

		@Override
		public String getServiceName() {
			return "CATEGORY ASC, MODIFIED DESC";
		}

		@Override
		public PagingSyncHelper getPagingHelper() {
			// The boolean after the key object is true only in the ascending name sorts; here it
			// is false, for a newest-first order, and the shared SortByModified.instance supplies
			// the keys.
			return new PagingSyncHelper(false, "sI", null, null, SortByModified.instance, false,
				"sK", "updated", "sO", "desc",
				"sK", "modified", "sO", "desc");
		}
	};

	private static final PagedService sortLabelAsc = new PagedService() {

		@Override
		public int getPageSize() {
			return R.string.sort_name_asc;
		}

		@Override
		public String getServiceName() {
			return "CATEGORY ASC, TITLE_TEXT ASC";
		}

		@Override
		public PagingSyncHelper getPagingHelper() {
			// sortLabelAsc and sortLabelDesc differ only in that flag and the final sO value, and
			// both add an sC=document pair that the title sorts below leave out.
			return new PagingSyncHelper(false, "sI", null, null, SortByLabel.instance2, true,
				"sK", "updated", "sO",
				"desc", "sK", "label", "sO",
				"asc", "sC", "document");
		}
	};

	private static final PagedService sortLabelDesc = new PagedService() {

		@Override
		public int getPageSize() {
			return R.string.sort_name_desc;
		}

		@Override
		public String getServiceName() {
			return "CATEGORY ASC, TITLE_TEXT DESC";
		}

		@Override
		public PagingSyncHelper getPagingHelper() {
			return new PagingSyncHelper(false, "sI", null, null, SortByLabel.instance2, false,
				"sK", "updated", "sO",
				"desc", "sK", "label", "sO",
				"desc", "sC", "document");
		}
	};

	private static final PagedService sortTitleAsc = new PagedService() {

		@Override
		public int getPageSize() {
			return R.string.sort_name_asc;
		}

		@Override
		public String getServiceName() {
			return "CATEGORY ASC, TITLE_TEXT ASC";
		}

		@Override
		public PagingSyncHelper getPagingHelper() {
			// The title sorts reuse the label key object but send sK=title instead of label;
			// getFilters offers them only for the folder list codes.
			return new PagingSyncHelper(false, "sI", null, null, SortByLabel.instance2, true,
				"sK", "updated", "sO",
				"desc", "sK", "title", "sO",
				"asc");
		}
	};

	private static final PagedService sortTitleDesc = new PagedService() {

		@Override
		public int getPageSize() {
			return R.string.sort_name_desc;
		}

		@Override
		public String getServiceName() {
			return "CATEGORY ASC, TITLE_TEXT DESC";
		}

		@Override
		public PagingSyncHelper getPagingHelper() {
			return new PagingSyncHelper(false, "sI", null, null, SortByLabel.instance2, false,
				"sK", "updated", "sO",
				"desc", "sK", "title", "sO",
				"desc");
		}
	};

	private static final PagedService sortUpdated = new PagedService() {

		@Override
		public int getPageSize() {
			return R.string.sort_updated;
		}

		@Override
		public String getServiceName() {
			return "CATEGORY ASC, UPDATED DESC";
		}

		@Override
		public PagingSyncHelper getPagingHelper() {
			// This anonymous subclass returns the updated date, so SortByModified.getKeyDate
			// applies its collection offset to that date; sortAdded and sortShared do the same
			// with the added and shared dates.
			return new PagingSyncHelper(false, "sI", null, null, new SortByModified() {

				@Override
				public Date modifiedDate(File file) {
					return file.getUpdatedAsDate();
				}
			}, false, "sK", "updated", "sO",
				"desc");
		}
	};

	private static final PagedService sortAdded = new PagedService() {

		@Override
		public int getPageSize() {
			return R.string.sort_updated;
		}

		@Override
		public String getServiceName() {
			return "CATEGORY ASC, ADDED DESC";
		}

		@Override
		public PagingSyncHelper getPagingHelper() {
			return new PagingSyncHelper(false, "sI", null, null, new SortByModified() {

				@Override
				public Date modifiedDate(File file) {
					return file.getAddedAsDate();
				}
			}, false, "sK", "updated", "sO",
				"desc", "sK", "added", "sO",
				"desc");
		}
	};

	private static final PagedService sortShared = new PagedService() {

		@Override
		public int getPageSize() {
			return R.string.sort_shared;
		}

		@Override
		public String getServiceName() {
			return "CATEGORY ASC, SHARED DESC";
		}

		@Override
		public PagingSyncHelper getPagingHelper() {
			return new PagingSyncHelper(false, "sI", null, null, new SortByModified() {

				@Override
				public Date modifiedDate(File file) {
					return file.getSharedAsDate();
				}
			}, false, "sK", "updated", "sO",
				"desc", "sC", "docshare", "sO",
				"desc");
		}
	};

	/**
	 * This method generates a URL for the media (actual file) resource, via the
	 * docid and versionID
	 */
	public static String mediaPath(String libraryId, String fileId, String versionId) {
		// Placeholders are numbered from the last path segment backwards. Example: ("L", "F", "0")
		// gives /basic/api/library/L/document/F/media/, while ("L", "F", "V") gives
		// /basic/api/library/L/document/F/version/V/media/.
		String template = "0".equals(versionId)
			? "/basic/api/library/<arg2>/document/<arg1>/media/"
			: "/basic/api/library/<arg3>/document/<arg2>/version/<arg1>/media/";
		// This repeats the template choice above, so the placeholders being replaced always match
		// the chosen template.
		if ("0".equals(versionId)) {
			template = template.replace("<arg2>", libraryId);
			template = template.replace("<arg1>", fileId);
		} else {
			template = template.replace("<arg3>", libraryId);
			template = template.replace("<arg2>", fileId);
			template = template.replace("<arg1>", versionId);
		}
		return template;
	}

	public static String thumbnailUrl(String libraryId, String fileId, Date offlineDate) {
		StringBuilder sb = new StringBuilder(100);
		sb.append("/basic/api/library/");
		sb.append(libraryId);
		sb.append("/document/");
		sb.append(fileId);
		sb.append("/thumbnail");
		sb.append(String.format("?renditionKind=%s", "largeview"));
		if (offlineDate != null) {
			sb.append("&preventCache=");
			// The time is cut to whole seconds: 1234567 ms becomes 1234000, so dates within the
			// same second give the same URL, and a later offline date gives a new one.
			long offlineTime = offlineDate.getTime() / 1000L * 1000L;
			sb.append(offlineTime);
		}
		// The path is made absolute against the "files" service before being parsed and turned
		// back into a string.
		return Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl(sb.toString(), "files")).buildUpon().toString();
	}

	public static String getPreviewUrl(String libraryId, String fileId, Date offlineDate) {
		return thumbnailUrl(libraryId, fileId, offlineDate);
	}

	/**
	 * This method gets the path for reading/fetching the full Atom entry for the given fileID
	 */
	public static String entryPath(String libraryId, String fileId) {
		// Example: ("L", "F") gives /basic/api/library/L/document/F/entry.
		String template = "/basic/api/library/<arg2>/document/<arg1>/entry";
		template = template.replace("<arg2>", libraryId);
		template = template.replace("<arg1>", fileId);
		return template;
	}

	public static String versionEntryPath(String libraryId, String fileId, String versionId) {
		// Example: ("L", "F", "V") gives /basic/api/library/L/document/F/version/V/entry.
		String template = "/basic/api/library/<arg3>/document/<arg2>/version/<arg1>/entry";
		template = template.replace("<arg3>", libraryId);
		template = template.replace("<arg2>", fileId);
		return template.replace("<arg1>", versionId);
	}

	@Override
	public String getServiceName(Uri uri) {
		return "files";
	}

	public static String communityFeedPath(String communityId) {
		String feedTemplate = "/basic/api/communitycollection/<arg1>/feed";
		return feedTemplate.replace("<arg1>", communityId);
	}

	public static String documentFeedPath(String libraryId, String docId) {
		String feedTemplate = "/basic/api/document/<arg1>/feed";
		// An empty or null libraryId keeps the shorter path: ("", "D") gives
		// /basic/api/document/D/feed, and ("L", "D") gives /basic/api/library/L/document/D/feed.
		if (!TextUtils.isEmpty(libraryId)) {
			feedTemplate = "/basic/api/library/<arg2>/document/<arg1>/feed";
			feedTemplate = feedTemplate.replace("<arg2>", libraryId);
		}
		return feedTemplate.replace("<arg1>", docId);
	}

	public static String commentEntryPath(String libraryId, String docId, String commentId) {
		String entryTemplate = "/basic/api/library/<arg3>/document/<arg2>/comment/<arg1>/entry";
		// As in documentFeedPath, an empty libraryId drops the library part, so only <arg2> and
		// <arg1> remain to be filled.
		if (TextUtils.isEmpty(libraryId)) {
			entryTemplate = "/basic/api/document/<arg2>/comment/<arg1>/entry";
		} else {
			entryTemplate = entryTemplate.replace("<arg3>", libraryId);
		}
		entryTemplate = entryTemplate.replace("<arg2>", docId);
		return entryTemplate.replace("<arg1>", commentId);
	}

	@Override
	protected String getDefaultCacheKey(Uri uri, Bundle params) {
		// Unlike getCacheKey, codes 512 and 4352 return keys that still contain their
		// placeholders, and the choice of template depends on whether params holds a value under
		// the "<arg2>" name. params must therefore be non-null for these codes.
		String cacheKey = null;

		switch (FilesProvider.getUriCode(uri)) {
		case 512:
			String lid = params.getString("<arg2>");
			if (TextUtils.isEmpty(lid)) {
				cacheKey = "/basic/api/document/<arg1>/feed";
			} else {
				cacheKey = "/basic/api/library/<arg2>/document/<arg1>/feed";
			}
			break;
		case 268:
			cacheKey = "/basic/api/userlibrary/<arg1>/feed".replace("<arg1>", uri.getLastPathSegment());
			break;
		case 4352:
			lid = params.getString("<arg2>");
			if (TextUtils.isEmpty(lid)) {
				String docId = params.getString("<arg1>");
				if (TextUtils.isEmpty(docId)) {
					// This writes into the caller's bundle: a missing document id is taken from
					// the URI's last segment, so later users of params see it.
					params.putString("<arg1>", uri.getLastPathSegment());
				}
				cacheKey = "/basic/api/document/<arg1>/entry";
			} else {
				cacheKey = "/basic/api/library/<arg2>/document/<arg1>/entry";
			}
			break;
		default:
			// Every other code is left to the base service's default key.
			cacheKey = super.getDefaultCacheKey(uri, params);

		}
		return cacheKey;
	}

	@Override
	public String getCacheKey(Uri uri) {
		// Codes not listed return null. Several codes share one key, for example 258 and 259, or
		// 272, 277 and 278, so the cached data behind those URIs is shared as well.
		String cacheKey = null;
		switch (FilesProvider.getUriCode(uri)) {
		case 256:
			cacheKey = "/basic/api/myuserlibrary/feed";
			break;
		case 258:
		case 259:
			cacheKey = "/basic/api/myfavorites/documents/feed";
			break;
		case 260:
			cacheKey = "/basic/api/documents/feed";
			break;
		case 261:
		case 267:
			cacheKey = "/basic/api/documents/feed";
			break;
		case 262:
		case 263:
			cacheKey = "/basic/api/documents/shared/feed";
			break;
		case 264:
		case 281:
		case 305:
			// The id comes from the URI's last segment; for example, a last segment of "c1" gives
			// /basic/api/collection/c1/feed.
			cacheKey = "/basic/api/collection/<arg1>/feed".replace("<arg1>", uri.getLastPathSegment());
			break;
		case 265:
			cacheKey = "/basic/api/communitycollection/<arg1>/feed".replace("<arg1>", uri.getLastPathSegment());
			break;
		case 266:
			cacheKey = "/basic/api/myuserlibrary/view/recyclebin/feed";
			break;
		case 272:
		case 277:
		case 278:
			cacheKey = "/basic/api/collections/feed";
			break;
		case 274:
		case 275:
			cacheKey = "/basic/api/myfavorites/collections/feed";
			break;
		case 276:
			cacheKey = "/basic/api/collections/feed";
			break;
		case 279:
			// This key and the 4368 key are returned with their placeholders unresolved.
			cacheKey = "/basic/api/library/<arg2>/document/<arg1>/collections/feed";
			break;
		case 280:
			// getBundle branches on the same setting for code 280, so the cache key and the
			// request parameters stay consistent.
			if (!ServerConfig.getCurrentInstance().isCommunityOwnedFoldersAllowed()) {
				cacheKey = "/basic/api/collections/feed";
			} else {
				cacheKey = "/basic/api/communitycollection/<arg1>/feed".replace("<arg1>", uri.getLastPathSegment());
			}
			break;
		case 306:
			cacheKey = "/basic/api/myfilesync/feed";
			break;
		case 768:
			// Path segment 1 is the library id and segment 2 the document id, so these URIs need
			// at least three segments; code 1280 reads them the same way.
			cacheKey = "/basic/api/library/<arg2>/document/<arg1>/downloadedby/feed".replace("<arg2>", uri.getPathSegments().get(1)).replace(
				"<arg1>", uri.getPathSegments().get(2));
			break;
		case 1024:
			cacheKey = "/basic/api/document/<arg1>/feed".replace("<arg1>", uri.getLastPathSegment());
			break;
		case 1280:
			cacheKey = "/basic/api/library/<arg2>/document/<arg1>/permissions/feed".replace("<arg2>", uri.getPathSegments().get(1)).replace(
				"<arg1>", uri.getPathSegments().get(2));
			break;
		case 1536:
			cacheKey = "/basic/api/document/<arg1>/recommendedby/feed".replace("<arg1>", uri.getLastPathSegment());
			break;
		case 1792:
			// Code 1792 takes the collection id from path segment 1 rather than from the last
			// segment.
			cacheKey = "/basic/api/collection/<arg1>/roles".replace("<arg1>", uri.getPathSegments().get(1));
			break;
		case 4368:
			cacheKey = "/basic/api/collection/<arg1>/entry";
			break;
		default:
			break;
		}
		return cacheKey;
	}

	@Override
	public ModelObject createModel(Uri uri) {

		// Codes 259 and 275 bypass the family switch entirely.
		int code = FilesProvider.getUriCode(uri);
		ModelObject model = null;
		if (code != 259
			&& code != 275) {
			// check for a single entry
			boolean isSingle = (code & 0x1000) != 0;
			// The low bits select the model family and bit 0x1000 marks a single entry. Worked
			// example: 4352 is 0x1100 (files/<id>), so it is single and 4352 & 0xf00 = 256, giving a File. 1792
			// & 0xf00 = 1792, giving a FolderRole feed. Any code from 256 to 511 falls in the 256
			// group.
			switch (code & 0xf00) {
			case 256:
				if (isSingle) {
					model = new File();
				} else {
					model = new FilesFeed<File>(File.class);
				}
				break;
			case 268:
				if (isSingle) {
					model = new File();
				} else {
					model = new Feed<File>(File.class);
				}
				break;
			case 272:
				if (isSingle) {
					model = new Folder();
				} else {
					model = new Feed<Folder>(Folder.class);
				}
				break;
			case 512:
				model = new Feed<Comment>(Comment.class);
				break;
			case 768:
				model = new JsonFeed<FileDownload>(FileDownload.class);
				break;
			case 1024:
				model = new Feed<FileVersion>(FileVersion.class);
				break;
			case 1280:
				model = new JsonFeed<FileShare>(FileShare.class);
				break;
			case 1536:
				model = new JsonFeed<FileLikes>(FileLikes.class);
				break;
			case 1792:
				model = new Feed<FolderRole>(FolderRole.class);
				break;
			default:
				// A family with no case, such as 0x800, leaves the model null.
				model = null;
				break;
			}
		} else {
			// These two codes ask only for ids, which matches the format=json:id parameter set in
			// getBundle.
			model = new JsonFeed<FileId>(FileId.class);
		}
		return model;
	}

	@Override
	public PagedService[] getFilters(Uri uri) {
		// Codes not listed get null. The shared-files codes 262 and 263 are the only ones offered
		// four sorts, adding modified order after sorting by share date and by name.
		PagedService[] filters = null;
		int category = FilesProvider.getUriCode(uri);
		// various sort for different catagories
		switch (category) {
		case 256:
		case 258:
		case 265:
		case 268:
		case 281:
		case 305:
		case 306:
			filters = new PagedService[] { sortModifiedDesc, sortLabelAsc, sortLabelDesc };
			break;
		case 262:
		case 263:
			filters = new PagedService[] { sortShared, sortLabelAsc, sortLabelDesc, sortModifiedDesc };
			break;
		case 264:
			filters = new PagedService[] { sortAdded, sortLabelAsc, sortLabelDesc };
			break;
		case 272:
		case 274:
		case 276:
		case 277:
		case 278:
		case 279:
		case 280:
			filters = new PagedService[] { sortUpdated, sortTitleAsc, sortTitleDesc };
			break;

		}

		return filters;
	}

	@Override
	public PagingSyncHelper createConfig(Uri uri, Bundle params) {
		PagingSyncHelper pagingHelper;

		int category = FilesProvider.getUriCode(uri);
		switch (category) {
		case 260:
		case 261:
			// For codes 260 and 261, files page by their created date; other models fall back to
			// the base updated date.
			pagingHelper = new PagingSyncHelper(false, "sI", null, null, new DatePagingKeys() {

				@Override
				public Date getUpdatedDate(ModelObject source) {
					return (source instanceof File) ? ((File) source).getCreatedAsDate() : super.getUpdatedDate(source);
				}
			}, false);
			break;
		case 266:
			// Code 266 pages by the updated date and sends that sort twice as name/value pairs.
			pagingHelper = new PagingSyncHelper(false, "sI", null, null, new DatePagingKeys() {

				@Override
				public Date getUpdatedDate(ModelObject source) {
					return (source instanceof File) ? ((File) source).getUpdatedAsDate() : super.getUpdatedDate(source);
				}
			}, false, "sK", "updated", "sO",
				"desc", "sK", "updated", "sO",
				"desc");
			break;
		case 267:
			// Code 267 passes "page" in the third slot and null in the second, where the others
			// pass null and "sI".
			pagingHelper = new PagingSyncHelper(false, null, "page", null, new DatePagingKeys() {

				@Override
				public Date getUpdatedDate(ModelObject source) {
					return (source instanceof File) ? ((File) source).getModifiedAsDate() : super.getUpdatedDate(source);
				}
			}, false, "sK", "updated", "sO", "desc",
				"sK", "modified", "sO", "desc");
			break;
		case 512:
			// Comments have no key object, use the true flag, and request published order
			// ascending.
			pagingHelper = new PagingSyncHelper(false, "sI", null, null, null, true,
				"sK", "updated", "sO",
				"desc", "sK", "published", "sO",
				"asc");
			break;
		default:
			pagingHelper = super.createConfig(uri, params);
			break;
		}
		return pagingHelper;
	}

	@Override
	public Intent getIntentForUri(Context context, Uri uri) {
		// Only the path segments after "files" are examined, and the fragment is passed on
		// separately so addresses of the form /app#/... can be resolved.
		List<String> paths = MediaFiles.getPathSegmentsAfter(uri, "files");
		String fragment = uri.getFragment();
		return resolveIntent(context, uri, paths, fragment);
	}

	public Intent resolveIntent(Context context, Uri uri, List<String> paths, String fragment) {
		if (paths == null) {
			return null;
		} else {
			int size = paths.size();
			// Example: /files/app with an empty fragment or "/" opens the default files list,
			// which is selected by filesSelection.
			if (size == 1 && "app".equals(paths.get(0))) {
				if (TextUtils.isEmpty(fragment) || "/".equals(fragment)) {
					return defaultFilesIntent(context);
				}
			}
			// If the second-to-last segment is "file" or "folder", the last segment is the id; for
			// example, [folders, folder, f1] opens folder f1.
			if (size > 1) {
				if ("file".equals(paths.get(size - 2))) {
					return fileIntent(context, paths.get(size - 1));
				} else if ("folder".equals(paths.get(size - 2))) {
					return folderIntent(context, paths.get(size - 1));
				}
			}
			if (size > 3 && "repository".equals(paths.get(2)) && "cmis".equals(paths.get(1))
				&& "form".equals(paths.get(0))) {
				// In this layout the id of the document is the segment that follows "stream".
				int index = paths.indexOf("stream");
				if (index > 1) {
					return fileIntent(context, paths.get(index + 1));
				}
			}
			// The decrement in the test makes i start at size - 2, so paths.get(i + 1) is always
			// in range. A one-segment list skips the loop.
			for (int i = size - 1; --i >= 0;) {
				if ("document".equals(paths.get(i))) {
					return fileIntent(context, paths.get(i + 1));
				}
				if ("collection".equals(paths.get(i))) {
					return folderIntent(context, paths.get(i + 1));
				}

			}
			// The fragment is parsed as a URI of its own and resolved recursively, so its query is
			// read too. Example: #/shares?pivot=withme gives the segments [shares] with
			// pivot=withme and leads to sharesWithMeIntent.
			if (!TextUtils.isEmpty(fragment)) {
				Uri uri2 = Uri.parse(fragment);
				return resolveIntent(context, uri2, uri2.getPathSegments(), uri2.getFragment());
			}
			size = paths.size();
			if (size == 0) {
				return filesIntent(context);
			}
			if ("pinnedfiles".equals(paths.get(size - 1))) {
				return pinnedFilesIntent(context);
			}
			if ("pinned".equals(paths.get(size - 1))) {
				return pinnedIntent(context);
			}
			if ("folders".equals(paths.get(size - 1))) {
				return foldersIntent(context);
			}
			// A "shares" path with no pivot or an unknown pivot falls through to the plain files
			// list at the end.
			if ("shares".equals(paths.get(size - 1))) {
				String pivot = uri.getQueryParameter("pivot");
				if (!TextUtils.isEmpty(pivot)) {
					if ("withme".equals(pivot)) {
						return sharesWithMeIntent(context);
					} else if ("byme".equals(pivot)) {
						return sharesByMeIntent(context);
					}
				}
			} else if ("shared".equals(paths.get(size - 1))) {
				return sharedIntent(context);
			} else if ("communityfiles".equals(paths.get(size - 1))
				&& ServerConfig.getCurrentInstance() != null
				&& ServerConfig.getCurrentInstance().hasCapability(3)
				&& ServerConfig.getCurrentInstance().hasService("communities")) {
				// This is reached only when a server config exists, has capability 3 and offers
				// the communities service; otherwise the chain tries the later names and ends at
				// filesIntent.
				return communityFilesIntent(context);
			} else if ("public".equals(paths.get(size - 1)) && ServerConfig.getCurrentInstance() != null) {
				if (ServerConfig.getCurrentInstance().isPublicFilesAllowed()) {
					// If "folders" comes before "public", the public or organisation folders open
					// instead of files; resolveUri builds that form as folders/public.
					if (size > 1 && "folders".equals(paths.get(size - 2))) {
						return publicFoldersIntent(context);
					}
					return publicFilesIntent(context);
				} else if ((ServerConfig.getCurrentInstance().isLotusLiveEnvironment() || ServerConfig.getCurrentInstance().isMultiTenantEnvironment())
					&& ServerConfig.getCurrentInstance().isOrganizationFilesAllowed()) {
					if (size > 1 && "folders".equals(paths.get(size - 2))) {
						return orgFoldersIntent(context);
					}
					return orgFilesIntent(context);
				}
			} else if ("trash".equals(paths.get(size - 1))) {
				return trashIntent(context);
			}
			return filesIntent(context);
		}
	}

	@Override
	public Intent createIntent(Context context, Uri uri) {
		Intent result = null;
		// Codes 279 and 4368 open folder details and 4352 opens file details, each using the URI's
		// last segment as the id; other codes are left to the base service.
		switch (FilesProvider.getUriCode(uri)) {
		case 279:
		case 4368:
			result = folderIntent(context, uri.getLastPathSegment());
			break;
		case 4352:
			result = fileIntent(context, uri.getLastPathSegment());
			break;
		default:
			result = super.createIntent(context, uri);
		}
		return result;
	}

	public static Intent folderIntent(Context context, String folderId) {
		// The folder id becomes the Intent's data URI under FilesProvider.foldersUri, and that URI
		// is how FolderDetails receives the id.
		return new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(FilesProvider.foldersUri, folderId), context, FolderDetails.class);
	}

	public static Intent fileSharesIntent(Context context, File file, String permission) {
		Intent intent = new Intent(context, FileSharesActivity.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", file.getId());
		intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", file.getLibraryId());
		intent.putExtra("permission", permission);
		return intent;
	}

	public static Intent folderSharesIntent(Context context, Folder folder) {
		Intent intent = new Intent(context, FolderSharesActivity.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", folder.getId());
		intent.putExtra("com.ibm.lotus.connections.mobile.authorExtra", folder.getAuthor());
		return intent;
	}

	public static Intent parentFolderIntent(Context context, Folder folder) {
		// The folder must have at least one ancestor. The shares screen is built for the first
		// ancestor in the list, and the ancestor ids travel in extra_data.
		Folder parentFolder = FileActions.getFolder(context, folder.getAncestors().get(0).getId());
		Intent intent = folderSharesIntent(context, parentFolder);
		intent.putExtra("extra_data", FileActions.getAncestorIdsString(folder));
		return intent;
	}

	public static Intent fileIntent(Context context, String fileId) {
		// Links always ask for the latest version to be downloaded.
		return fileDetailsIntent(context, fileId, true);
	}

	public static Intent filesIntent(Context context) {
		return new Intent(context, Files.class);
	}

	public static String communityFilesSelection() {
		// Each selection string is a FilesProvider URI in string form. The list Intents below pass
		// it to Files under the selectionExtra key, and resolveIntent chooses among those Intents.
		return FilesProvider.communityCollectionUri.toString();
	}

	public static String filesSelection() {
		return FilesProvider.filesUri.toString();
	}

	public static String foldersSelection() {
		return FilesProvider.foldersUri.toString();
	}

	public static String publicFilesSelection() {
		return FilesProvider.publicFilesUri.toString();
	}

	public static String publicFoldersSelection() {
		return FilesProvider.publicFoldersUri.toString();
	}

	public static String orgFilesSelection() {
		return FilesProvider.orgFilesUri.toString();
	}

	public static String orgFoldersSelection() {
		return FilesProvider.orgFoldersUri.toString();
	}

	public static String pinnedFilesSelection() {
		return FilesProvider.favoriteFilesUri.toString();
	}

	public static String pinnedSelection() {
		return FilesProvider.favoriteFoldersUri.toString();
	}

	public static String sharesByMeSelection() {
		return FilesProvider.filesSharedByMeUri.toString();
	}

	public static String sharesWithMeSelection() {
		return FilesProvider.filesSharedWithMeUri.toString();
	}

	public static String sharedSelection() {
		return FilesProvider.foldersSharedWithMeUri.toString();
	}

	public static String trashSelection() {
		return FilesProvider.trashUri.toString();
	}

	public static Intent defaultFilesIntent(Context context) {
		Intent intent = new Intent(context, Files.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", filesSelection());
		return intent;
	}

	public static Intent foldersIntent(Context context) {
		Intent intent = new Intent(context, Files.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", foldersSelection());
		return intent;
	}

	public static Intent publicFilesIntent(Context context) {
		Intent intent = new Intent(context, Files.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", publicFilesSelection());
		return intent;
	}

	public static Intent orgFilesIntent(Context context) {
		Intent intent = new Intent(context, Files.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", orgFilesSelection());
		return intent;
	}

	public static Intent publicFoldersIntent(Context context) {
		Intent intent = new Intent(context, Files.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", publicFoldersSelection());
		return intent;
	}

	public static Intent orgFoldersIntent(Context context) {
		Intent intent = new Intent(context, Files.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", orgFoldersSelection());
		return intent;
	}

	public static Intent trashIntent(Context context) {
		Intent intent = new Intent(context, Files.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", trashSelection());
		return intent;
	}

	public static Intent pinnedFilesIntent(Context context) {
		Intent intent = new Intent(context, Files.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", pinnedFilesSelection());
		return intent;
	}

	public static Intent pinnedIntent(Context context) {
		Intent intent = new Intent(context, Files.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", pinnedSelection());
		return intent;
	}

	public static Intent sharesByMeIntent(Context context) {
		Intent intent = new Intent(context, Files.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", sharesByMeSelection());
		return intent;
	}

	public static Intent sharesWithMeIntent(Context context) {
		Intent intent = new Intent(context, Files.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", sharesWithMeSelection());
		return intent;
	}

	public static Intent sharedIntent(Context context) {
		Intent intent = new Intent(context, Files.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", sharedSelection());
		return intent;
	}

	public static Intent communityFilesIntent(Context context) {
		Intent intent = new Intent(context, Files.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", communityFilesSelection());
		return intent;
	}

	public static Intent fileDetailsIntent(Context context, String fileId, boolean downloadFile) {
		// The file id is appended to FilesProvider.filesUri as the Intent's data, so the same id
		// can also be read back from the URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(FilesProvider.filesUri, fileId), context, FileDetails.class);
		intent.putExtra("downloadLatest", downloadFile);
		return intent;
	}

	public JSONArray requestJson(String extApi, String format, HashMap<String, String> uniqueParams,
		String json) throws IOException {
		// Relative API paths are made absolute against the "files" service, and a full http or
		// https URL is used as given.
		if (!extApi.startsWith("http")) {
			extApi = ServerConfig.getCurrentInstance().buildServiceUrl(extApi, "files");
		}

		if (uniqueParams == null) {
			uniqueParams = new HashMap<String, String>();
		}

		// A non-null format replaces any existing format entry, and it is written into the
		// caller's map when one was passed.
		if (format != null) {
			uniqueParams.put("format", format);
		}

		return getJsonArray(extApi, uniqueParams, json);
	}

	@Override
	public Bundle getBundle(Uri uri, Bundle params) {
		Bundle bundle;

		// The base bundle is built first and then extended. Cases that create a new Bundle discard
		// everything the base put in.
		bundle = super.getBundle(uri, params);
		// add files specific params
		switch (FilesProvider.getUriCode(uri)) {
		// Code 256 adds includeQuota and then falls through to the default tags and acls
		// parameters that it shares with 264 and 265.
		case 256:
			bundle.putString("includeQuota", "true");
			// fall through
		case 264:
		case 265:
			applyDefaultParams(bundle);
			break;
		case 258:
		case 274:
			applyDefaultParams(bundle);
			bundle.putString("includeSubCollections", "true");
			applyAccessParam(uri, bundle);
			break;
		case 259:
		case 275:
			// A new bundle holds only the id format, matching the JsonFeed of FileId that
			// createModel builds for these codes.
			bundle = new Bundle();
			bundle.putString("format", "json:id");
			break;
		case 260:
			bundle.putString("visibility", "public");
			applyDefaultParams(bundle);
			break;
		case 261:
			bundle.putString("visibility", "public");
			applyDefaultParams(bundle);
			break;
		case 262:
			bundle.putString("direction", "inbound");
			applyDefaultParams(bundle);
			break;
		case 263:
			bundle.putString("direction", "outbound");
			applyDefaultParams(bundle);
			break;
		case 267:
			bundle.putString("searchType", "communityFiles");
			bundle.putString("search", "");
			bundle.putString("memberOnly", "true");
			bundle.putString("libraryTypeSet", "connectionsFiles");
			applyDefaultParams(bundle);
			break;
		case 268:
			bundle.putString("visibility", "public");
			break;
		case 272:
			// The active account must exist, because its user id limits the folder list to that
			// creator.
			bundle.putString("creator", AccountManager2.getActiveAccount().getUserId());
			applyAccessParam(uri, bundle);
			break;
		case 277:
			bundle.putString("visibility", "public");
			break;
		case 278:
			bundle.putString("sharedWithMe", "true");
			applyAccessParam(uri, bundle);
			break;
		case 279:
			// Only whether the CommunityId query parameter is present matters here; its value is
			// not read.
			String communityId = uri.getQueryParameter("com.ibm.lotus.connections.mobile.CommunityId");
			if (communityId != null) {
				bundle.putString("type", "community");
			} else {
				bundle.putString("type", "personal");
			}
			bundle.putString("includeSubCollections", "true");
			break;
		case 280:
			bundle.putString("collectionAcls", "true");
			// This is the same server setting that getCacheKey checks for code 280. Without
			// community-owned folders, the community id from the URI is sent as
			// sharedWithCommunity.
			if (!ServerConfig.getCurrentInstance().isCommunityOwnedFoldersAllowed()) {
				bundle.putString("sharedWithCommunity", uri.getLastPathSegment());
				bundle.putString("acls", "true");
			} else {
				bundle.putString("category", "collection");
				bundle.putString("type", "all");
			}
			break;
		case 281:
			bundle.putString("collectionAcls", "true");
			bundle.putString("category", "collection");
			break;
		case 305:
		case 306:
			bundle.putString("sC", "all");
			bundle.putString("collectionAcls", "true");
			bundle.putString("category", "all");
			applyDefaultParams(bundle);
			break;
		case 512:
			bundle.putString("category", "comment");
			if (ServerConfig.getCurrentInstance().hasCapability(16)) {
				bundle.putString("contentFormat", "html");
			}
			break;
		case 768:
			// Codes 768, 1280 and 1536 ask for JSON, which matches the JsonFeed models that
			// createModel builds for them; each sets pageSize to 100.
			bundle = new Bundle();
			bundle.putString("pageSize", "100");
			bundle.putString("format", "json");
			break;
		case 1024:
			bundle = new Bundle();
			bundle.putString("pageSize", "100");
			bundle.putString("acls", "true");
			bundle.putString("category", "version");
			break;
		case 1280:
			bundle = new Bundle();
			bundle.putString("pageSize", "100");
			bundle.putString("format", "json");
			bundle.putString("type", "community");
			break;
		case 1536:
			bundle = new Bundle();
			bundle.putString("pageSize", "100");
			bundle.putString("includeRecommendation", "true");
			bundle.putString("format", "json");
			bundle.putString("sK", "createdByName");
			break;
		case 1792:
			bundle = new Bundle();
			bundle.putString("resolve-membership", "true");
			// acceptEditor is sent only to servers at version 5.5 or later.
			if (ServerConfig.isServerVersionAtLeast("5.5")) {
				bundle.putString("acceptEditor", "true");
			}
			break;
		case 4352:
			applyDefaultParams(bundle);
			bundle.putString("includeRecommendation", "true");
			bundle.putString("includeNotification", "true");
			break;
		case 4368:
			bundle.putString("acls", "true");
			bundle.putString("includeAncestors", "true");
			break;
		default:
			break;
		}

		return bundle;
	}

	private void applyDefaultParams(Bundle bundle) {
		// Adds tags and acls to the bundle, overwriting any values already under those keys.
		bundle.putString("includeTags", "true");
		bundle.putString("acls", "true");
	}

	private void applyAccessParam(Uri uri, Bundle bundle) {
		// An access value is copied only when it is non-empty, so an empty one never overrides the
		// server's default.
		String access = uri.getQueryParameter("access");
		if (!TextUtils.isEmpty(access)) {
			bundle.putString("access", access);
		}
	}

	/**
	 * Normalizes the shared folder collection structure into a flat structure which looks like the other collections lists
	 */
	@Override
	public List<?> getElements(Uri uri, ModelObject feed) {
		// For code 1792 the members of every role are joined into one list, each member stamped
		// with its role. Example: owner [A] and reader [B, C] give [A(owner), B(reader),
		// C(reader)]. The member objects are changed in place, and roles with null members add
		// nothing.
		List<?> result = null;
		switch (FilesProvider.getUriCode(uri)) {
		case 1792:
			Feed<FolderRole> folderFeed = (Feed<FolderRole>) feed;
			List<FolderMember> menberList = new ArrayList<FolderMember>();
			for (FolderRole role : (folderFeed).getElements()) {
				if (role.getMembers() != null) {
					for (FolderMember member : role.getMembers()) {
						member.setRole(role.getRole());
						menberList.add(member);
					}
				}
			}
			result = menberList;
			break;
		default:
			result = super.getElements(uri, feed);
			break;
		}
		return result;
	}

	@Override
	protected void handleResult(DataService service, int requestId, Uri uri, Bundle copy, ModelObject feed, List<?> elements) throws IOException {

		switch (FilesProvider.getUriCode(uri)) {
		case 1280:
			// resolveShares may return a new list when the incoming one is null, so the
			// reassignment is needed for the public share to reach the base handler.
			elements = resolveShares(service, requestId, uri, elements);
			break;
		case 280:
		case 281:
		case 305:
			applyPermissions(feed, elements);
			break;
		}
		// The base handler always runs last, so it receives the adjusted elements.
		super.handleResult(service, requestId, uri, copy, feed, elements);
	}

	/**
	 * Copies the feed's permissions to the folder entries of the list.
	 */
	protected void applyPermissions(ModelObject feed, List<?> files) {
		// The cast to FilesFeed holds for codes 280, 281 and 305 because each masks to the 256
		// family in createModel, which builds a FilesFeed. Only entries whose category is
		// "collection" take the feed's permissions, and nothing changes when the feed's
		// permissions are empty.
		if (files != null && feed != null && !TextUtils.isEmpty(((FilesFeed<?>) feed).getPermissions())) {
			for (File file : (List<File>) files) {
				if ("collection".equals(file.getCategory())) {
					file.setPermissions(((FilesFeed<?>) feed).getPermissions());
				}
			}
		}
	}

	/** Adds a public share entry or removes a stored one, according to the file's visibility. */
	@SuppressWarnings("unchecked")
	protected List<?> resolveShares(DataService service, int requestId, Uri uri, List<?> files) {
		FileShare share = null;
		ContentResolver resolver = service.getApplicationContext().getContentResolver();
		Cursor cursor = null;
		try {
			// The file's stored visibility is read using the URI's last segment as the file id. If
			// no row is found, the list is returned unchanged.
			cursor = resolver.query(FilesProvider.fileUri(uri.getLastPathSegment()), new String[] { "VISIBILITY" }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String visibility = cursor.getString(cursor.getColumnIndex("VISIBILITY"));
				// Request id 3 skips the lookup of the file's stored public share entry.
				if (3 != requestId) {
					Cursor visibilityCursor = null;
					try {
						List<String> pathSegments = uri.getPathSegments();
						// The stored public share is looked up under the id returned by
						// publicShare(), with the second-to-last URI segment as the library part.
						Uri visibilityUri = FilesProvider.fileShareUri(pathSegments.get(pathSegments.size() - 2), uri.getLastPathSegment())
							.buildUpon().appendPath(publicShare().getId()).build();
						visibilityCursor = resolver.query(visibilityUri, null, null, null, null);
						if (visibilityCursor != null && visibilityCursor.moveToFirst()) {
							share = new FileShare();
							share.read(visibilityCursor);
						}
					} finally {
						if (visibilityCursor != null) {
							visibilityCursor.close();
						}
					}
				}

				// A public file with no stored public share gets the synthetic entry appended, and
				// a null list is replaced by a one-element list. When the lookup above was
				// skipped, share stays null, so a public file always gets the entry.
				if ("public".equals(visibility)) {
					// file is public.
					if (share == null) {
						if (files == null) {
							files = new ArrayList<FileShare>(1);
						}
						((List<FileShare>) files).add(publicShare());
					}
				} else if (share != null) {
					// The file is not public but a public share row exists, so that row is
					// deleted. Its URI is built from the share's own sourceId.
					List<String> pathSegments = uri.getPathSegments();
					Uri vuri = FilesProvider.fileShareUri(pathSegments.get(pathSegments.size() - 2), share.getSourceId());
					resolver.delete(Uri.parse(vuri.toString() + "/" + share.getId()), null, null);
					// remove the share
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return files;
	}

	protected FileShare publicShare() {
		// A new object is built on each call. Its id "__public" is the same one used for the
		// stored-row lookup in resolveShares, which lets the synthetic entry and the stored row be
		// matched.
		FileShare share = new FileShare();
		share.setVisibility("public");
		share.setPermission("View");
		share.setId("__public");
		return share;
	}

	@Override
	public String resolveUri(Context context, Intent intent, Uri base) {
		// Builds a web address of the form <service>/app#/<path>. Example: the folder selection f1
		// gives .../app#/folders/folder/f1, which resolveIntent reads back as folderIntent(f1).
		StringBuilder url = new StringBuilder();
		url.append(IntentUtils.buildServiceUrl(base, intent.getData()));
		url.append("/app#/");
		String path = null;
		// The test is case-insensitive, so favoriteFolders and foldersSharedWithMe also take the
		// folder branch; they give folders/pinned and folders/shared.
		if (base.getLastPathSegment().toLowerCase().contains("folders")) {
			url.append("folders/");
			path = resolveFolderPath(context, base);
		} else {
			path = resolveFilePath(context, base);
		}
		// A "community_file" marker means the path already holds a complete community page URL.
		// The marker is stripped and that URL is returned alone, dropping the /app#/ prefix built
		// above.
		if (path.startsWith("community_file")) {
			path = path.substring("community_file".length());
		} else {
			url.append(path);
			path = url.toString();
		}
		return path;
	}

	private String resolveFilePath(Context context, Uri base) {
		String path = null;
		// The fixed selection names map to the fragments that resolveIntent recognises; for
		// example, filesSharedByMe becomes shares?pivot=byme.
		String selection = base.getLastPathSegment();
		if ("files".equals(selection)) {
			path = "";
		} else if ("favoriteFiles".equals(selection)) {
			path = "pinnedfiles";
		} else if ("publicFiles".equals(selection) || "orgFiles".equals(selection)) {
			path = "public";
		} else if ("userCommunityFiles".equals(selection)) {
			path = "communityfiles";
		} else if ("filesSharedWithMe".equals(selection)) {
			path = "shares?pivot=withme";
		} else if ("filesSharedByMe".equals(selection)) {
			path = "shares?pivot=byme";
		} else if ("trash".equals(selection)) {
			path = "trash";
		} else if (base.getPathSegments().get(base.getPathSegments().size() - 2).toLowerCase().contains("folder")) {
			// To compute this url, we need to know if this is a community folder or not
			Folder folder = FileActions.getFolder(context, selection);
			// The folder must exist locally, because its collection type is read without a null
			// check. Community folders link to the community page instead of the files app.
			if (folder.getCollectionType() != null && folder.getCollectionType().equals("community")) {
				String instanceId = CommunityUtils.getInstanceIdByDefId(context, folder.getCommunityId(), "Files");
				path = "community_file" + communityViewUrl(folder.getCommunityId(), instanceId, folder.getId(), true);
			} else {
				path = "folder/" + selection;
			}
		} else {
			// If no FileActions handler is found, or the file is not a community file, the plain
			// file/<id> fragment is used.
			File file = FileActions.getFile(context, selection);
			FileActions handler = FileActions.getHandler(file);
			if (handler != null && handler.isCommunityFile(file)) {
				String instanceId = CommunityUtils.getInstanceIdByDefId(context, file.getCommunityId(), "Files");
				path = "community_file" + communityViewUrl(file.getCommunityId(), instanceId, file.getId(), false);
			} else {
				path = "file/" + selection;
			}
		}
		return path;
	}

	private String resolveFolderPath(Context context, Uri base) {
		String path = null;
		String selection = base.getLastPathSegment();
		// This mirrors resolveFilePath for folder selections, without the share or trash names.
		if ("folders".equals(selection)) {
			path = "";
		} else if ("favoriteFolders".equals(selection)) {
			path = "pinned";
		} else if ("publicFolders".equals(selection) || "orgFolders".equals(selection)) {
			path = "public";
		} else if ("foldersSharedWithMe".equals(selection)) {
			path = "shared";
		} else {
			Folder folder = FileActions.getFolder(context, selection);
			if (folder.getCollectionType() != null && folder.getCollectionType().equals("community")) {
				String instanceId = CommunityUtils.getInstanceIdByDefId(context, folder.getCommunityId(), "Files");
				path = "community_file" + communityViewUrl(folder.getCommunityId(), instanceId, folder.getId(), true);
			} else {
				path = "folder/" + selection;
			}
		}
		return path;
	}

	private String communityViewUrl(String communityId, String instanceId, String selectedId, boolean isFolder) {
		StringBuilder url = new StringBuilder();
		url.append(ServerConfig.getCurrentInstance().buildUrl(ServerConfig.getCurrentInstance().getServicePath("communities")));
		url.append("/service/html/communityview?communityUuid=");
		url.append(communityId);
		url.append("#fullpageWidgetId=");
		url.append(instanceId);
		if (isFolder) {
			url.append("&folder=");
		} else {
			url.append("&file=");
		}
		url.append(selectedId);
		return url.toString();
	}

	@Override
	public long getCacheTime(Uri uri) {
		long time;
		// For code 768, the number of cached download rows is compared with the file's download
		// count. Example: the file reports 5 downloads but 3 rows are cached, so 0 is returned
		// instead of the base time.
		if (768 == FilesProvider.getUriCode(uri)) {
			// The cached list is stale when its size differs from the file's download count
			Cursor cursor = null;
			try {
				cursor = ConnectionsApplication.getAppContext().getContentResolver().query(uri, new String[] { "ID" }, null, null, null);
				com.ibm.lotus.connections.mobile.files.model.File file = FileActions.getFile(ConnectionsApplication.getAppContext(),
					uri.getLastPathSegment());
				// The downloads value must parse as an integer. The cursor is used only when the
				// file is found locally.
				if (file != null && Integer.parseInt(file.getDownloads()) != cursor.getCount()) {
					time = 0L;
				} else {
					time = super.getCacheTime(uri);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			time = super.getCacheTime(uri);
		}
		return time;
	}

	@Override
	protected boolean isNotFound(Uri uri, int responseCode, int requestId) {
		// A missing file that is known locally as deleted is not reported as not found
		if (FilesProvider.getUriCode(uri) == 4352 && responseCode == 404) {
			// Only a 404 on the single-file code is checked; every other response goes to the base
			// service.
			File file = FileActions.getFileForUri(ConnectionsApplication.getAppContext(), uri);
			if (file != null && file.getDeletedWhenAsDate() != null) {
				return false;
			}
		}
		return super.isNotFound(uri, responseCode, requestId);
	}

	public static class SortByModified extends DatePagingKeys {

		public static SortByModified instance = new SortByModified();

		@Override
		public Date getKeyDate(ModelObject source, boolean isAsc) {
			// Sort keys are dates for File entries. Other models fall back to their updated date,
			// with no group offset.
			if (source instanceof File) {
				// Offset the dates so collections and files sort as separate groups
				String category = ((File) source).getCategory();
				Date date = modifiedDate((File) source);
				// The XOR puts collections first in both directions. Descending: a collection gets
				// true ^ false, so it is pushed about 1.15e18 ms later and leads. Ascending: the
				// files are pushed later instead and follow the collections.
				if ("collection".equals(category) ^ isAsc) {
					date = new Date(date.getTime() + (1L << 60));
				}
				return date;
			}
			return super.getUpdatedDate(source);
		}

		public Date modifiedDate(File source) {
			// This is the hook that sortUpdated, sortAdded and sortShared override to sort by a
			// different date.
			return source.getModifiedAsDate();
		}

		@Override
		public Object convertModel(ModelObject source, boolean isDsc) {
			// The flag is forwarded unchanged as getKeyDate's isAsc argument.
			return getKeyDate(source, isDsc);
		}

	}

	/**
	 * This sort is used when sorting by name
	 * 
	 */
	public static class SortByLabel extends EntryTitleComparator {

		public static SortByLabel instance2 = new SortByLabel();

		@Override
		public String titleOf(ModelObject source, boolean isAsc) {
			if (source instanceof File) {
				// Prefix the labels so collections and files sort as separate groups
				String category = ((File) source).getCategory();
				String label = labelOf((File) source);
				// The prefixes group entries as SortByModified's offset does. Example: in
				// ascending order, folder "Zeta" becomes "aZeta" and file "Alpha" becomes
				// "bAlpha", so the folder comes first despite its letters; in descending order the
				// prefixes swap and collections still lead.
				if ("collection".equals(category) ^ isAsc) {
					label = "b" + label;
				} else {
					label = "a" + label;
				}
				return label;
			}
			return super.getTitle(source);
		}

		public String labelOf(File source) {
			// Subclasses can override this to sort by another label; by default it returns the
			// entry's title.
			return super.getTitle(source);
		}

		@Override
		public Object convertModel(ModelObject source, boolean isAsc) {
			// The key is the prefixed label from titleOf, with the direction flag passed through
			// unchanged.
			return titleOf(source, isAsc);
		}

	}

}
