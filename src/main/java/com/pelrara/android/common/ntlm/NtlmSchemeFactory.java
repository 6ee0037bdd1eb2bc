package com.pelrara.android.common.ntlm;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

/**
 * Creates a new NTLMScheme backed by NtlmEngineImpl to be used as http authentication scheme.
 *
 */
public class NtlmSchemeFactory implements AuthSchemeFactory {

	/**
	 * @see org.apache.http.auth.AuthSchemeFactory#newInstance(org.apache.http.params.HttpParams)
	 */
	@Override
	public AuthScheme newInstance(HttpParams params) {
		// Each scheme gets a new engine; params are not consulted.
		return new NTLMScheme(new NtlmEngineImpl());
	}

}
