/*
 * Flags the request URL as an information page when a 200 or 401 response's URL fully matches the
 * configured regular expression. It saves mode 1 with that URL in the client's preferences and
 * sets stopProcessingAttrib, so interceptors that check that attribute skip this response.
 */
package com.pelrara.android.common.d.auth.response;

import android.content.SharedPreferences;

import com.pelrara.android.common.AppPreferences;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.auth.InformationPageMode;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

/**
 * 
 * Response interceptor. If a 200/401 response comes from a URL which matches the configured
 * information page pattern, the information page mode is set and the processing of further
 * response interceptors is stopped.
 *
 */
public class InfoPageInterceptor extends ResponseInterceptorBase {

	/**
	 * Interceptor constructor
	 */
	public InfoPageInterceptor(HttpManager client) {
		super(client);
	}

	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		
		// Unlike the other interceptors, this one does not check stopProcessingAttrib on entry, so
		// it runs even after another interceptor has set it.
		AppLogger.logEntry();		
			
		int statusCode = response.getStatusLine().getStatusCode();
		HttpManager client = getClient();
		AppPreferences appPrefs = AppPreferences.getInstance(client.getContext());		
		if (statusCode == HttpStatus.SC_OK
				|| statusCode == HttpStatus.SC_UNAUTHORIZED) {		
			if (appPrefs.getInfoPagePattern() != null) {
				String sslSecureUrl = LotusUtils.getRequestUrl(context, true);
				Pattern p = Pattern.compile(appPrefs.getInfoPagePattern());
				Matcher m = p.matcher(sslSecureUrl);
				boolean matchedPattern = m.matches();
				if (matchedPattern) {
					AppLogger.logFine("URL %s has been detected as an information page ", sslSecureUrl);
					SharedPreferences prefs = client.getPrefs();
					InformationPageMode.setMode(prefs, 1, sslSecureUrl);
					context.setAttribute("stopProcessingAttrib", "stopProcessingAttrib");
				}			
			}
		}
		
		AppLogger.logExit();
	}

}
