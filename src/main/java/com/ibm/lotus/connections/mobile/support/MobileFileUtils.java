/*
 * Static helpers for the app's file storage and URI handling. The directory methods build
 * per-account folders as <base>/<prefix>/<userId>, take the active account when none is given, and
 * create folders on demand. The URI methods (open, size, MIME type, local path, delete) branch on
 * relative, file, http(s) and other schemes, with HTTP calls going through the shared HttpManager.
 * The rest covers unique file names, downsampled bitmap decoding, recursive delete, copy and move,
 * and ProgressInputStream, which counts bytes through a ProgressCounter that throttles calls to a
 * ProgressListener.
 */
package com.ibm.lotus.connections.mobile.support;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.mdm.MDM;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;

public class MobileFileUtils {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";

	/**
	 * Closes the specified stream. Any I/O exceptions are ignored.
	 * 
	 * @param closeable
	 *            The object with a stream to close.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}

	/**
	 * A non-null errMsg closes with closeWithError, so the other end of the descriptor learns of
	 * the failure; null closes normally. A null fd is ignored and close errors are swallowed.
	 */
	public static void closeDescriptor(ParcelFileDescriptor fd, String errMsg) {
		try {
			if (fd != null) {
				if (errMsg != null)
					fd.closeWithError(errMsg);
				else
					fd.close();
			}
		} catch (IOException e) {
			// ignore
		}
	}

	public static void consumeResponse(HttpResponse resp) {
		if (resp != null)
			consumeEntity(resp.getEntity());
	}

	/**
	 * Draining the entity lets its HTTP connection be released. Null entities and read errors are
	 * ignored.
	 */
	public static void consumeEntity(HttpEntity entity) {
		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (IOException e) {
				// ignore;
			}
		}
	}

	public static boolean isFileUnderDir(String path, File dir) {
		if (path != null) {
			// if its a uri object created from toString()
			if (path.startsWith("file://")) {
				path = Uri.decode(path.substring(7));
			}
			// if its a filepath
			if (path.startsWith(dir.getAbsolutePath())) {
				File f = new File(path);
				if (f.exists())
					return true;
			}
		}
		return false;
	}

	public static boolean isFileInAppCache(String path) {
		return isFileUnderDir(path, LotusUtils.getFilesDir(ConnectionsApplication.getAppContext()));
	}

	/**
	 * A null account means the active one. With no account, or when the folder cannot be made, the
	 * answer is false.
	 */
	public static boolean isAccountFile(String path, Account account) {
		try {
			return isFileUnderDir(path, getPrivateAccountDir(account));
		} catch (FileNotFoundException e) {
			return false;
		}
	}

	/** This method returns the internal files dir */
	public static File getCacheDir() {
		return getCacheDir(true);
	}

	/**
	 * This method returns external if available and allowed based on
	 * internalOnly flag else internal cache dir
	 */
	public static File getCacheDir(boolean internalOnly) {
		Context c = ConnectionsApplication.getAppContext();
		File dir = null;
		if (!internalOnly)
			dir = LotusUtils.getExternalFilesDirectory(c);
		if (dir == null)
			dir = LotusUtils.getFilesDir(c);
		return dir;
	}

	public static File getPrivateAccountDir(Account account) throws FileNotFoundException {
		return getPrivateAccountDir(account, true);
	}

	public static File getPrivateAccountDir(Account account, boolean internalOnly) throws FileNotFoundException {
		return getAccountDir("private", account, internalOnly);
	}

	/** @see LotusUtils#getDirectory(android.content.Context, java.lang.String, int) */
	public static File getWebDataDir() {
		return LotusUtils.getDirectory(ConnectionsApplication.getAppContext(), "webdata", 0);
	}

	public static File getPublicAccountDir(Account account) throws FileNotFoundException {
		return getAccountDir("public", account);
	}

	public static synchronized File getAccountDir(String pathPrefix, Account account) throws FileNotFoundException {
		return getAccountDir(pathPrefix, account, true);
	}

	/**
	 * Resolves the account, falling back to the active one, and throws FileNotFoundException if
	 * there is none. It then delegates to getUserDir with the account's numeric id. Every
	 * getAccountDir and getUserDir overload is static synchronized, so folder creation is
	 * serialized on the class lock.
	 */
	public static synchronized File getAccountDir(String pathPrefix, Account account, boolean internalOnly) throws FileNotFoundException {
		if (account == null) {
			account = AccountManager2.getActiveAccount();
		}
		if (account == null)
			throw new FileNotFoundException();

		long userId = account.getIdAsLong();
		return getUserDir(pathPrefix, userId, internalOnly);
	}

	public static synchronized File getUserDir(String pathPrefix, long userId) throws FileNotFoundException {
		return getUserDir(pathPrefix, userId, true);
	}

	public static synchronized File getUserDir(String pathPrefix, long userId, boolean internalOnly) throws FileNotFoundException {
		return getUserDir(false, pathPrefix, userId, internalOnly);
	}

	public static synchronized File getUserDir(boolean noBackup, String pathPrefix, long userId) throws FileNotFoundException {
		return getUserDir(noBackup, pathPrefix, userId, true);
	}

	/**
	 * The base is the external files dir when noBackup is true and one exists; otherwise it is the
	 * secure files dir chosen by internalOnly. Example: prefix "private" and userId 42 give
	 * <base>/private/42. A missing folder is made with mkdirs, and a failed create throws
	 * FileNotFoundException.
	 */
	public static synchronized File getUserDir(boolean noBackup, String pathPrefix, long userId, boolean internalOnly) throws FileNotFoundException {
		Context c = ConnectionsApplication.getAppContext();
		File outerDir = null;
		if (noBackup)
			outerDir = LotusUtils.getExternalFilesDirectory(c);
		if (outerDir == null)
			outerDir = LotusUtils.getSecureFilesDir(c, internalOnly);
		File innerDir = new File(outerDir, pathPrefix);
		File accountDir = new File(innerDir, Long.toString(userId));
		if (!accountDir.exists() && !accountDir.mkdirs())
			throw new FileNotFoundException();
		return accountDir;
	}

	/* Public static methods */
	public static InputStream openUriStream(Context context, Uri uri) throws IOException {
		if (uri.isRelative())
			return LotusUtils.openInputStream(uri.getPath());

		// An absolute URI always has a scheme, so this is non-null here; lowercasing makes "HTTP"
		// match "http".
		String scheme = uri.getScheme().toLowerCase(Locale.ENGLISH);

		if (scheme.equals("http") || scheme.equals("https")) {
			HttpGet request = new HttpGet(appendLangParam(uri.toString()));

			HttpManager man = HttpManager.getInstance();
			HttpResponse response = man.execute(request);
			HttpEntity entity = response.getEntity();
			StatusLine statusLine = response.getStatusLine();
			int status = statusLine.getStatusCode();
			// Any status other than 200 drains the body, so the connection is released, then fails
			// with the status and reason phrase.
			if (status != HttpStatus.SC_OK) {
				entity.consumeContent();
				throw new HttpResponseException(status, statusLine.getReasonPhrase());
			}
			return entity.getContent();
		}
		if (scheme.equals("file"))
			return LotusUtils.openInputStream(uri.getPath());

		FileCache cache = FileCache.getInstance();
		return cache.openStream(uri);
	}

	/**
	 * Relative and file URIs are typed by LotusUtils from the path. Other URIs ask the
	 * ContentResolver, which may return null.
	 */
	public static String getMimeType(Context context, Uri uri) throws IOException {
		if (uri.isRelative())
			return LotusUtils.getMimeTypeOrDefault(uri.getPath());
		if (uri.getScheme().toLowerCase(Locale.ENGLISH).equals("file"))
			return LotusUtils.getMimeTypeOrDefault(uri.getPath());
		return context.getContentResolver().getType(uri);
	}

	/**
	 * Returns the file length when the URI resolves to an existing local file. Otherwise it reads
	 * the whole stream and sums the byte counts, so an http URI downloads its full body; reads of
	 * 2048, 2048 and 904 give 5000.
	 */
	public static long getUriSize(Context context, Uri uri) throws IOException {
		String filePath = getFilePathFromUri(context, uri);
		if (filePath != null) {
			File f = new File(filePath);
			if (f.exists())
				return f.length();
		}

		InputStream in = openUriStream(context, uri);
		try {
			byte buffer[] = new byte[2048];
			long size = 0;
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				size += n;
			}
			return size;
		} finally {
			MobileFileUtils.closeQuietly(in);
		}
	}

	/**
	 * Gets the URI path from a file:// URI or content provider URI.
	 * 
	 * @param context
	 *            The activity context.
	 * @param uri
	 *            The content or file URI.
	 * @return The string file path, or null if none could be found.
	 */
	public static String getFilePathFromUri(Context context, Uri uri) throws IOException {
		if (uri == null)
			return null;
		if (uri.isRelative())
			return uri.getPath();
		String scheme = uri.getScheme().toLowerCase(Locale.ENGLISH);
		if (scheme.equals("file"))
			return uri.getPath();
		if (scheme.equals("content")) {
			Cursor c = null;
			try {
				// For content URIs, the first row's DATA column counts only if it parses as a
				// relative or file URI. Any query error is swallowed, giving null.
				c = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (c != null && c.moveToFirst()) {
					String fileUri = c.getString(0);
					if (!TextUtils.isEmpty(fileUri)) {
						Uri rUri = Uri.parse(fileUri);
						if (rUri.isRelative() || rUri.getScheme().equals("file"))
							return rUri.getPath();
					}
				}
			} catch (Exception ex) {

			} finally {
				if (c != null)
					c.close();
			}
		}
		return null;
	}

	/**
	 * The meaning of the result depends on the scheme. Relative and file URIs report File.delete.
	 * http and https send DELETE and count 200 or 204 as success. Any other scheme succeeds when
	 * the ContentResolver deletes at least one row.
	 */
	public static boolean deleteUri(Context context, Uri uri) throws IOException {
		boolean result = true;
		if (uri.isRelative()) {
			result = new File(uri.getPath()).delete();
		} else {
			String scheme = uri.getScheme().toLowerCase(Locale.ENGLISH);
			if (scheme.equals("file")) {
				result = new File(uri.getPath()).delete();
			} else if (scheme.equals("http") || scheme.equals("https")) {
				HttpDelete request = new HttpDelete(uri.toString());
				HttpManager man = HttpManager.getInstance();
				HttpResponse response = man.execute(request);

				HttpEntity entity = response.getEntity();
				if (entity != null) // consume the entity (else leak http
									// connection)
					entity.consumeContent();
				int statusCode = response.getStatusLine().getStatusCode();
				result = statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_NO_CONTENT;
			} else {
				ContentResolver resolver = context.getContentResolver();
				result = resolver.delete(uri, null, null) > 0;
			}
		}
		return result;
	}

	/**
	 * Splits at the last dot, so "report.pdf" gives "report" and ".pdf", and "a.tar.gz" gives
	 * "a.tar" and ".gz". A name with no dot has no extension.
	 */
	public static File getUniqueFile(String fileNameStart, float incrementStart, File directory) {
		String fileName = fileNameStart;
		String fileExt = null;
		int extIndex = fileName.lastIndexOf('.');
		if (extIndex != -1) {
			fileName = fileName.substring(0, extIndex);
			fileExt = fileNameStart.substring(extIndex);
		}
		return buildUniqueFile(fileName, fileExt, incrementStart, directory);
	}

	/** Takes a filename and returns a unique filename <name> + "_" + increment + <ext> */
	public static File buildUniqueFile(String name, String ext, float increment, File directory) {
		File newFile = new File(directory, ext == null ? name : name + ext);
		// The plain name is tried first. The increment is a float and prints with a decimal, so
		// "report", ".pdf" and 1 try report.pdf, then report_1.0.pdf, then report_2.0.pdf. Nothing
		// is created, so the name is free only as of the check.
		while (newFile.exists()) {
			// append the current increment to the base name, then advance it
			String newName = name + "_" + increment;
			String fullName = ext == null ? newName : newName + ext;
			newFile = new File(directory, fullName);
			increment += 1;
		}
		return newFile;
	}

	public static File getContactVcfFile() {
		return new File(getCacheDir(false), "contact.vcf");
	}

	public static String appendLangParam(String url) {
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			if (uri.getQueryParameter("lang") == null) {
				// Add it
				url = uri.buildUpon().appendQueryParameter("lang", Locale.getDefault().toString()).build().toString();
			}
		}
		return url;
	}

	/**
	 * Reads all text from an input stream. The stream gets closed on completion
	 * 
	 * @param is
	 *            The input stream to read from
	 */
	public static String readStreamToString(InputStream is) throws IOException {
		StringBuilder contents = new StringBuilder();
		// Decodes with the platform default charset.
		Reader reader = new InputStreamReader(is);
		char[] chars = new char[1024];
		for (int n = reader.read(chars); n > 0; n = reader.read(chars)) {
			contents.append(chars, 0, n);
		}
		is.close();
		return contents.toString();
	}

	/**
	 * Returns null if the asset cannot be opened or read; the error is only printed.
	 */
	public static String readAssetAsString(Context context, String filePath) {
		String assetText = null;
		try {
			assetText = readStreamToString(context.getAssets().open(filePath));
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return assetText;
	}

	/**
	 * Decodes in two passes. The first reads only the dimensions, and the second decodes with a
	 * power-of-two sample size so the longest side ends near maxSize or below.
	 */
	public static Bitmap decodeSampledBitmap(Context c, Uri uri, int maxSize) throws IOException {
		Bitmap bm = null;
		InputStream in = openUriStream(c, uri);

		// Get width and height of image
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			MobileFileUtils.closeQuietly(in);
		}

		// If the bounds pass finds no size, as for data that is not an image, null is returned
		// without opening the URI again.
		if (options.outWidth > 0 && options.outHeight > 0) {
			int largestSize = (options.outWidth > options.outHeight) ? options.outWidth : options.outHeight;
			// Example: a 3000px longest side with maxSize 500 gives 6, which rounds up to 8. 4100
			// gives 9, which rounds to 16. An image that already fits gives 1 and is not shrunk.
			int sampleSize = (int) Math.ceil((double) largestSize / maxSize);
			// Round up to the nearest power of 2, the steps the decoder samples in
			sampleSize = Integer.highestOneBit(sampleSize * 2 - 1);

			// Try to decode image stream
			options.inJustDecodeBounds = false;
			// The bounds pass consumed and closed the first stream, so a fresh one is opened for
			// the real decode.
			options.inSampleSize = sampleSize;
			in = openUriStream(c, uri);
			try {
				bm = BitmapFactory.decodeStream(in, null, options);
			} finally {
				MobileFileUtils.closeQuietly(in);
			}
		}
		return bm;
	}

	/**********************************************************************
	 * Generic Helpers
	 **************************************************************/
	public static void deleteRecursively(File root) {
		deleteRecursively(root, true);
	}

	/**
	 * Subdirectories are always removed entirely. deleteRoot only decides whether root itself
	 * goes, so false empties it in place. Failed deletes are ignored.
	 */
	public static void deleteRecursively(File root, boolean deleteRoot) {
		if (root != null) {
			File[] fileList = LotusUtils.listFilesSafely(root);
			if (fileList != null) {
				for (File file : fileList) {
					if (file.isDirectory())
						deleteRecursively(file);
					else
						file.delete();
				}
			}
			if (deleteRoot)
				root.delete();
		}
	}

	/**
	 * Note the dst, src order. On IOException the partial dst is deleted and false is returned.
	 */
	public static boolean copyFile(File dst, File src) {
		boolean result = false;
		try {
			MDM.instance().mdmCopyFile(src, dst, false);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
			dst.delete();
		}
		return result;
	}

	/**
	 * A missing src gives false, and src equal to dst gives true. If rename fails, for example
	 * across filesystems, the file is copied and src deleted; the result ignores whether that
	 * delete succeeds.
	 */
	public static boolean moveFile(File dst, File src) {
		if (src.exists()) {
			if (src.equals(dst))
				return true;
			boolean result = src.renameTo(dst);
			if (!result) {
				result = copyFile(dst, src);
				if (result)
					src.delete();
			}
			return result;
		} else {
			return false;
		}
	}

	/**
	 * Copies until end of stream in 4096-byte chunks. Neither stream is flushed or closed.
	 */
	public static void copyStream(OutputStream os, InputStream is) throws IOException {
		byte[] buf = new byte[4096];
		for (int n = is.read(buf); n != -1; n = is.read(buf)) {
			os.write(buf, 0, n);
		}
	}

	public interface ProgressListener {
		void onProgress(long progress, long total);
	}

	/**
	 * Calls the listener only once at least minByteStep bytes and minTimeStep ms have passed since
	 * the last report. With the default 16 KiB and 500 ms and 4096-byte reads, the first report
	 * comes on the fourth read, because lastReportTime starts at 0.
	 */
	public static class ProgressCounter {
		private final ProgressListener listener;

		private long count;
		/**
		 * Saved by mark() and restored by reset(), so bytes re-read after a reset are not counted
		 * twice.
		 */
		private long markedCount;
		private long totalSize;

		private long lastReportTime;
		private long lastReportedCount;
		private final long minByteStep;
		private final long minTimeStep;

		public ProgressCounter(long total, ProgressListener listener) {
			this(total, listener, 16 * 1024, 500);
		}

		public ProgressCounter(long total, ProgressListener listener, long byteStep, long timeStep) {
			this.totalSize = total;
			this.minByteStep = byteStep;
			this.minTimeStep = timeStep;
			this.listener = listener;
		}

		/**
		 * -1 marks end of stream and always reports, bypassing the throttle. The argument is
		 * returned unchanged, so a read call can be wrapped directly.
		 */
		public long onBytesRead(long read) {
			if (read == -1) {
				listener.onProgress(count, totalSize);
			} else {
				long cTime = System.currentTimeMillis();
				count += read;
				if (count - lastReportedCount >= minByteStep && cTime - lastReportTime >= minTimeStep) {
					listener.onProgress(count, totalSize);
					lastReportedCount = count;
					lastReportTime = cTime;
				}
			}
			return read;
		}

		public void mark() {
			markedCount = count;
		}

		public void reset() {
			count = markedCount;
		}
	}

	/**
	 * Every read and skip feeds the counter, mark and reset move its count along with the stream,
	 * and close sends a final report.
	 */
	public static class ProgressInputStream extends FilterInputStream {
		private ProgressCounter progressTracker;

		public ProgressInputStream(InputStream in, long total, ProgressListener listener) {
			super(in);
			this.progressTracker = new ProgressCounter(total, listener);
		}

		@Override
		public void close() throws IOException {
			super.close();
			progressTracker.onBytesRead(-1);
		}

		@Override
		public synchronized void mark(int readlimit) {
			super.mark(readlimit);
			progressTracker.mark();
		}

		@Override
		public int read() throws IOException {
			int b = super.read();
			// A single-byte read counts as 1, or as the end signal when it returns -1.
			progressTracker.onBytesRead(b == -1 ? -1 : 1);
			return b;
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			// FilterInputStream's read(byte[]) calls this method, so whole-buffer reads are
			// counted here once.
			return (int) progressTracker.onBytesRead(super.read(buffer, offset, length));
		}

		@Override
		public synchronized void reset() throws IOException {
			super.reset();
			progressTracker.reset();
		}

		@Override
		public long skip(long n) throws IOException {
			return progressTracker.onBytesRead(super.skip(n));
		}
	}
}
