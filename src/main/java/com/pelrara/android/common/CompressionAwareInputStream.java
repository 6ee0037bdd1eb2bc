/*
 * Inflating input stream that decompresses the wrapped data. When either read overload fails, it
 * stores the value 9 under the HttpClient compression preference key and then rethrows the same
 * IOException to the caller. close only adds entry and exit logging around the normal close.
 */
package com.pelrara.android.common;

import android.content.SharedPreferences;

import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class CompressionAwareInputStream extends InflaterInputStream  {

	public CompressionAwareInputStream(SharedPreferences prefs, InputStream in) {
		super(in);
		preferences = prefs;
	}

	@Override
	public void close() throws IOException {
		AppLogger.logEntry();
		
		super.close();		
		AppLogger.logExit();
	}

	@Override
	public int read() throws IOException {
		try {
			return super.read();
		} catch (IOException e) {
			AppLogger.logFine("Corrupted or Invalid Compressed Data from the server.  Turning off compression for a while.");
			SharedPreferences.Editor editor = preferences.edit();	
			// commit writes synchronously, so the value is already stored when the exception
			// reaches the caller.
			editor.putInt("com.pelrara.android.common.HttpClient.use.compression", 9);
			editor.commit();
			throw e;			
		}
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		try {
			return super.read(buf, off, len);
		} catch (IOException e) {
			AppLogger.logFine("Corrupted or Invalid Compressed Data from the server.  Turning off compression for a while.");
			SharedPreferences.Editor editor = preferences.edit();	
			// Same handling as the single-byte read, so bulk reads leave the same preference value
			// behind.
			editor.putInt("com.pelrara.android.common.HttpClient.use.compression", 9);
			editor.commit();
			throw e;
		}
	}

	SharedPreferences preferences;
}
