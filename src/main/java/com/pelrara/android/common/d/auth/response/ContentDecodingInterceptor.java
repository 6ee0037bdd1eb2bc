package com.pelrara.android.common.d.auth.response;

import android.content.SharedPreferences;

import com.pelrara.android.common.CompressionAwareInputStream;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.auth.HttpManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;

/**
 * This response interceptor inspects the response's content encoding.
 * Deflate encoded entities are wrapped in a {@link CompressionAwareInputStream},
 * gzip encoded entities in a {@link GZIPInputStream}.
 */
public class ContentDecodingInterceptor extends ResponseInterceptorBase{

    public ContentDecodingInterceptor(HttpManager client){
        super(client);
    }

    @Override
    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
        AppLogger.logEntry();
        // Responses with no entity or no Content-Encoding header pass through unchanged.
        if(response.getEntity()!=null){
            Header contentEncoding = response.getEntity().getContentEncoding();
            if(contentEncoding!=null){
                HeaderElement[] codecs = contentEncoding.getElements();
                // Each matching codec wraps the current entity. With "deflate, gzip", the deflate
                // entity ends up inside a gzip one. The first gzip ends processing and skips any
                // codecs after it.
                for(int i=0; i<codecs.length; i++){
                    //Check for a deflate encoded entity
                    if (codecs[i].getName().equalsIgnoreCase("deflate")){
                        response.setEntity(new DeflateEntity(response.getEntity(), getClient().getPrefs()));
                    }

                    //Check for a gzip encoded entity
                    if (codecs[i].getName().equalsIgnoreCase("gzip")){
                        response.setEntity(new GzipEntity(response.getEntity()));
                        return;
                    }
                }
            }
        }
        AppLogger.logExit();
    }

	/**
	 * This class wraps a GZip encoded {@link HttpEntity} in an {@link GZIPInputStream}
	 */
	static class GzipEntity extends HttpEntityWrapper{
		/**
		 * Create a new GzipEntity that will wrap a provided {@link HttpEntity}.
		 *
		 * @param wrapped The HttpEntity that we want to convert to a GZipInputStream.
		 */
		public GzipEntity(HttpEntity wrapped){
			super(wrapped);
		}

		@Override
		public InputStream getContent() throws IOException{
			//The GZIPInputStream constructor throws an exception if it's unable to read the first 2 bytes; it is passed up.
			return new GZIPInputStream(super.getContent());
		}

		@Override
		public long getContentLength(){
			// -1 marks the length as unknown, because the decoded size differs from the encoded
			// length of the wrapped entity.
			return -1;
		}
	}

    /**
     * This class wraps a compressed entity in a {@link CompressionAwareInputStream}
     */
    static class DeflateEntity extends HttpEntityWrapper{

        /**
         * These are the client's preferences, passed to every CompressionAwareInputStream that
         * this entity creates.
         */
        SharedPreferences prefs;

        /**
         * Create a new DeflateEntity that will wrap a provided {@link HttpEntity}.
         *
         * @param wrapped The HttpEntity that we want to convert to a CompressionAwareInputStream.
         */
        public DeflateEntity(HttpEntity wrapped, SharedPreferences prefs){
            super(wrapped);
            this.prefs = prefs;
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException{
            // Each call opens a fresh stream over the wrapped entity's content.
            InputStream is = wrappedEntity.getContent();
            return new CompressionAwareInputStream(prefs, is);
        }

        @Override
        public long getContentLength(){
            return -1;
        }
    }

}
