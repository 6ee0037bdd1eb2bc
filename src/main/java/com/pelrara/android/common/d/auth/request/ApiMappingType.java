/*
 * Selects which path table UriMappingInterceptor applies, or none.
 */
package com.pelrara.android.common.d.auth.request;

public enum ApiMappingType {
	NO_MAPPING,
	FORM_APIS,
	OAUTH_APIS;
}
