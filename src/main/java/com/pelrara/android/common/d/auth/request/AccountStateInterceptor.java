/*
 * Request interceptor that stops a request by throwing AuthHttpException whenever the information
 * page mode in the manager's preferences is 1; any other mode lets the request pass unchanged.
 */
package com.pelrara.android.common.d.auth.request;

import com.pelrara.android.common.auth.AuthHttpException;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.auth.InformationPageMode;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

public class AccountStateInterceptor extends BaseRequestInterceptor {

	public AccountStateInterceptor(HttpManager theConfig) {
		super(theConfig);
	}
	
	@Override
	public void process(HttpRequest request, HttpContext context) throws HttpException,
			IOException {
		AppLogger.logEntry();

		// The mode is read from preferences on each request, so a change takes effect from the
		// next call.
		if (InformationPageMode.getMode(getConfig().getPrefs()) == 1){
			// Abort the request while the information page mode is 1
			throw new AuthHttpException();
		}

		AppLogger.logExit();
	}

}
