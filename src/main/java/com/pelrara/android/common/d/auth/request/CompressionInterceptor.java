/*
 * Deflate-compresses the body of an entity-carrying request when its Accept-Encoding asks for
 * deflate. A countdown stored in preferences backs off after a failure: a counter of 0 compresses,
 * 1 to 9 sends the body uncompressed and decrements, and any other value sends it uncompressed
 * without change. When the counter blocks compression or compression throws, the Accept-Encoding
 * and Content-Encoding headers are replaced by a Content-Encoding of UTF-8.
 */
package com.pelrara.android.common.d.auth.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

import com.pelrara.android.common.AppPreferences;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HttpContext;

public class CompressionInterceptor extends BaseRequestInterceptor {

	public CompressionInterceptor(HttpManager theConfig) {
		super(theConfig);
	}

	@Override
	public void process(HttpRequest request, HttpContext context) throws HttpException,
			IOException {
		AppLogger.logEntry();
		
		// A body already marked deflate is left alone, so it is never compressed twice.
		Header[] headers = request.getHeaders("Content-Encoding");
		for (Header header : headers) {
			if (header.getValue().equalsIgnoreCase("deflate"))
			{
				AppLogger.logExitValue("content already compressed");
				return;
			}
		}
	
		boolean failCompression = false;
		AppPreferences prefs = AppPreferences.getInstance(getConfig().getContext());
		if (request.containsHeader("Accept-Encoding")) {
			if (request instanceof HttpEntityEnclosingRequest) {
				HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
				String accept_encoding = request.getFirstHeader("Accept-Encoding")
						.getValue();

				// Compress if the server will understand 
				HttpEntity entity = enclosingRequest.getEntity();
				// Only an exact, case-insensitive value of deflate counts; a list such as "gzip,
				// deflate" skips compression and leaves the headers as they are.
				if (accept_encoding != null
						&& accept_encoding.equalsIgnoreCase("deflate")
						&& entity != null) {

					int compressionCounter = prefs.getCompressionMode();

					AppLogger.logFine("compressionCounter = %d", compressionCounter);
					
					boolean fAutomatic = false;
					// A positive counter means compression failed recently: this request is
					// sent uncompressed and the counter counts down. At zero compression is tried again.
					if (compressionCounter > 0 && compressionCounter <= 9) {
						// For example, a stored 3 becomes 2. A failure stores 9, so nine requests
						// go uncompressed before the counter reaches 0 again.
						compressionCounter -=1;
						prefs.setCompressionMode(compressionCounter);
						failCompression = true;
					} else if (compressionCounter == 0){
						fAutomatic = true;
					} else {
						AppLogger.logFine("Unable to understand Compression Property.  Turning off compression: %d", compressionCounter);
						failCompression = true;
					}
					
					if ( !failCompression ) {
						if ( fAutomatic == true  ) {
							ByteArrayOutputStream  byte_arr = new ByteArrayOutputStream() ;
							DeflaterOutputStream gzip;
							gzip = new DeflaterOutputStream(byte_arr);
							try {

								ByteArrayOutputStream outstream = new ByteArrayOutputStream();
								// The whole body is buffered in memory and then deflated into
								// byte_arr; closing the stream writes the rest of the deflate
								// output before byte_arr is read.
								entity.writeTo(outstream);
								
								gzip.write(outstream.toByteArray());
								gzip.close();
								
								// The original entity's content is released once it has been
								// copied.
								entity.consumeContent();

								ByteArrayEntity gzip_entity = new ByteArrayEntity(byte_arr.toByteArray());
								gzip_entity.setContentEncoding("deflate");
								gzip_entity.setContentType( entity.getContentType() );

								enclosingRequest.setEntity(gzip_entity);
								
								request.removeHeaders("Content-Encoding");
								request.addHeader("Content-Encoding", "deflate");
								
								// Clear and reset content length after compressing
								request.removeHeaders("Content-Length");
								// Content-Length is set from the compressed byte count, so it
								// matches the new body.
								request.addHeader("Content-Length", Integer.valueOf((int) gzip_entity.getContentLength()).toString());
							} catch (IOException e) {
								// Compression failed: back off and strip the compression headers
								AppLogger.logFineThrowable(e);
								gzip.close();
								// Storing 9 starts the back-off countdown for the following
								// requests.
								prefs.setCompressionMode(9);
								failCompression = true;
							}
						} 
					} 
				} 
			}
		}
		
		if(failCompression) {
			request.removeHeaders( "Accept-Encoding");
			request.removeHeaders( "Content-Encoding");
			request.addHeader("Content-Encoding", "UTF-8");
		}

		AppLogger.logExit();
	}
}
