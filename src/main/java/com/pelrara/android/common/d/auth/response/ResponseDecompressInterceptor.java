package com.pelrara.android.common.d.auth.response;

import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;

/**
 * Decompresses a gzip or deflate encoded response (the encodings the compression request
 * interceptor asks for) and drops its Content-Encoding, so later interceptors and callers see the
 * plain content and {@link ContentDecodingInterceptor} leaves it alone.
 */
public class ResponseDecompressInterceptor extends ResponseInterceptorBase {

    public ResponseDecompressInterceptor(HttpManager client) {
        super(client);
    }

    @Override
    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null || entity.getContentEncoding() == null) {
            return;
        }
        for (HeaderElement codec : entity.getContentEncoding().getElements()) {
            HttpEntity decoded = null;
            if (codec.getName().equalsIgnoreCase("gzip")) {
                decoded = new ContentDecodingInterceptor.GzipEntity(entity);
            } else if (codec.getName().equalsIgnoreCase("deflate")) {
                decoded = new ContentDecodingInterceptor.DeflateEntity(entity, getClient().getPrefs());
            }
            if (decoded != null) {
                AppLogger.logFine("Decompressing %s response", codec.getName());
                response.setEntity(new DecodedEntity(decoded));
                response.removeHeaders("Content-Encoding");
                return;
            }
        }
    }

    /** The decoded content: no content encoding, length unknown until read. */
    static class DecodedEntity extends HttpEntityWrapper {
        DecodedEntity(HttpEntity decoded) {
            super(decoded);
        }

        @Override
        public Header getContentEncoding() {
            return null;
        }

        @Override
        public long getContentLength() {
            return -1;
        }
    }
}
