/*
 * Publishes the signed-in user's Connections files and communities to the Android Storage Access
 * Framework as a DocumentsProvider. Document ids have the form "<accountId>_<nodeId>", and
 * splitDocumentId cuts them at the first underscore. A cached per-account RootNode passes each
 * node id to the first child node that accepts it. That node maps the id to FilesProvider or
 * CommunitiesProvider URIs, queries them or starts a sync, and wraps the result so it has the
 * DocumentsContract columns. Most entry points call enforceAccess first; it clears the binder
 * calling identity and returns a token that each caller restores in its finally block. Opening and
 * creating documents run on TaskExecutor while the binder thread blocks on the result.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.model.MetaData;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.services.MetaDataStore;
import com.ibm.lotus.connections.mobile.support.AliasCursorWrapper;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class FilesDocumentProvider extends DocumentsProvider implements AccountManager2.AccountListener {

	/**
	 * Used to build the roots, document and child-document notification URIs, so changes can be
	 * reported to clients of this authority.
	 */
	private static final String AUTHORITY = ProviderAuthorities.documentsAuthority;

	/**
	 * queryRoots adds its single row in exactly this column order, so any change here must be made
	 * in that row too.
	 */
	public final static String[] ROOT_PROJECTION = new String[] {
	Root.COLUMN_ROOT_ID, // 'root_id' - the primary key for the root
		Root.COLUMN_MIME_TYPES, // 'mime_types'
		Root.COLUMN_FLAGS, // 'flags'
		Root.COLUMN_ICON, // 'icon' - as a resource identifier
		Root.COLUMN_TITLE, // 'title'
		Root.COLUMN_SUMMARY, // 'summary'
		Root.COLUMN_DOCUMENT_ID, // 'document_id' - the root document
		Root.COLUMN_AVAILABLE_BYTES, // 'available_bytes'
	};

	/**
	 * wrapFileCursor and wrapCommunityCursor switch on positions in this array (0 id, 2 size, 3
	 * MIME type, 4 last modified, 5 flags), so reordering it changes what those wrappers return.
	 */
	public final static String[] DOCUMENT_PROJECTION = new String[] {
		Document.COLUMN_DOCUMENT_ID,
		Document.COLUMN_DISPLAY_NAME,
		Document.COLUMN_SIZE,
		Document.COLUMN_MIME_TYPE,
		Document.COLUMN_LAST_MODIFIED,
		Document.COLUMN_FLAGS,
	};

	/**
	 * The first six entries line up with the six DOCUMENT_PROJECTION columns. wrapFileCursor also
	 * reads the wrapped cursor by index: 4 MODIFIED, 5 UPDATED, 6 CATEGORY, 7 PERMISSIONS and 8
	 * ENTRYPERMISSIONS. Changing the order here breaks those reads.
	 */
	public final static String[] FILE_COLUMNS = new String[] {
		"ID",
		"TITLE_TEXT",
		"SIZE",
		"TYPE",
		"MODIFIED",
		"UPDATED",
		"CATEGORY",
		"PERMISSIONS",
		"ENTRYPERMISSIONS"
		};

	/**
	 * These are the only columns read from the communities provider, both for listing communities
	 * and for a single community row.
	 */
	public final static String[] COMMUNITY_PROJECTION = new String[] {
	"ID", "TITLE_TEXT", "UPDATED" };

	/**
	 * Set against DOCUMENT_PROJECTION by position. UPDATED sits in the last-modified slot, and the
	 * null slots are the size, MIME type and flags values that wrapCommunityCursor supplies
	 * itself.
	 */
	public final static String[] COMMUNITY_CHILD_PROJECTION = new String[] {
	"ID", "TITLE_TEXT", null, null, "UPDATED", null };

	/**
	 * Marks a node as a fixed virtual directory. Its own row is built by addNodeRow instead of
	 * being queried, and findChild matches it only by its fixed id.
	 */
	private interface NodeInfo {
		public abstract String getNodeId();
		public abstract int getTitleResId();
		public abstract int getFlags();
	}

	/**
	 * By default a node treats its id as a files folder: it lists folder children, reads single
	 * files by id and refuses creation. Subclasses override the URI, projection, selection and
	 * cursor-decoration hooks. The class is inner because it uses the provider's context,
	 * fileFetcher and account helpers.
	 */
	protected class DocumentNode {

		/**
		 * A NodeInfo node accepts only its own id; any other node accepts every id. For example,
		 * "_myfiles" is accepted by MyFilesNode and rejected by SharedWithMeNode, while a plain
		 * DocumentNode would accept "abc".
		 */
		public DocumentNode findChild(String documentId) {
			if (this instanceof NodeInfo) {
				NodeInfo nodeInfo = (NodeInfo)this;
				if (!documentId.equals(nodeInfo.getNodeId()))
					return null;
			}
			return this;
		}

		/**
		 * Scopes each URI from getUris to the given account. The array is overwritten in place,
		 * which is fine because every getUris implementation here returns a new array.
		 */
		private Uri[] buildUris(String accountStringId, String id) {
			Uri[] uris = getUris(id);
			for (int u = 0; u < uris.length; u++)
				uris[u] = DataProvider.withAccount(uris[u], accountStringId);
			return uris;
		}

		/**
		 * The server configuration is read on every call, so a change to the nested-folders
		 * setting takes effect on the next listing.
		 */
		public Uri[] getUris(String id) {
			return new Uri[] { ServerConfig.getCurrentInstance().isNestedFoldersAllowed() ?
				FilesProvider.folderFilesFoldersUri(id) :
				FilesProvider.filesFolderUri(id) };
		}

		public String[] getProjection() {
			return FILE_COLUMNS;
		}

		public String getSelection() {
			return null;
		}

		public Uri getUri(String documentId) {
			return FilesProvider.fileUri(documentId);
		}

		public String[] getDefaultProjection() {
			return FILE_COLUMNS;
		}

		/**
		 * Creating a document is refused unless a subclass overrides this; createDocument returns
		 * the new document id that this method produces.
		 */
		protected String queryRemote(String accountStringId, String documentId, String name, String mimeType) throws FileNotFoundException {
			throw new FileNotFoundException();
		}

		protected Cursor decorateChildCursor(String accountStringId, Cursor cursor) {
			return cursor;
		}

		/**
		 * Looks up the stored metadata for each source URI. If any source is stale, every source
		 * returns an empty cursor flagged as loading and only the stale ones are synced. Otherwise
		 * each source is queried and a sync is requested, with refresh set only for sources whose
		 * access time is at least 30 s old.
		 */
		protected Cursor queryChildren(String accountStringId, String documentId) {
			Uri[] uris = buildUris(accountStringId, documentId);

			int sortOrder[] = new int[uris.length];
			boolean stale[] = new boolean[uris.length];
			boolean refresh[] = new boolean[uris.length];
			boolean isStale = false;

			for (int u = 0; u < uris.length; u++) {
				MetaData metaData = getMetaData(uris[u]);

				// With no metadata the sort order falls back to 0.
				sortOrder[u] = (metaData != null ? metaData.getSortOrderAsInt() : 0);
				// A source is stale when it has no metadata, has never been updated (updated time
				// 0), or still has more pages to fetch.
				stale[u] = (metaData == null || metaData.getUpdatedAsLong() == 0 || metaData.getHasMoreAsBoolean());
				// Example: a source last accessed 45000 ms ago gives 45000 >= 30000, so it is
				// refreshed in the background while its cached rows are still shown. markStale
				// relies on this same 30000 threshold.
				refresh[u] = (metaData != null ? (System.currentTimeMillis() - metaData.getAccessedAsLong() >= 30000) : false);
				isStale |= stale[u];
			}

			Cursor cursors[] = new Cursor[uris.length + 1];
			ContentResolver contentResolver = getContext().getContentResolver();

			for (int c = 0; c < uris.length; c++) {
				if (isStale) {
					// The empty cursor is watched on the source URI, so when the sync writes that
					// URI the client queries again and gets real rows.
					cursors[c] = new MatrixCursor(getProjection(), 0);
					cursors[c].setNotificationUri(contentResolver, uris[c]);
					if (stale[c])
						requestSync(uris[c], sortOrder[c], 1, true);
				} else {
					cursors[c] = contentResolver.query(uris[c], getProjection(), getSelection(), null, null);
					requestSync(uris[c], sortOrder[c], 0, refresh[c]);
				}
			}

			// empty cursor that is notified when the roots change
			cursors[uris.length] = new MatrixCursor(getProjection(), 0);
			cursors[uris.length].setNotificationUri(contentResolver, DocumentsContract.buildRootsUri(AUTHORITY));

			// EXTRA_LOADING makes the document UI show progress. When nothing is stale the extras
			// stay null.
			Bundle extras = isStale ? new Bundle() : null;
			if (extras != null)
				extras.putBoolean(DocumentsContract.EXTRA_LOADING, true);
			final Bundle loadingExtras = extras;

			// Rows come out in URI order, so a node that lists folders before files shows its
			// folders first. The trailing roots-watching cursor adds no rows.
			MergeCursor cursor = new MergeCursor(cursors) {

				@Override
				public Bundle getExtras() {
					return loadingExtras;
				}

				@Override
				public void close() {
					super.close();
				}

			};

			return decorateChildCursor(accountStringId, cursor);
		}

		/**
		 * Builds a directory row in DOCUMENT_PROJECTION order with no size or date. Example:
		 * account "7" and node "_myfiles" give id "7__myfiles", which splitDocumentId turns back
		 * into "7" and "_myfiles".
		 */
		protected void addNodeRow(MatrixCursor cursor, String accountStringId, NodeInfo nodeInfo) {
			cursor.addRow(new Object[] {
				joinDocumentId(accountStringId, nodeInfo.getNodeId()),
				getContext().getString(nodeInfo.getTitleResId()),
				null,
				"vnd.android.document/directory",
				null,
				nodeInfo.getFlags() });
		}

		protected Cursor decorateCursor(String accountStringId, Cursor cursor) {
			return cursor;
		}

		/**
		 * A virtual node describes itself. Otherwise the node's own URI is queried, and an empty
		 * result counts as missing. In that case a one-row cursor is filled from getContentValues,
		 * which throws FileNotFoundException when the item cannot be resolved either. Either way
		 * the result goes through decorateCursor.
		 */
		protected Cursor queryDocument2(String accountStringId, String documentId) throws FileNotFoundException {
			Cursor cursor;
			if (this instanceof NodeInfo) {
				MatrixCursor matrixCursor = new MatrixCursor(DOCUMENT_PROJECTION, 3);
				addNodeRow(matrixCursor, accountStringId, (NodeInfo)this);
				cursor = matrixCursor;
			} else {
				ContentResolver contentResolver = getContext().getContentResolver();
				String[] projection = getDefaultProjection();
				Uri uri = getUri(documentId);
				cursor = contentResolver.query(uri, projection, null, null, null);
				// The empty cursor is closed before it is replaced, so it is not left open.
				if (cursor != null && cursor.getCount() == 0) {
					cursor.close();
					cursor = null;
				}
				if (cursor == null) {
					ContentValues values = getContentValues(uri);
					cursor = new MatrixCursor(projection, 1);
					MatrixCursor.RowBuilder row = ((MatrixCursor)cursor).newRow();
					// Columns missing from the values come out as null in the built row.
					for (String projectionColumn : projection)
						row.add(projectionColumn, values.get(projectionColumn));
				}
				cursor = decorateCursor(accountStringId, cursor);
			}
			return cursor;
		}

		protected ContentValues getContentValues(Uri uri) throws FileNotFoundException {
			// The last path segment of the single-file URI is used as the file id.
			File file = fileFetcher.resolveFile(getContext(), uri.getLastPathSegment());
			if (file == null)
				throw new FileNotFoundException();
			return file.getContentValues();
		}

		protected MetaData getMetaData(Uri uri) {
			return MetaDataStore.getMetaData(uri.toString(), false);
		}

		/**
		 * Moves each source's access time back by 30000 ms, so the next queryChildren sees it as
		 * due for refresh. The updated time is left alone, so the cached rows still show while the
		 * refresh runs.
		 */
		protected void markStale(String accountStringId, String documentId) {
			Uri[] uris = buildUris(accountStringId, documentId);

			for (Uri uri : uris) {
				MetaDataStore.setAccessedTime(uri.toString(), System.currentTimeMillis() - 30000);
			}
		}

		/**
		 * Builds the sync intent through the registered IntentBuilder, using empty API and query
		 * parameter bundles and a server page size of 100, then starts it.
		 */
		protected void requestSync(Uri uri, int sortOrder, int refreshState, boolean refresh) {
			IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
			Intent intent = intentBuilder.createIntent(getContext(), uri, refreshState, refresh);
			intent.putExtra("apiParams", new Bundle());
			intent.putExtra("queryParams", new Bundle());
			intent.putExtra("sortOrder", sortOrder);
			intent.putExtra("serverPageSize", 100);

			intentBuilder.startIntent(getContext(), intent);
		}
	}

	/**
	 * Lists folders and then files shared with the user. It inherits the category filter and
	 * file-cursor decoration, and its flags do not offer creation.
	 */
	protected class SharedWithMeNode extends FilteredDocumentNode implements NodeInfo {

		@Override
		public String getNodeId() {
			return "_shareWithMe";
		}

		@Override
		public int getTitleResId() {
			return R.string.shared_with_me;
		}

		@Override
		public int getFlags() {
			return Document.FLAG_DIR_PREFERS_LAST_MODIFIED;
		}

		@Override
		public Uri[] getUris(String id) {
			return new Uri[] {
				FilesProvider.foldersSharedWithMeUri,
				FilesProvider.filesSharedWithMeUri };
		}
	}

	/**
	 * Top-level "My Files" directory. Its flags allow creating documents, and queryRemote creates
	 * them with no parent folder or community.
	 */
	protected class MyFilesNode extends FilteredDocumentNode implements NodeInfo {

		@Override
		public String getNodeId() {
			return "_myfiles";
		}

		@Override
		public int getTitleResId() {
			return R.string.my_files_service;
		}

		@Override
		public int getFlags() {
			return Document.FLAG_DIR_PREFERS_LAST_MODIFIED | Document.FLAG_DIR_SUPPORTS_CREATE;
		}

		@Override
		public Uri[] getUris(String id) {
			return new Uri[] {
				FilesProvider.foldersUri,
				FilesProvider.filesUri };
		}

		@Override
		protected String queryRemote(String accountStringId, String documentId, String name, String mimeType) throws FileNotFoundException {
			return joinDocumentId(accountStringId, fileFetcher.createDocument(getContext(), getCurrentAccount(), name, mimeType, (String)null, (String)null));
		}

		@Override
		protected Cursor decorateChildCursor(String accountStringId, Cursor cursor) {
			// Passing FLAG_DIR_SUPPORTS_CREATE as flagsC means every folder listed here allows
			// creation, whatever its permissions. Files still get write access only through their
			// own permissions.
			return wrapFileCursor(accountStringId, cursor, 0, Document.FLAG_DIR_SUPPORTS_CREATE);
		}

		@Override
		protected Cursor decorateCursor(String accountStringId, Cursor cursor) {
			return wrapFileCursor(accountStringId, cursor, 0, Document.FLAG_DIR_SUPPORTS_CREATE);
		}
	}

	/**
	 * Handles every id that no earlier node accepts, treating it as a folder id; RootNode adds it
	 * last for that reason. The selection keeps only rows whose CATEGORY is not null, and new
	 * documents are created inside the folder named by the id.
	 */
	protected class FilteredDocumentNode extends DocumentNode {

		@Override
		public String getSelection() {
			return "A.CATEGORY NOT NULL";
		}

		@Override
		protected Cursor decorateChildCursor(String accountStringId, Cursor cursor) {
			return wrapFileCursor(accountStringId, cursor, 0, 0);
		}

		@Override
		protected Cursor decorateCursor(String accountStringId, Cursor cursor) {
			return wrapFileCursor(accountStringId, cursor, 0, 0);
		}

		@Override
		protected String queryRemote(String accountStringId, String documentId, String name, String mimeType) throws FileNotFoundException {
			return joinDocumentId(accountStringId, fileFetcher.createDocument(getContext(), getCurrentAccount(), name, mimeType, documentId, (String)null));
		}

	}

	/**
	 * Lists the user's communities. wrapCommunityCursor gives each one an id beginning with '!',
	 * which routes it to CommunityDocumentNode.
	 */
	protected class CommunitiesRootNode extends DocumentNode implements NodeInfo {

		@Override
		public String getNodeId() {
			return "_communities";
		}

		@Override
		public int getTitleResId() {
			return R.string.communities;
		}

		@Override
		public int getFlags() {
			return Document.FLAG_DIR_PREFERS_LAST_MODIFIED;
		}

		@Override
		public String[] getProjection() {
			return COMMUNITY_PROJECTION;
		}

		@Override
		protected Cursor decorateChildCursor(String accountStringId, Cursor cursor) {
			return wrapCommunityCursor(accountStringId, cursor);
		}

		@Override
		public Uri[] getUris(String id) {
			return new Uri[] { CommunitiesProvider.communitiesMyUri };
		}
	}

	/**
	 * Handles ids of the form "!<communityId>". For example, "!abc" lists the folders and
	 * collection of community "abc", reads that community's row, and creates documents in that
	 * community.
	 */
	protected class CommunityDocumentNode extends FilteredDocumentNode {

		public String stripPrefix(String documentId) {
			// Assumes findChild already checked the '!' prefix; an empty id would throw here.
			return documentId.substring(1);
		}

		@Override
		public DocumentNode findChild(String documentId) {
			// Ids that are empty or lack the '!' prefix are rejected, so they pass on to the
			// catch-all FilteredDocumentNode.
			return TextUtils.isEmpty(documentId) || documentId.charAt(0) != '!' ? null : this;
		}

		@Override
		public Uri[] getUris(String id) {
			id = stripPrefix(id);
			return new Uri[] {
				FilesProvider.communityFoldersUri(id),
				FilesProvider.communityCollectionUri(id) };
		}

		@Override
		public Uri getUri(String documentId) {
			return CommunitiesProvider.getCommunityUri(stripPrefix(documentId));
		}

		@Override
		public String[] getDefaultProjection() {
			return COMMUNITY_PROJECTION;
		}

		@Override
		protected Cursor decorateCursor(String accountStringId, Cursor cursor) {
			return wrapCommunityCursor(accountStringId, cursor);
		}

		/**
		 * Used when the community provider has no cached row; a community that cannot be read is
		 * reported as missing.
		 */
		@Override
		protected ContentValues getContentValues(Uri uri) throws FileNotFoundException {
			Community community = CommunityUtils.readCommunity(getContext(), uri);
			if (community == null)
				throw new FileNotFoundException();
			return community.getContentValues();
		}

		@Override
		protected String queryRemote(String accountStringId, String documentId, String name, String mimeType) throws FileNotFoundException {
			return joinDocumentId(accountStringId, fileFetcher.createDocument(getContext(), getCurrentAccount(), name, mimeType, null, stripPrefix(documentId)));
		}
	}

	/**
	 * The virtual root directory for one account. An empty account id leaves the child list empty,
	 * so findChild can then resolve only "_root".
	 */
	protected class RootNode extends DocumentNode implements NodeInfo {

		private String accountId;
		private List<DocumentNode> children;

		public RootNode(String accountStringId) {
			this.accountId = accountStringId;
			children = new ArrayList<FilesDocumentProvider.DocumentNode>(5);
			if (!TextUtils.isEmpty(accountStringId)) {
				// order matters: the first node that accepts a document id handles it
				children.add(new MyFilesNode());
				children.add(new SharedWithMeNode());
				// The two community nodes are added only when the server configuration reports
				// capability 3 and the "communities" service.
				if (ServerConfig.getCurrentInstance().hasCapability(3)
					&& ServerConfig.getCurrentInstance().hasService("communities")) {
					children.add(new CommunitiesRootNode());
					children.add(new CommunityDocumentNode());
				}
				children.add(new FilteredDocumentNode());
			}
		}

		@Override
		public DocumentNode findChild(String documentId) {
			// Any id other than "_root" goes to the children in order. An id that no child accepts
			// throws RuntimeException, not FileNotFoundException, so it is not turned into an
			// error cursor by queryChildDocuments.
			if (!"_root".equals(documentId)) {
				for (DocumentNode node : children) {
					node = node.findChild(documentId);
					if (node != null)
						return node;
				}
				throw new RuntimeException();
			}
			return this;
		}

		@Override
		public String getNodeId() {
			return "_root";
		}

		@Override
		public int getTitleResId() {
			return R.string.app_name;
		}

		@Override
		public int getFlags() {
			return 0;
		}

		@Override
		protected Cursor queryChildren(String accountStringId, String documentId) {
			MatrixCursor matrixCursor = new MatrixCursor(DOCUMENT_PROJECTION, 3);
			for (DocumentNode node : children)
				if (node instanceof NodeInfo)
					addNodeRow(matrixCursor, accountStringId, (NodeInfo)node);

			return matrixCursor;
		}
	}

	/**
	 * A cursor whose extras are null until setError stores an EXTRA_ERROR message that the
	 * document UI can display.
	 */
	protected static class ErrorMatrixCursor extends MatrixCursor {

		private Bundle extras;

		public ErrorMatrixCursor(String[] columns, int initialCapacity) {
			super(columns, initialCapacity);
		}

		public void setError(String error) {
			extras = new Bundle();
			extras.putString(DocumentsContract.EXTRA_ERROR, error);
		}

		@Override
		public Bundle getExtras() {
			return extras;
		}
	}

	/**
	 * Resolves, creates, opens and deletes files on the provider's behalf; it is created with a
	 * reference to this provider.
	 */
	private FilesDocumentProviderStore fileFetcher = new FilesDocumentProviderStore(this);

	private RootNode rootNode;

	/**
	 * Synchronized because createDocument calls it from a TaskExecutor thread. The node tree is
	 * rebuilt only when the account id changes, so its children reflect the server configuration
	 * at that moment.
	 */
	private synchronized RootNode getRootNode(String accountStringId) {
		if (rootNode == null || !rootNode.accountId.equals(accountStringId))
			rootNode = new RootNode(accountStringId);
		return rootNode;
	}

	@VisibleForTesting
	protected long checkAccess(boolean read, boolean write) throws FileNotFoundException {
		return enforceAccess(read, write, true);
	}

	@VisibleForTesting
	protected long enforceAccess(boolean read, boolean write, boolean finest) throws FileNotFoundException {
		boolean allowed = true;
		int pid = Binder.getCallingPid();
		int uid = Binder.getCallingUid();
		String pckg = getCallingPackage();
		long token = Binder.clearCallingIdentity();
		try {
			if (!ServerConfig.isDocumentProviderAllowed()) {
				throw new FileNotFoundException();
			}

			if (ConnectionsApplication.isPasscodeLocked()) {
				String message = getContext().getString(R.string.unlock_application_passcode);
				if (finest) {
					showToastMessage(message);
				}
				throw new FileNotFoundException(message);
			}

			ServerConfig current = ServerConfig.getCurrentInstance();
			if (current != null) {
				// Calls from this app's own uid, or from a holder of MANAGE_DOCUMENTS, are checked
				// with a null package instead of the caller's name, and that skips the MDM
				// container check below.
				if (uid == Process.myUid() || getContext().checkPermission("android.permission.MANAGE_DOCUMENTS", pid, uid) == PackageManager.PERMISSION_GRANTED)
					pckg = null;
				if (read) {
					allowed = allowed & current.isDownloadAllowedFor(pckg);
					if (pckg != null) {
						allowed = allowed & MDM.instance().isCopyMdmFileFromSecureContainerAllowed(pckg);
					}
				}

				// Example: a write-only call leaves allowed true, so it fails only when import is
				// not allowed. A read-only call fails when download or the MDM copy check failed.
				// The message says "open" for reads and "save" otherwise.
				if (write ? !(allowed & current.isImportAllowedFor(pckg)) : !allowed) {
					String message = getContext().getString((read ? R.string.files_open_not_allowed : R.string.files_save_not_allowed));
					if (finest) {
						showToastMessage(message);
					}

					AppLogger.logFiner("checkPermissions failed, uid: %d, myuid: %d, package: %s", uid, Process.myUid(), pckg);
					throw new FileNotFoundException(message);
				}
			}

			return token;
		} catch (Throwable t) {
			Binder.restoreCallingIdentity(token);
			throw t;
		}
	}

	/**
	 * Also notifies the root's child listing ("__root"). The extra empty cursor in queryChildren
	 * watches the roots URI, so any open listing queries again as well.
	 */
	public static void notifyRootsChanged(Context context) {
		context.getContentResolver().notifyChange(DocumentsContract.buildRootsUri(AUTHORITY), null);
		context.getContentResolver().notifyChange(DocumentsContract.buildChildDocumentsUri(AUTHORITY, joinDocumentId("", "_root")), null);
	}

	@Override
	public void onAccountChanged(AccountManager2.AccountEvent event, Account account) {
		notifyRootsChanged(getContext());
	}

	@Override
	public Cursor queryRoots(String[] projection) throws FileNotFoundException {
		AppLogger.logFiner("FilesDocumentProvider.queryRoots: %s", projection != null ? TextUtils.join(",", projection) : null);
		long token = Binder.clearCallingIdentity();
		try {
			Cursor result = new ErrorMatrixCursor(ROOT_PROJECTION, 1);

			if (ServerConfig.isDocumentProviderAllowed()) {
				Account account = getCurrentAccount();
				String title = "";
				if (account != null) {
					title = account.getUsername();
					if (TextUtils.isEmpty(title))
						title = account.getRealUserName();
				}
				((MatrixCursor)result).addRow(new Object[] {
					"_root",
					null,
					Root.FLAG_SUPPORTS_CREATE,
					R.drawable.connection_notification,
					getContext().getString(R.string.app_name),
					title,
					joinDocumentId("", "_root"),
					null });
				if (projection != null)
					result = new AliasCursorWrapper(result, projection);
				result.setNotificationUri(getContext().getContentResolver(), DocumentsContract.buildRootsUri(AUTHORITY));
			}

			return result;
		} catch (Exception e) {
			AppLogger.logFinerThrowable(e);
			throw e;
		} finally {
			Binder.restoreCallingIdentity(token);
		}
	}

	@Override
	public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
		AppLogger.logFiner("FilesDocumentProvider.queryDocument: %s, %s", documentId, projection == null ? null : TextUtils.join(",", projection));

		// A malformed id throws FileNotFoundException here, before any identity is cleared.
		String[] params = splitDocumentId(documentId);
		String accountStringId = params[0];
		String id = params[1];

		long token;
		// An empty account part means the root "__root", which is described without access checks;
		// any other id needs read access.
		if (TextUtils.isEmpty(accountStringId))
			token = Binder.clearCallingIdentity();
		else
			token = checkAccess(true, false);

		try {
			Cursor result;
			// Called only for its check: a non-empty account that is not the current one throws
			// FileNotFoundException and shows a toast.
			getAccountForId(accountStringId);
			result = getRootNode(accountStringId).findChild(id).queryDocument2(accountStringId, id);
			if (projection != null)
				result = new AliasCursorWrapper(result, projection);

			result.setNotificationUri(getContext().getContentResolver(), DocumentsContract.buildDocumentUri(AUTHORITY, documentId));
			return result;
		} catch (Exception e) {
			AppLogger.logFinerThrowable(e);
			throw e;
		} finally {
			Binder.restoreCallingIdentity(token);
		}
	}

	@Override
	public Cursor queryChildDocuments(final String documentId, String[] projection, String sortOrder) throws FileNotFoundException {
		AppLogger.logFiner("FilesDocumentProvider.queryChildDocuments: %s, %s, %s", documentId, projection == null ? null : TextUtils.join(",", projection), sortOrder);
		String[] params = splitDocumentId(documentId);
		String accountStringId = params[0];
		String id = params[1];

		String error = null;

		Cursor result = null;
		try {
			long token = enforceAccess(true, false, false);
			try {
				Account account = getCurrentAccount();
				// The root's id has an empty account part, so the current account is filled in.
				// That gives the root's child rows the current account's id.
				if (account != null && TextUtils.isEmpty(accountStringId)) {
					accountStringId = account.getId();
				}

				// After that substitution a mismatch means either no one is logged in or the id
				// belongs to another account. Another account gets a "deleted" message when it no
				// longer exists and a "wrong account" message naming it otherwise.
				if (account == null || !account.getId().equals(accountStringId)) {
					AppLogger.logFiner("FilesDocumentProvider.queryChildDocuments: Not logged in");
					if (account != null && !account.getId().equals(accountStringId)) {
						Account invalidAccount = AccountManager2.findAccountByIdString(accountStringId);
						error = (invalidAccount == null ? getContext().getString(R.string.err_account_deleted) : getContext().getString(R.string.err_wrong_account,
							invalidAccount.getAccountName()));
					} else {
						error = getContext().getString(R.string.err_not_loggedin);
					}
				} else if (!ServerConfig.getCurrentInstance().hasService("files")) {
					error = getContext().getString(R.string.err_service_not_availabe);
				} else {
					result = getRootNode(accountStringId).findChild(id).queryChildren(accountStringId, id);
					if (projection != null)
						result = new AliasCursorWrapper(result, projection);
				}
			} catch (Exception e) {
				AppLogger.logFinerThrowable(e);
				throw e;
			} finally {
				Binder.restoreCallingIdentity(token);
			}
		} catch (FileNotFoundException e) {
			error = e.getMessage();
			if (error == null)
				throw e;
		}

		if (result == null) {
			result = new ErrorMatrixCursor(projection == null ? DOCUMENT_PROJECTION : projection, 0);
			((ErrorMatrixCursor)result).setError(error);
		}

		// The original documentId is used here, so for the root the cursor watches "__root", the
		// URI that notifyRootsChanged reports.
		result.setNotificationUri(getContext().getContentResolver(), DocumentsContract.buildChildDocumentsUri(AUTHORITY, documentId));
		return result;
	}

	@Override
	public ParcelFileDescriptor openDocument(final String documentId, String mode, final CancellationSignal signal) throws FileNotFoundException {
		AppLogger.logFiner("FilesDocumentProvider.openDocument: %s, %s", documentId, mode);
		boolean read = mode.indexOf('r') != -1;
		boolean write = mode.indexOf('w') != -1;

		// Exactly one of 'r' and 'w' must be present. Example: "r" and "wt" are accepted, while
		// "rw", "rwt" and "t" are rejected.
		if (write ? read : !read)
			throw new FileNotFoundException("Illegal mode: " + mode);

		long token = checkAccess(read, write);

		try {
			String[] params = splitDocumentId(documentId);
			String accountStringId = params[0];
			final String id = params[1];

			final Account account = getAccountForId(accountStringId);
			final boolean isRead = read;
			// The work is done on TaskExecutor while this binder thread waits in get(). The
			// cancellation signal is passed to the store so a cancel can stop the transfer.
			FutureTask<ParcelFileDescriptor> futureTask = new FutureTask<ParcelFileDescriptor>(new Callable<ParcelFileDescriptor>() {

				public ParcelFileDescriptor openFile() throws Exception {
					return fileFetcher.openDocument(getContext(), account, id, signal, isRead);
				}

				@Override
				public ParcelFileDescriptor call() throws Exception {
					return openFile();
				}
			});

			TaskExecutor.execute(futureTask);
			return futureTask.get();
		} catch (Throwable e) {
			// ExecutionException is unwrapped so a FileNotFoundException thrown inside the task
			// reaches the client with its message. Every other failure becomes a
			// FileNotFoundException with no message.
			if (e instanceof ExecutionException) {
				e = e.getCause();
			}

			AppLogger.logFinerThrowable(e);
			throw e instanceof FileNotFoundException ? (FileNotFoundException)e : new FileNotFoundException();
		} finally {
			Binder.restoreCallingIdentity(token);
		}
	}

	@Override
	public String createDocument(String documentId, final String mimeType, final String name) throws FileNotFoundException {
		AppLogger.logFiner("FilesDocumentProvider.createDocument: %s, %s, %s", documentId, mimeType, name);
		long token = checkAccess(false, true);
		try {
			String[] params = splitDocumentId(documentId);
			final String accountStringId = params[0];
			final String id = params[1];

			getAccountForId(accountStringId);
			FutureTask<String> futureTask = new FutureTask<String>(new Callable<String>() {

				// The parent's node creates the document and returns its joined id. The parent's
				// sources are then marked for refresh, so the next listing of the parent fetches
				// from the server again.
				public String create() throws FileNotFoundException {
					DocumentNode node = getRootNode(accountStringId).findChild(id);
					String result = node.queryRemote(accountStringId, id, name, mimeType);
					node.markStale(accountStringId, id);
					return result;
				}

				@Override
				public String call() throws Exception {
					return create();
				}
			});

			TaskExecutor.execute(futureTask);
			return futureTask.get();
		} catch (Throwable e) {
			if (e instanceof ExecutionException)
				e = e.getCause();

			AppLogger.logFinerThrowable(e);
			throw e instanceof FileNotFoundException ? (FileNotFoundException)e : new FileNotFoundException();
		} finally {
			Binder.restoreCallingIdentity(token);
		}
	}

	@Override
	public void deleteDocument(String documentId) throws FileNotFoundException {
		AppLogger.logFiner("FilesDocumentProvider.deleteDocument: %s", documentId);
		long token = checkAccess(false, true);
		try {
			String[] params = splitDocumentId(documentId);
			String accountStringId = params[0];
			String id = params[1];

			Account account = getAccountForId(accountStringId);
			fileFetcher.deleteDocument(getContext(), account, id);
		} catch (Exception e) {
			AppLogger.logFinerThrowable(e);
			throw e;
		} finally {
			Binder.restoreCallingIdentity(token);
		}
	}

	private Handler handler;

	@Override
	public boolean onCreate() {
		// The Handler is bound to the thread that runs onCreate, the main thread for content
		// providers, so toasts posted from binder threads are shown there.
		handler = new Handler();
		AccountManager2.addListener(this);
		return true;
	}

	public void showToast(int messageId) {
		String message = getContext().getString(messageId);
		showToastMessage(message);
	}

	public void showFormattedToast(int messageId, Object... args) {
		String message = getContext().getString(messageId, args);
		showToastMessage(message);
	}

	private WeakReference<Toast> toastRef;
	private CharSequence lastToastMessage;

	/**
	 * Toasts are shown only while the app is not in the foreground, and only for non-empty
	 * messages. If the last Toast is still referenced and carries the same message it is shown
	 * again, so a repeated error does not queue duplicate toasts.
	 */
	public void showToastMessage(final CharSequence message) {
		if (!TextUtils.isEmpty(message) && !ConnectionsApplication.getInstance().isInForeground()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast toast = null;

					if (toastRef != null) {
						toast = toastRef.get();
					}
					if (toast != null && message.equals(lastToastMessage)) {} else {
						toast = Toast.makeText(ConnectionsApplication.getAppContext(), message, Toast.LENGTH_LONG);
						lastToastMessage = message;
						toastRef = new WeakReference<Toast>(toast);
					}

					toast.show();
				}
			});
		}
	}

	/**
	 * An empty account id returns the current account, which may be null. A non-empty id must
	 * equal the current account's id; otherwise a toast explains the problem and
	 * FileNotFoundException is thrown.
	 */
	public Account getAccountForId(String accountStringId) throws FileNotFoundException {
		Account currentAccount = getCurrentAccount();
		if (!TextUtils.isEmpty(accountStringId)) {
			if (currentAccount == null) {
				showToast(R.string.err_not_loggedin);
				throw new FileNotFoundException();
			} else if (!currentAccount.getId().equals(accountStringId)) {
				Account invalidAccount = AccountManager2.findAccountByIdString(accountStringId);
				if (invalidAccount == null)
					showToast(R.string.err_account_deleted);
				else
					showFormattedToast(R.string.err_wrong_account, invalidAccount.getAccountName());
				throw new FileNotFoundException();
			}
		}

		return currentAccount;
	}

	public Account getCurrentAccount() {
		return AccountManager2.isLoggedIn() ? AccountManager2.getActiveAccount() : null;
	}

	/**
	 * Splits at the first '_', so an account id containing '_' would be split wrongly, while node
	 * ids may contain it. Example: "7__myfiles" gives "7" and "_myfiles", and "__root" gives ""
	 * and "_root". Ids that are empty or have no '_' are treated as missing.
	 */
	private static String[] splitDocumentId(String documentId) throws FileNotFoundException {
		String accountStringId, id;
		if (TextUtils.isEmpty(documentId)) {
			throw new FileNotFoundException();
		} else {
			final int idx = documentId.indexOf('_');
			if (idx == -1) {
				throw new FileNotFoundException();
			} else {
				accountStringId = documentId.substring(0, idx);
				id = documentId.substring(idx + 1);
			}
		}
		return new String[] { accountStringId, id };
	}

	private static String joinDocumentId(String accountStringId, String id) {
		return accountStringId + '_' + id;
	}

	/**
	 * Example: account "7" and community "abc" give "7_!abc", which splits into "!abc" for
	 * CommunityDocumentNode.
	 */
	private static String joinDocumentIdWithPrefix(String accountStringId, String id) {
		return accountStringId + '_' + '!' + id;
	}

	/**
	 * Presents a FILE_COLUMNS cursor as DOCUMENT_PROJECTION rows. A row whose CATEGORY is
	 * "collection" counts as a folder and starts from flagsC; any other row counts as a file and
	 * starts from flagsNC.
	 */
	private Cursor wrapFileCursor(final String accountStringId, Cursor cursor, final long flagsNC, final long flagsC) {

		return new AliasCursorWrapper(cursor, FILE_COLUMNS, DOCUMENT_PROJECTION) {

			private boolean isCollection;
			// The collection test is cached per cursor position, because getString, getLong and
			// getType may each ask for the same row.
			private int cachedPosition = -1;

			private boolean isCollection() {
				int position = getPosition();
				if (cachedPosition != position) {
					isCollection = "collection".equals(getWrappedCursor().getString(6));
					cachedPosition = position;
				}
				return isCollection;
			}

			@Override
			public boolean isNull(int columnIndex) {
				// MIME type, last modified and flags are always computed, so they never report
				// null even when the source column is null.
				return columnIndex < 3 ? super.isNull(columnIndex) : false;
			}

			@Override
			public String getString(int columnIndex) {
				switch (columnIndex) {
					case 0: // COLUMN_DOCUMENT_ID
						return joinDocumentId(accountStringId, super.getString(0));
					default:
						return isCollection() && columnIndex == 3 ? "vnd.android.document/directory" : super.getString(columnIndex);
				}
			}

			@Override
			public long getLong(int columnIndex) {
				long flags;
				switch (columnIndex) {
					case 4: // COLUMN_LAST_MODIFIED
						// Folders use UPDATED and files use MODIFIED for the last-modified column.
						return getWrappedCursor().getLong(isCollection() ? 5 : 4);
					case 5: // COLUMN_FLAGS
						String permissions = getWrappedCursor().getString(8);
						if (isCollection()) {
							flags = flagsC;
							// ENTRYPERMISSIONS is used when present, otherwise PERMISSIONS; an
							// "AddChild" token lets the folder accept new documents.
							if (EntryUtils.containsAnyToken(TextUtils.isEmpty(permissions) ? getWrappedCursor().getString(7) : permissions, new String[] { "AddChild" }))
								flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
						} else {
							flags = flagsNC;
							// A file is writable when ENTRYPERMISSIONS is empty or contains
							// "Edit". Example: "View" alone leaves only flagsNC, which is 0 for
							// every caller here.
							if (TextUtils.isEmpty(permissions) || EntryUtils.containsAnyToken(permissions, new String[] { "Edit" }))
								flags |= Document.FLAG_SUPPORTS_WRITE;
						}
						return flags;

					default:
						return super.getLong(columnIndex);

				}
			}

			@Override
			public int getType(int columnIndex) {
				switch (columnIndex) {
					case 3: // COLUMN_MIME_TYPE
						return Cursor.FIELD_TYPE_STRING;
					case 4: // COLUMN_LAST_MODIFIED
					case 5: // COLUMN_FLAGS
						return Cursor.FIELD_TYPE_INTEGER;
					default:
						return super.getType(columnIndex);

				}
			}
		};
	}

	/**
	 * Shows every community as a directory of size 0 that accepts new documents, with its id given
	 * the '!' prefix.
	 */
	private Cursor wrapCommunityCursor(final String accountStringId, Cursor cursor) {

		return new AliasCursorWrapper(cursor, COMMUNITY_CHILD_PROJECTION, DOCUMENT_PROJECTION) {

			@Override
			public boolean isNull(int columnIndex) {
				return columnIndex < 3 ? super.isNull(columnIndex) : false;
			}

			@Override
			public String getString(int columnIndex) {
				switch (columnIndex) {
					case 0: // COLUMN_DOCUMENT_ID
						return joinDocumentIdWithPrefix(accountStringId, super.getString(0));
					case 3: // COLUMN_MIME_TYPE
						return "vnd.android.document/directory";
					default:
						return super.getString(columnIndex);
				}
			}

			@Override
			public long getLong(int columnIndex) {
				switch (columnIndex) {
					case 2: // COLUMN_SIZE
						return 0;
					case 5: // COLUMN_FLAGS
						return Document.FLAG_DIR_SUPPORTS_CREATE;
					default:
						return super.getLong(columnIndex);
				}
			}

			@Override
			public int getType(int columnIndex) {
				switch (columnIndex) {
					case 3: // COLUMN_MIME_TYPE
						return Cursor.FIELD_TYPE_STRING;
					case 2: // COLUMN_SIZE
					case 4: // COLUMN_LAST_MODIFIED
					case 5: // COLUMN_FLAGS
						return Cursor.FIELD_TYPE_INTEGER;
					default:
						return super.getType(columnIndex);

				}
			}
		};
	}

	/**
	 * Uses only the node part of the document id; the account part is dropped and not compared
	 * with the current account.
	 */
	public static File getFileForUri(Context context, Uri documentUri) throws FileNotFoundException {
		String docId = DocumentsContract.getDocumentId(documentUri);
		String[] paramArray = splitDocumentId(docId);
		String id = paramArray[1];

		return FileActions.fetchFile(context, id);
	}
}
