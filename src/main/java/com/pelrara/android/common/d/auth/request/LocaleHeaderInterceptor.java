/*
 * Adds an Accept-Language header built from the default locale, with en-US appended as a fallback,
 * unless the request already carries one. The static addAcceptLanguage is also called by
 * MdmHeaderInterceptor.
 */
package com.pelrara.android.common.d.auth.request;

import java.io.IOException;
import java.util.Locale;

import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

public class LocaleHeaderInterceptor extends BaseRequestInterceptor {

	public LocaleHeaderInterceptor(HttpManager theConfig) {
		super(theConfig);
	}

	@Override
	public void process(HttpRequest request, HttpContext context) throws HttpException,
			IOException {
		AppLogger.logEntry();
		addAcceptLanguage(request);
		AppLogger.logExit();
	}
	
	public static void addAcceptLanguage(HttpRequest request) {
		if (request.getHeaders("Accept-Language").length < 1) {
			request.addHeader("Accept-Language", buildLocaleString());
		}
	}
	
	private static String buildLocaleString () {
		Locale currentLocale = Locale.getDefault();
		StringBuilder result = new StringBuilder();
		appendLocale(result, currentLocale);
		// For example, a default of fr_CA gives "fr-CA, en-US", while en_US gives just "en-US".
		if (currentLocale.equals(Locale.US) == false) {
			if (result.length() > 0) {
				result.append(", ");
			}
			appendLocale(result, Locale.US);
		}
		
		return result.toString();
	}
	
	private static void appendLocale(final StringBuilder builder, final Locale locale) {
		String language = locale.getLanguage();
		if (language != null) {
			String country = locale.getCountry();
			
			// Norwegian Bokmål also advertises the legacy "no" code
			if ("nb".equalsIgnoreCase(language) && "NO".equalsIgnoreCase(country)) {
				// For nb_NO the header starts "no, nb-NO".
				builder.append("no, ");	
			}
			
			builder.append(language);
				
			// A locale with no country contributes the bare language, such as "de".
			if (country != null && country.length() > 0) {
				builder.append("-");
				builder.append(country);
			}
		}
	}

}
