package com.pelrara.android.common.auth;

import android.text.TextUtils;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.logging.masking.LogMasker;

/**
 * HttpEntity wrapper that redacts potentially sensitive data from the API
 * before the content stream is logged.
 */
public class RedactingHttpEntity extends HttpEntityWrapper {

    /**
     * Static and shared by every wrapped entity in the process; while false, fragments are logged
     * without tag replacement.
     */
    public static boolean enabled = false;
    public static String tagPlaceholder = "%s";
    /**
     * Each read substitutes a field name for tagPlaceholder, so "title" matches from "<title ...>"
     * to the nearest "</title>", with the lazy body spanning newlines.
     */
    public static String sensitivePattern =
            "(<" + tagPlaceholder + "[^>]*>)([\\s\\S]*?)(</" + tagPlaceholder + ">)";
    /**
     * Keeps the opening and closing tags (groups 1 and 3) and replaces only the body between them.
     */
    public static String replacement = "$1**secret**$3";
    private static String[] sensitiveFields = new String[] { "content", "title", "email", "summary" };

    /**
     * Wraps the entity with one that redacts content if it contains text or is an XML or JSON response
     * @param entity the entity to wrap
     * @return the wrapped entity
     */
    public static HttpEntity wrap(HttpEntity entity) {
        // Only text, JSON or XML content types are wrapped; a null entity or any other type is
        // returned unchanged.
        if (entity != null && isTextEntity(entity)) {
            return new RedactingHttpEntity(entity);
        }

        return entity;
    }

    private static boolean isTextEntity(HttpEntity entity) {
        boolean result = false;

        Header contentTypeHeader = entity.getContentType();
        if (contentTypeHeader != null) {
            String contentType = contentTypeHeader.getValue();
            if (!TextUtils.isEmpty(contentType)) {
                // Locale.ENGLISH keeps the lowercasing independent of the device locale.
                String mimeType = contentType.toLowerCase(Locale.ENGLISH);
                if (mimeType.contains("text") ||
                        mimeType.contains("json") ||
                        mimeType.contains("xml")) {
                    result = true;
                }
            }
        }

        return result;
    }

    private RedactingHttpEntity(HttpEntity entity) {
        super(entity);
    }

    @Override
    public InputStream getContent() throws IOException {
        return new RedactingInputStream(super.getContent());
    }

    @Override
    public void consumeContent() throws IOException {
        try {
            // Reading through getContent sends the discarded body through the redacting stream, so
            // it is logged too.
            InputStream contentStream = getContent();
            if (contentStream != null) {
                byte[] buffer = new byte[8192];

                //noinspection StatementWithEmptyBody
                while (contentStream.read(buffer) > 0) {
                    // Just read until done
                }
            }
        } catch(IOException ignore) {
            // ignored; the wrapped entity is still consumed in finally
        }
        catch(IllegalStateException ignore) {
            // ignored; the wrapped entity is still consumed in finally
        }
        finally {
            // Always call super class's version of consumeContent
            super.consumeContent();
        }
    }

    // Logs at most the first 50 characters of each written chunk; nothing is redacted here.
    @Override
    public void writeTo(final OutputStream out) throws IOException {
        super.writeTo(new FilterOutputStream(out) {
            @Override
            public void write(byte[] buffer, int offset, int count) throws IOException {
                AppLogger.logFiner("%.50s", new String(buffer, offset, count));
                super.write(buffer, offset, count);
            }
        });
    }

    class RedactingInputStream extends FilterInputStream {
        protected RedactingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            // Delegates so that both read overloads go through the logging path.
            return read(buffer, 0, buffer.length);
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int result = -1;
            // Zero only the region being read so that the unread tail trims away
            Arrays.fill(buffer, offset, offset + count, (byte) 0);
            result = super.read(buffer, offset, count);
            if (result > 0) {
                // Each read is handled on its own, so a tag split across two reads is not matched
                // by the pattern.
                String jsonFragment = new String(buffer, offset, count).trim();
                if (enabled) {
                    for (String tag : sensitiveFields) {
                        jsonFragment =
                                jsonFragment.replaceAll(sensitivePattern.replace(tagPlaceholder, tag), replacement);
                    }
                }

                // The fragment goes through LogMasker before logging whether or not redaction ran.
                AppLogger.logFiner(LogMasker.getInstance().maskString("FullRedactionReplacementMatcher_Salt"+jsonFragment));
            }

            return result;
        }
    }
}
