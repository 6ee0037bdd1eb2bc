/*
 * Form-path to OAuth-path table built like OAuthApiMappings but with no constants, so
 * buildMappings returns an empty HashMap. Because an empty cache is rebuilt, every getMappings
 * call builds it again, and UriMappingInterceptor leaves FORM_APIS requests unchanged.
 */
package com.pelrara.android.common.d.auth.request;

import java.util.HashMap;
import java.util.Map;

public enum FormApiMappings {
	;
	
	private static Map<String, String> cache;

	private String formPath;
	private String oauthPath;

	public static Map<String, String> getMappings() {
		if (cache == null || cache.isEmpty()) {
			cache = buildMappings();
		}
		return cache;
	}

	private static Map<String, String> buildMappings() {
		Map<String, String> theMappings = new HashMap<String, String>(OAuthApiMappings.values().length);
		for (FormApiMappings mapping : values()) {
			theMappings.put(mapping.formPath, mapping.oauthPath);
		}
		return theMappings;
	}
}
