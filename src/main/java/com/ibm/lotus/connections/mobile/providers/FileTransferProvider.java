/*
 * Serves the account's "filetransfers" table as a content provider, with two views of each file: a
 * managed row per file ID and a local row per file ID and local version ID. Match codes from the
 * URI matcher drive each override. They pick the table, the selection and its arguments, the
 * marker column and the item URI that the inherited DataProvider logic works with. markRow
 * rewrites the values of a row before it is stored, so that local versions inherit managed
 * metadata and older local copies are flagged transient. Two further URI shapes expose files:
 * "decrypted" names a file in the public account directory, and "encrypted" streams a stored local
 * copy through a decrypting pipe.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransferBase;
import com.ibm.lotus.connections.mobile.model.Base;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.logging.AppLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class FileTransferProvider extends DataProvider {

	public static final String AUTHORITY = ProviderAuthorities.fileTransferAuthority;
	public static final Uri TRANSFER_URI = Uri.parse("content://" + AUTHORITY + "/transfer");
	public static Uri MANAGED_URI = Uri.parse("content://" + AUTHORITY + "/transfer/managed");
	public static Uri LOCAL_URI = Uri.parse("content://" + AUTHORITY + "/transfer/local");
	public static Uri DECRYPTED_URI = Uri.parse("content://" + AUTHORITY + "/decrypted");
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	private static Uri ENCRYPTED_URI = Uri.parse("content://" + AUTHORITY + "/encrypted");

	/**
	 * Bits of the match codes carry meaning through the two flags below, e.g. 257 is 0x101 (local
	 * only), 4352 is 0x1100 (local and single item) and 4608 is 0x1200 (single item, not local).
	 */
	private static final int LOCAL_VERSIONS_URI_ID = 256; 
	private static final int LOCAL_FILE_VERSIONS_URI_ID = 257; 
	private static final int MANAGED_FILES_URI_ID = 512; 
	private static final int DECRYPTED_FILE_URI_ID = 768;
	private static final int ALL_FILES_URI = 516; 
	private static final int MANAGED_FILE_ITEM_URI_ID = 4608; 
	private static final int LOCAL_VERSION_URI_ID = 4352; 
	private static final int ENCRYPTED_FILE_URI_ID = 1024;
	// Match codes with this bit set are treated as local
	private static final int LOCAL_URI_FLAG = 0x100;
	// Match codes with this bit set address a single item
	private static final int ITEM_URI_FLAG = 0x1000;
	public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
	public static final String[] SYNC_STATE_COLUMNS = { "ISLOCAL", "ISMANAGED" };
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	static {
		URI_MATCHER.addURI(AUTHORITY,"transfer", ALL_FILES_URI);
		URI_MATCHER.addURI(AUTHORITY,"transfer/managed",MANAGED_FILES_URI_ID);
		URI_MATCHER.addURI(AUTHORITY,"transfer/managed/*", MANAGED_FILE_ITEM_URI_ID);
		URI_MATCHER.addURI(AUTHORITY,"transfer/local", LOCAL_VERSIONS_URI_ID);
		URI_MATCHER.addURI(AUTHORITY,"transfer/local/*", LOCAL_FILE_VERSIONS_URI_ID);
		URI_MATCHER.addURI(AUTHORITY,"transfer/local/*/*", LOCAL_VERSION_URI_ID);
		URI_MATCHER.addURI(AUTHORITY,"decrypted/*", DECRYPTED_FILE_URI_ID);
		URI_MATCHER.addURI(AUTHORITY,"encrypted/*/*", ENCRYPTED_FILE_URI_ID);
	}

	public static Uri getEncryptedUri(FileTransfer fileTransfer) {
		// Builds encrypted/FILEID/LOCALVERSIONID, e.g. encrypted/F1/V2, which getTransferFromUri
		// later splits back at segment indexes 1 and 2.
		return Uri.withAppendedPath(ENCRYPTED_URI, fileTransfer.getFileId() + "/" + fileTransfer.getLocalVersionId());
	}

	public static Uri getManagedUri(String id) {
		return Uri.withAppendedPath(MANAGED_URI, id);
	}

	public static Uri getLocalUri(String id) {
		return Uri.withAppendedPath(LOCAL_URI, id);
		
	}

	public static Uri getLocalVersionUri(String id, String versionId) {
		return getLocalUri(id + "/" + versionId);
	}

	public static Uri getLocalTransferUri(FileTransfer transfer) {
		return getLocalVersionUri(transfer.getFileId(), transfer.getLocalVersionId());
	}

	// The names the file details page uses, joined to the builders above.

	public static Uri getTransferUri(FileTransfer transfer) {
		return getLocalTransferUri(transfer);
	}

	public static Uri getTransferUriForFile(String fileId) {
		return getLocalUri(fileId);
	}

	public static String getDeviceIdEntry() {
		// Produces a "deviceId":"deviceName" pair in the same quoted form that getDeviceFilter
		// searches DEVICEIDS for.
		return "\"" + AppSettings.getInstance().getDeviceId() + "\":\"" +  AppSettings.getInstance().getDeviceName() + "\"";
	}

	public static String getDeviceIdFilter() {
		return getDeviceFilter(AppSettings.getInstance().getDeviceId());
	}

	public static String getManagedDeviceFilter() {
		// Excludes managed rows whose DEVICEIDS is exactly an object holding only this device with
		// an empty name, while still requiring ISMANAGED to be set.
		return " (ISMANAGED IS NOT NULL AND DEVICEIDS != " + DatabaseUtils.sqlEscapeString("{\"" + AppSettings.getInstance().getDeviceId() + "\":\"\"}") + ") ";
	}
	
	public static String getDeviceFilter(String deviceId) {
		// Substring match on the quoted ID, e.g. deviceId D7 gives LIKE '%"D7"%', so the ID must
		// appear as a whole quoted token somewhere in DEVICEIDS.
		return " (ISMANAGED IS NOT NULL AND DEVICEIDS LIKE " + DatabaseUtils.sqlEscapeString("%\"" + deviceId + "\"%") + ") ";
	}

	public static int getMatchCode(Uri uri) {
		return URI_MATCHER.match(uri);
	}

	@Override
	protected String getTable(Uri uri) {
		String table = getAccountTable("filetransfers", uri);
		int matchCode = getMatchCode(uri);
		// File URIs read a derived table that projects only _display_name and mime_type, picking
		// rows whose LOCALMEDIAPATH ends with "/" plus the last segment, e.g. encrypted/F1/V2
		// matches paths ending in "/V2".
		if (matchCode == DECRYPTED_FILE_URI_ID || matchCode == ENCRYPTED_FILE_URI_ID) {
			table = "(SELECT "
					+ "TITLE AS _display_name" + ", " + "MIMETYPE AS mime_type FROM "
					+ table + " WHERE LOCALMEDIAPATH LIKE "
					+ DatabaseUtils.sqlEscapeString("%/" + uri.getLastPathSegment()) + ")";

		}
		return table;
	}
	
	@Override
	protected String getIdSelection(Uri uri) {
		String selection = null;
		switch(getMatchCode(uri)){
		case DECRYPTED_FILE_URI_ID:
		case ENCRYPTED_FILE_URI_ID:
			// The derived table from getTable already narrows these rows, so no extra selection is
			// added.
			selection = null;
			break;
		case LOCAL_VERSIONS_URI_ID:
			selection = "ISLOCAL IS NOT NULL";
			break;
		case LOCAL_FILE_VERSIONS_URI_ID:
			selection = "ISLOCAL IS NOT NULL AND FILEID = ?";
			break;
		case MANAGED_FILES_URI_ID:
			selection = "ISMANAGED IS NOT NULL";
			break;
		case MANAGED_FILE_ITEM_URI_ID:
			selection = "ISMANAGED IS NOT NULL AND FILEID = ?";
			break;
		case LOCAL_VERSION_URI_ID:
			selection = "ISLOCAL IS NOT NULL AND FILEID = ? AND LOCALVERSIONID = ?";
			break;
		default:
			selection = super.getIdSelection(uri);
		}
		return selection;
	}

	@Override
	protected String[] getIdArgs(Uri uri) {
		String[] args = null;
		switch(getMatchCode(uri)){
		case MANAGED_FILE_ITEM_URI_ID:
		case LOCAL_FILE_VERSIONS_URI_ID:
			args = new String[]{uri.getLastPathSegment()};
			break;
		case LOCAL_VERSION_URI_ID:
			List<String> segments = uri.getPathSegments();
			// For transfer/local/F1/V2 this yields {"F1","V2"}, bound in order to FILEID and
			// LOCALVERSIONID.
			args = new String[]{segments.get(segments.size() - 2), segments.get(segments.size() - 1)};
			break;
		default:
			args = super.getIdArgs(uri);
		}
		return args;
	}

	@Override
	protected String[] getNullColumns(Uri uri) {
		return SYNC_STATE_COLUMNS;
	}

	@Override
	protected String getMarkerColumn(Uri uri) {
		// Local URIs flag their rows with ISLOCAL and all others with ISMANAGED, so one table
		// holds both views of a file.
		return (getMatchCode(uri) & LOCAL_URI_FLAG) != 0 ? "ISLOCAL" : "ISMANAGED";
	}

	@Override
	protected Uri getItemUri(Uri uri, ContentValues values) {
		// Local URIs need both FILEID and LOCALVERSIONID in the values to form transfer/local/F/V;
		// managed ones need only FILEID.
		return (getMatchCode(uri) & LOCAL_URI_FLAG) != 0
				? getLocalVersionUri(values.getAsString("FILEID"), values.getAsString("LOCALVERSIONID"))
				: getManagedUri(values.getAsString("FILEID"));
	}

	@Override
	protected boolean isItemUri(Uri uri) {
		return (getMatchCode(uri) & ITEM_URI_FLAG) != 0;
	}

	@Override
	protected void markRow(Uri uri, ContentValues values) {
		String fileId = values.getAsString("FILEID");
		Integer versionLabel = values.getAsInteger("VERSIONLABEL");
		Cursor cursor = null;
		try {
			if (versionLabel != null) {
				// Looks for a stored row whose numeric label is higher than the incoming one, e.g.
				// incoming 2 against stored 3.0. When one is found, the first such row's VERSIONID
				// and VERSIONLABEL replace the incoming ones, so a write cannot lower the recorded
				// version.
				cursor = query(getItemUri(uri, values), new String[] {"VERSIONID", "VERSIONLABEL"}, " CAST( VERSIONLABEL AS FLOAT ) > " + versionLabel, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					FileTransfer transfer = new FileTransfer();
					transfer.read(cursor);
					String versionId = transfer.getVersionId();
					Float label = transfer.getVersionLabelAsFloat();
					values.put("VERSIONID", versionId);
					values.put("VERSIONLABEL", label);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if ((getMatchCode(uri) & LOCAL_URI_FLAG) != 0) {
			boolean isManaged = Boolean.TRUE.equals(values.getAsBoolean("ISMANAGED"));
			boolean isTransient = Boolean.TRUE.equals(values.getAsBoolean("ISTRANSIENT"));
			String localVersionId;
			Float localVersionLabel;
			ContentValues temp;
			if (isManaged) {
				// A managed file becoming local drops its managed row first. The loops below then
				// strip the Base columns and every FileTransfer column after FileTransferBase's,
				// keeping only the transfer-base fields.
				deleteInternal(getManagedUri(fileId), null, null, false);
				for (int i = 0; i < Base.FIELDS.length; i++) {
					values.remove((String) FileTransfer.FIELDS[i][0]);
				}
				for (int i = FileTransferBase.FIELDS.length; i < FileTransfer.FIELDS.length; i++) {
					values.remove((String) FileTransfer.FIELDS[i][0]);
				}
				// The server version fields become the local copy's version, size and modification
				// time.
				localVersionId = values.getAsString("VERSIONID");
				localVersionLabel = values.getAsFloat("VERSIONLABEL");
				values.put("ISMANAGED", true);
				values.put("LOCALVERSIONID", localVersionId);
				values.put("LOCALVERSIONLABEL", localVersionLabel);
				values.put("LOCALLASTMODIFIEDTIME", values.getAsLong("LASTMODIFIEDTIME"));
				values.put("LOCALMEDIASIZE", values.getAsLong("MEDIASIZE"));
			} else {
				localVersionId = values.getAsString("LOCALVERSIONID");
				localVersionLabel = values.getAsFloat("LOCALVERSIONLABEL");
			}
			if (localVersionId == null) {
				values.put("VERSIONID", "0");
			}
			// A missing label is treated as version 1, which also enables the fallback lookup of
			// version "0" below.
			if (localVersionLabel == null) {
				localVersionLabel = 1f;
				values.put("VERSIONLABEL", 1);
			}
			Cursor managedCursor = query(getLocalVersionUri(fileId, localVersionId), null, null, null, null);
			// The first moveToFirst also positions the cursor for the check below when a row
			// exists.
			if (!managedCursor.moveToFirst() && localVersionLabel == 1) {
				// No row for this version; fall back to version 0 of the file
				managedCursor.close();
				managedCursor = query(getLocalVersionUri(fileId, "0"), null, null, null, null);
			}
			if (managedCursor.moveToFirst()) {
				// Copy the existing row's columns into the content values
				if (isManaged) {
					// Existing row values overwrite the incoming ones, except _id and the
					// transfer-base columns (Base.FIELDS.length up to
					// FileTransferBase.FIELDS.length), which keep the new values.
					temp = new ContentValues(managedCursor.getColumnCount());
					DatabaseUtils.cursorRowToContentValues(managedCursor, temp);
					temp.remove("_id");
					for (int i = Base.FIELDS.length; i < FileTransferBase.FIELDS.length; i++) {
						temp.remove((String) FileTransfer.FIELDS[i][0]);
					}
					values.putAll(temp);
					values.put("ISMANAGED", true);
				} else {
					// For an unmanaged insert onto an existing row, only the keys survive and the
					// flags below are added.
					values.clear();
					values.put("FILEID", fileId);
					values.put("LOCALVERSIONID", localVersionId);
				}
				values.put("MARKED", false);
			}
			if (!isTransient) {
				// Marks every local row of this file transient before this row is written. This
				// row then clears its own flag, so it becomes the one non-transient local version.
				temp = new ContentValues(1);
				temp.put("ISTRANSIENT", true);
				updateInternal(getLocalUri(fileId), temp, null, null, false);
				values.putNull("ISTRANSIENT");
				values.put("OPERATION", 1);
			}
			managedCursor.close();
			values.put("ACCESSED", System.currentTimeMillis());
			values.put("ISLOCAL", true);
		} else {
			//clear any old transaction ids
			values.remove("TRANSACTIONSTATE");
			// Managed writes always set the marker so the row shows in the managed view.
			values.put("ISMANAGED", true);
		}
	}
	
	@Override
	protected int bulkInsertInternal(Uri uri, ContentValues[] values, boolean callerIsSyncAdapter) {
		
		int result = super.bulkInsertInternal(uri, values, callerIsSyncAdapter);
		// Only a bulk insert on the plain "transfer" URI (516) triggers the sync notification and
		// auto sync.
		if(getMatchCode(uri) == FileTransferProvider.ALL_FILES_URI) {
			FileTransferManager.showManualSyncNotification();
			FileTransferManager.autoSyncFiles( getContext() );
		}
		return result;
	}
	
	@Override
	protected int deleteRows(Uri uri, String where, String[] whereArgs, boolean callerIsSyncAdapter, boolean isItem) {
		// Paths must be read before the base class deletes the rows, as they cannot be found
		// afterwards; cached files are removed for local URIs and for single items.
		if(((URI_MATCHER.match(uri) & LOCAL_URI_FLAG) > 0) || isItem) {
			Cursor cursor = queryInternal(uri,new String[] {"LOCALMEDIAPATH"}, where,whereArgs,null,false );
			try {
				while(cursor.moveToNext()) {
					String path = cursor.getString(0);
					if(path != null)
						FileTransferManager.deleteCachedFile(path);
				}
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return super.deleteRows(uri, where, whereArgs, callerIsSyncAdapter, isItem);
	}
	
	@Override
	protected void notifyChange(Uri uri, ContentValues values) {
		super.notifyChange(uri, values);
		switch (getMatchCode(uri)) {
		case LOCAL_VERSION_URI_ID:
			List<String> segments = uri.getPathSegments();
			// A change to transfer/local/F1/V2 also notifies transfer/managed/F1, so observers of
			// the managed view see local version changes.
			super.notifyChange(getManagedUri(segments.get(segments.size() - 2)), values);
			break;
		}
	}

	@Override
	protected Cursor queryInternal(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder, boolean includeDeletions) {
		Cursor cursor = null;
		int matchCode = getMatchCode(uri);

		if (matchCode == DECRYPTED_FILE_URI_ID) {
			try {
				// Returns a one-row cursor with the file's name and byte length. A missing file,
				// or one rejected by getDecryptedFile, logs and leaves the cursor null.
				File file = getDecryptedFile(uri);
				if (file.exists() && file.isFile()) {
					MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_display_name", "_size" }, 1);
					cursor = matrixCursor;
					matrixCursor.addRow(new Object[] { file.getName(), file.length() });
				} else {
					AppLogger.logFiner("No file found for uri: " + uri.toString());
				}
			} catch (Exception e) {
				AppLogger.logFinerThrowableMessage(e, "Error opening file for uri: " + uri.toString());
			}
		} else if (matchCode == ENCRYPTED_FILE_URI_ID) {
			FileTransfer transfer = getTransferFromUri(uri);
			if (transfer == null) {
				AppLogger.logFiner("No file found for uri: " + uri.toString());
			} else {
				MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_display_name", "_size" }, 1);
				cursor = matrixCursor;
				// Name and size come from the stored row, not from the file on disk, which is
				// encrypted and may differ in length.
				matrixCursor.addRow(new Object[] { transfer.getTitle(), transfer.getLocalMediaSizeAsLong() });
			}
		} else {
			cursor = super.queryInternal(uri, projection, where, whereArgs, sortOrder,
					includeDeletions);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String mimeType = null;
		int matchCode = getMatchCode(uri);
		if (matchCode == DECRYPTED_FILE_URI_ID) {
			// The type is derived from the file name in the last segment, with
			// application/octet-stream when none is known.
			mimeType = LotusUtils.getMimeTypeOrDefault(uri.getLastPathSegment());
			if (TextUtils.isEmpty(mimeType)) {
				mimeType = "application/octet-stream";
			}
		} else if (matchCode == ENCRYPTED_FILE_URI_ID) {
			FileTransfer transfer = getTransferFromUri(uri);
			if (transfer!= null) {
				// Falls back from the stored MIMETYPE to a type guessed from the title, then to
				// application/octet-stream; it stays null when no row exists.
				mimeType = transfer.getMimeType();
				if (TextUtils.isEmpty(mimeType)) {
					mimeType = LotusUtils.getMimeTypeOrDefault(transfer.getTitle());
				}
				if (TextUtils.isEmpty(mimeType)) {
					mimeType = "application/octet-stream";
				}
			}
		} else {
			mimeType = super.getType(uri);
		}
		return mimeType;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only plain read mode is served; any other mode, including "rw", fails.
		if (!"r".equals(mode)) {
			throw new FileNotFoundException("Bad mode: " + uri);
		}
		ParcelFileDescriptor parcel = null;
		int matchCode = getMatchCode(uri);
		if (matchCode == DECRYPTED_FILE_URI_ID) {
			File file = getDecryptedFile(uri);
			parcel = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} else if (matchCode == ENCRYPTED_FILE_URI_ID) {
			final FileTransfer transfer = getTransferFromUri(uri);
			if (transfer != null) {
				final File file = new File(transfer.getLocalMediaPath());
				try {
					// The read end is returned at once while a background task decrypts into the
					// write end, so the caller reads plaintext as it is produced. Closing the
					// AutoCloseOutputStream gives the reader end of stream. A decryption error is
					// only logged and shows as an early end.
					final ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
					TaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							CipherInputStream in = null;
							ParcelFileDescriptor.AutoCloseOutputStream out = null;
							try {
								out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
								in = new CipherInputStream(new FileInputStream(file), FileTransferManager.createCipher(transfer, Cipher.DECRYPT_MODE));
								// Each 2048-byte chunk is flushed so the reader can consume it
								// before the whole file is decrypted.
								byte[] buffer = new byte[2048];
								int length;
								while ((length = in.read(buffer)) != -1) {
									out.write(buffer, 0, length);
									out.flush();
								}
							} catch (IOException e) {
								AppLogger.logFinerThrowable(e);
							} finally {
								MobileFileUtils.closeQuietly(out);
								MobileFileUtils.closeQuietly((Closeable) in);
							}
						}
					});
				
					// When no stored row matches the encrypted URI, parcel stays null and null is
					// returned.
					parcel = pipe[0];
				} catch (IOException e) {
					AppLogger.logFinerThrowable(e);
					throw new FileNotFoundException("Failed to create pipe: " + uri);
				}
			}
		} else {
			throw new FileNotFoundException("File not found: " + uri);
		}
		return parcel;
	}
	private static File getDecryptedFile(Uri uri) throws FileNotFoundException {
		// Both paths are canonicalized so that ".." or symbolic links are resolved before the
		// containment check. With no account directory, the base falls back to the canonical form
		// of new File(""), the working directory.
		File accountDir = MobileFileUtils.getPublicAccountDir((Account) null);
		File file = new File(accountDir, uri.getLastPathSegment());
		String basePath;
		String filePath;
		try {
			basePath = (accountDir != null ? accountDir : new File("")).getCanonicalPath();
			filePath = file.getCanonicalPath();
		} catch (IOException e) {
			throw new FileNotFoundException("File not found: " + uri);
		}
		// The trailing separator stops a sibling such as /data/acct2/x from passing as a child of
		// /data/acct.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!filePath.startsWith(basePath)) {
			throw new FileNotFoundException("File not found: " + uri);
		}
		return file;
	}

	private FileTransfer getTransferFromUri(Uri uri) {
		List<String> segments = uri.getPathSegments();
		FileTransfer transfer = new FileTransfer();
		// Segments of encrypted/F1/V2 are at indexes 1 and 2. The local version row found with
		// them supplies the media path, title, size and cipher input, and null means there is no
		// such row.
		Cursor cursor = query(getLocalVersionUri(segments.get(1), segments.get(2)), null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				transfer.read(cursor);
				return transfer;
			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
