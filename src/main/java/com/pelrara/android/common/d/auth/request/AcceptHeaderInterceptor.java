package com.pelrara.android.common.d.auth.request;

import java.io.IOException;

import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

public class AcceptHeaderInterceptor extends BaseRequestInterceptor {
	
	public AcceptHeaderInterceptor(HttpManager theConfig) {
		super(theConfig);
	}

	@Override
	public void process(HttpRequest request, HttpContext context) throws HttpException,
			IOException {
		AppLogger.logEntry();

		// Moves every Accept value into the AcceptTypes context attribute and strips the header.
		// It is skipped when X-Conn-Bypass-Accept-Header is present. Values are joined with a
		// ", " separator.
		if (request.containsHeader("Accept") && ! request.containsHeader("X-Conn-Bypass-Accept-Header")) {
			StringBuilder builder = new StringBuilder();
			Header[] headers = request.getHeaders("Accept");
			for (Header header : headers){
				if (builder.length() > 0) {
					builder.append(", ");
				}
				builder.append(header.getValue());
			}
			AppLogger.logFine("saving accept types |%s|", builder.toString());		
			context.setAttribute("AcceptTypes", builder.toString());
			request.removeHeaders("Accept");
		}
		
		AppLogger.logExit();
	}

}
