/*
 * Stream and URL helpers. readAllBytes copies a stream into an array in 1024-byte chunks until the
 * end of the stream and does not close it. urlDecode decodes form-encoded UTF-8, so a%20b+c
 * becomes a b c.
 */
package com.pelrara.android.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StreamUtils {
	public static byte[] readAllBytes(InputStream is) throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int bytesRead=0;
		
		while (true) {
			bytesRead = is.read(b);
			if(bytesRead == -1)
				break;
			bos.write(b, 0, bytesRead);   
		}
		
		return bos.toByteArray();
	}
	
	public static String urlDecode(String url) {
		String result = null;
        try {
            result = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) { }
        return result;
	}
}
