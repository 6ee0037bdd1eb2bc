/*
 * Rewrites request paths with the table chosen by the static mapping type: FormApiMappings,
 * OAuthApiMappings or none. process passes FORM_APIS and OAUTH_APIS requests to rewriteRequest,
 * which compares path segments with each source path in map order, swaps the first matching source
 * prefix for its target, and writes the new URI back into the request. The type is static, so
 * setMappingType affects every instance and must be called before requests are to be rewritten.
 */
package com.pelrara.android.common.d.auth.request;

import android.net.Uri;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;

import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

public class UriMappingInterceptor extends BaseRequestInterceptor {
	private static ApiMappingType mappingType;
	
	public UriMappingInterceptor(HttpManager theConfig) {
		super(theConfig);
	}
	
	public static void setMappingType(ApiMappingType type) {
		mappingType = type;
	}

	@Override
	public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
		// A null type, the value before setMappingType is called, leaves requests untouched.
		if (mappingType != null) {
			switch (mappingType) {
				case FORM_APIS:
				case OAUTH_APIS: {
					rewriteRequest(mappingType, request);
				} break;
				case NO_MAPPING:
			}
		}
	}
	
	private void rewriteRequest(ApiMappingType type, HttpRequest request) {
		Map<String, String> mappings = getMappings(type);
		if (mappings == null || mappings.isEmpty()) {
			return;
		}
		
		// Only the path changes; withPath carries the scheme, host, query and fragment over.
		Uri requestUri = Uri.parse(request.getRequestLine().getUri());
		
		List<String> requestSegments = requestUri.getPathSegments();
		if (requestSegments == null || requestSegments.size() == 0) {
			return;
		}
		
		boolean uriChanged = false;
		String newPath = "";
		
		for (String from : mappings.keySet()) {
			Uri fromUri = Uri.parse(from);
			List<String> fromSegments = fromUri.getPathSegments();
			if (fromSegments == null || fromSegments.size() == 0) {
				continue;
			}
			
			boolean fromMatch = requestSegments.size() >= fromSegments.size();
			// A request shorter than the source path never matches. Otherwise every source
			// segment must agree with the request.
			for (int i = 0; i < fromSegments.size() && i < requestSegments.size(); i++) {
				if (!fromSegments.get(i).equals(requestSegments.get(i)))
				{
					fromMatch = false;
					break;
				}
			}
						
			if (fromMatch) {
				String to = mappings.get(from);
				Uri toUri = Uri.parse(to);
				List<String> toSegments = toUri.getPathSegments();
				
				// Skips a request that is already under the target when the target is not also
				// inside the source; without this, /blogs/oauth/x would become
				// /blogs/oauth/oauth/x.
				if (matchesPrefix(toSegments, requestSegments) && !matchesPrefix(toSegments, fromSegments)) {
					// The request path is already mapped.
					break;
				}
				
				// For example, request /communities/service/atom/x with source
				// /communities/service/atom and target /communities/service/atom/oauth gives
				// /communities/service/atom/oauth/x.
				newPath = buildPath(toSegments, requestSegments, fromSegments.size());
				uriChanged = true;
				break;
			}
		}

		if (uriChanged) {
			requestUri = withPath(requestUri, newPath);
			// Only HttpRequestBase and RequestWrapper expose setURI; a request of any other class
			// is logged and sent unchanged.
			if (request instanceof HttpRequestBase) {
				((HttpRequestBase) request).setURI(URI.create(requestUri.toString()));
			} else if (request instanceof RequestWrapper) {
				((RequestWrapper) request).setURI(URI.create(requestUri.toString()));
			} else {
				AppLogger.logFiner(String.format("Unable to map request with path %s, it's of class %s.", requestUri.getPath(), request.getClass().toString()));
			}
		} else {
			AppLogger.logFiner(String.format("No mapping found for %s. May need to create a new Entry in Mapping Enum.", requestUri.toString()));
		}
	}
	
	private Map<String, String> getMappings(ApiMappingType type) {
		Map<String, String> mappings = null;
		
		switch (type) {
			case FORM_APIS: {
				mappings = FormApiMappings.getMappings();
			} break;
			
			case OAUTH_APIS: {
				mappings = OAuthApiMappings.getMappings();
			} break;
			
			case NO_MAPPING:
		}
		return mappings;
	}
	
	/**
	 * True when prefix is no longer than fullList and equals its leading elements; an empty prefix
	 * always matches.
	 */
	private boolean matchesPrefix(List<String> prefix, List<String> fullList) {
		boolean doesMatch = false;
		
		if (fullList.size() >= prefix.size()) {
			boolean match = true;
			for (int i = 0; i < prefix.size(); i++) {
				if (!prefix.get(i).equals(fullList.get(i))) {
					match = false;
					break;
				}
			}
			doesMatch = match;
		}
		
		return doesMatch;
	}

	/**
	 * Builds the target segments followed by the request's segments after its first fromSize ones.
	 */
	private String buildPath(List<String> newFrom, List<String> fullNew, int fromSize) {
		Uri.Builder builder = new Uri.Builder();
		
		for (String segment : newFrom) {
			builder.appendPath(segment);
		}
		
		for (int i = fromSize; i < fullNew.size(); i++) {
			builder.appendPath(fullNew.get(i));
		}

		return builder.build().getPath();
	}

	/**
	 * Replaces only the path of the given Uri.
	 */
	private Uri withPath(Uri uri, String path) {
		Uri.Builder builder = uri.buildUpon();
		builder.path(path);
		return builder.build();
	}
}
