/*
 * Serves decrypted streams over locally stored, encrypted copies of content URIs. A request goes
 * from openStream to openDecryptedStream, which asks getOrCreateFile for the cache file. That
 * method looks up the SHA-512 hex of the URI in the preferences, and when no mapping exists or a
 * refresh is forced, it copies the content through an encrypting stream. The preferences entry and
 * the file in the cache directory are created and removed together. getOrCreateFile is
 * synchronized, so the lookup, file creation and mapping write for one request finish before
 * another request starts them.
 */
package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.crypto.AppCrypto;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * Keeps encrypted local copies of content URIs; the preferences map a hash of each URI to its cache file name.
 */
public class FileCache {
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

	private final Context context;
	private final File cacheDir;
	private static FileCache instance;
	private SharedPreferences prefs;

	public InputStream openStream(Uri uri) {
		return openStream(uri.toString());
	}

	public InputStream openStream(String key) {
		return openStream(key, false);
	}

	/**
	 * With flush set to true the content is fetched again even when a cached copy exists.
	 */
	public InputStream openStream(String key, boolean flush) {
		return openDecryptedStream(key, flush);
	}

	/**
	 * Created lazily from the application context on first use.
	 */
	public static FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache(ConnectionsApplication.getAppContext());
		}
		return instance;
	}

	private FileCache(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("file.cache.files", Context.MODE_PRIVATE);
		this.cacheDir = LotusUtils.getCacheDirectory(context);
	}

	private synchronized File getOrCreateFile(String url, boolean reset) {
		File file = null;
		if (url != null) {
			file = findFile(url);
			if (file == null) {
				try {
					// If the temporary file cannot be created, a unique name in the same directory
					// is built instead.
					file = File.createTempFile("fcache", ".bin", this.cacheDir);
				} catch (Exception e) {
					file = MobileFileUtils.buildUniqueFile("fcache", ".bin", 1.0f, this.cacheDir);
				}
				this.prefs.edit().putString(AppCrypto.sha512Hex(url), file.getName()).apply();
				// A new file is empty, so its content must be copied whatever the caller asked.
				reset = true;
			}
			if (reset == true) {
				cacheContent(url, file);
			}
		}
		return file;
	}

	private File findFile(String url) {
		File file = null;
		String hash = AppCrypto.sha512Hex(url);
		if (this.prefs.contains(hash)) {
			String fileName = this.prefs.getString(hash, null);
			if (fileName != null) {
				file = new File(this.cacheDir, fileName);
			}
		}
		return file;
	}

	/**
	 * On error the mapping and its file are removed, so a later read fills the cache again.
	 */
	private void cacheContent(String url, File file) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			// The key string is parsed back into a URI, so the content resolver must be able to
			// open it; a failure here lands in the catch, which drops the mapping and the file.
			inputStream = this.context.getContentResolver().openInputStream(Uri.parse(url));
			outputStream = new FileOutputStream(file);
			// The URL string is passed to createCipher here and again when reading, so writes and
			// reads build their ciphers from the same input.
			outputStream = new CipherOutputStream(outputStream, AppCrypto.getInstance().createCipher(1, url));
			MobileFileUtils.copyStream(outputStream, inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			deleteFile(AppCrypto.sha512Hex(url));
		} finally {
			MobileFileUtils.closeQuietly(outputStream);
			MobileFileUtils.closeQuietly((Closeable) inputStream);
		}
	}

	private InputStream openDecryptedStream(String url, boolean forceCache) {
		// When caching failed the file has already been deleted, so opening it throws, the
		// exception is caught and null is returned.
		File file = getOrCreateFile(url, forceCache);
		if (file != null) {
			FileInputStream inputStream = null;
			try {
				Cipher cipher = AppCrypto.getInstance().createCipher(2, url);
				inputStream = new FileInputStream(file);
				return new CipherInputStream(inputStream, cipher);
			} catch (Exception e) {
				e.printStackTrace();
				MobileFileUtils.closeQuietly((Closeable) inputStream);
			}
		}
		return null;
	}

	public void clearAll() {
		// Every stored key is already a hash, so it goes to deleteFile directly.
		for (String key : prefs.getAll().keySet()) {
			deleteFile(key);
		}
	}

	public void removeFile(String hash) {
		// The argument is hashed the same way as in getOrCreateFile, so it must be the string that
		// was passed to openStream.
		deleteFile(AppCrypto.sha512Hex(hash));
	}

	private void deleteFile(String hash) {
		String filename = this.prefs.getString(hash, null);
		if (filename != null) {
			File file = new File(cacheDir, filename);
			if (file.exists()) {
				file.delete();
			}
			this.prefs.edit().remove(hash).apply();
		}
	}
}
