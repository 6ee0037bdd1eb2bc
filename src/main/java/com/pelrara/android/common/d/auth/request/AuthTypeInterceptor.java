/*
 * Inspects the outgoing Authorization header and records its scheme name in the context under
 * AuthTypeUsed. It ORs a bit for that scheme into the auth type stored in app preferences, so the
 * schemes seen accumulate across requests. It also sets authAttempted to false the first time a
 * context is seen and counts NTLM rounds in AuthNtlmStep.
 */
package com.pelrara.android.common.d.auth.request;

import java.io.IOException;

import com.pelrara.android.common.AppPreferences;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

public class AuthTypeInterceptor extends BaseRequestInterceptor {

	public AuthTypeInterceptor(HttpManager theConfig) {
		super(theConfig);
	}

	@Override
	public void process(HttpRequest request, HttpContext context) throws HttpException,
			IOException {
		AppLogger.logEntry();

		Object authAttemptedAttribute = context.getAttribute("authAttempted");
		if (null == authAttemptedAttribute) {
			context.setAttribute("authAttempted", false);
		}
		String authHeader = null;
		Header header = request.getFirstHeader("Authorization");
		if (header != null) {
			authHeader = header.getValue();
		}

		if (null != authHeader) {

			AppPreferences prefs = AppPreferences
					.getInstance(getConfig().getContext());

			int authenticationtype = prefs.getAuthType();
			// The scheme is the text before the first space; for example, a Digest header yields
			// Digest and sets bit 0x20, so a stored value of 0x10 becomes 0x30.
			String[] authArray = authHeader.split(" ");
			context.setAttribute("AuthTypeUsed", authArray[0]);


			// Record which scheme the Authorization header uses: Basic, NTLM or Digest
			if(authArray[0].compareTo("Basic") == 0) 	{
				authenticationtype = (authenticationtype | 0x10);
				prefs.setAuthType(authenticationtype);
			} else if(authArray[0].compareTo("NTLM") == 0) 	{
				authenticationtype = (authenticationtype | 2);
				prefs.setAuthType(authenticationtype);

				// Count the NTLM handshake steps
				Object authNtlmStepAttribute = context.getAttribute("AuthNtlmStep");
				// The first NTLM header in a context stores 1 and each later one adds one, so the
				// second round of the handshake reads 2.
				if (null == authNtlmStepAttribute) {
					context.setAttribute("AuthNtlmStep", 1);
				}
				else{
					context.setAttribute("AuthNtlmStep", ((Integer) authNtlmStepAttribute) + 1);
				}
			} else if(authArray[0].compareTo("Digest") == 0) 	{
				authenticationtype = (authenticationtype | 0x20);
				prefs.setAuthType(authenticationtype);
			}
		}

		AppLogger.logExit();
	}
}
