/*
 * When the device is MDM-managed, tags each request with the MDM device id, the MDM package id and
 * an app id looked up from this app's package name. It then adds any custom headers the MDM
 * supplies, and an Accept-Language header if none is present. Requests on unmanaged devices are
 * not changed.
 */
package com.pelrara.android.common.d.auth.request;

import android.content.Context;

import com.pelrara.android.common.BitFlags;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

public class MdmHeaderInterceptor extends BaseRequestInterceptor {

	/**
	 * Pairs of package name and app id; the first entry whose package name equals this app's wins.
	 */
	private static String[][] appIds = { 
									{"com.pelrara.sync.traveler", "<TRAVELER_APP_ID>"},
									{"com.ibm.android.sametime", "<SAMETIME_APP_ID>"},
									{"com.ibm.android.sametime.meetings", "<SAMETIME_MEETINGS_APP_ID>"},
									{"com.ibm.lotus.connections.mobile", "<CONNECTIONS_APP_ID>"},
									{"com.ibm.lotus.connections.mobile.airwatch", "<CONNECTIONS_APP_ID>"},
									{"com.ibm.lotus.connections.mobile.good", "<CONNECTIONS_APP_ID>"},
									{"com.ibm.lotus.connections.mobile.citrix", "<CONNECTIONS_APP_ID>"},
										};
											
	/**
	 * Shared across instances; set by the first successful lookup and never reset.
	 */
	private static String cachedAppId = null;

	public MdmHeaderInterceptor(HttpManager theConfig) {
		super(theConfig);
	}
	
	@Override
	public void process(HttpRequest request, HttpContext context)
			throws HttpException, IOException {
		if( MDM.instance().isMDMManaged() ) {	
			final String deviceId = MDM.instance().getMdmDeviceId();
			final String mdmPackage = MDM.instance().getMdmHttpHeaderPackageId();
			final String appId = getAppId( getConfig().getContext() );

			AppLogger.logFine("deviceId="+deviceId );
			AppLogger.logFine("mdmPackage="+mdmPackage );
			AppLogger.logFine("appId="+appId );
			
			// add the required headers
			request.addHeader("IBM-DEVICE-ID", deviceId);
			request.addHeader("IBM-MDM-ID", mdmPackage);
			request.addHeader("IBM-APP-ID", appId);
			
			// next add any customer specific headers that may have been set
			addCustomHeaders( request );
			
			// add the locale header if it is still missing
			if( !request.containsHeader("Accept-Language") )
				LocaleHeaderInterceptor.addAcceptLanguage(request);
		}
	}		

	public static String getAppId( final Context context ) {
		// A package with no matching entry leaves the cache null, so the search repeats on each
		// call and returns null.
		if(cachedAppId == null ) {
			String pack = context.getPackageName();
			for( String[] matrix : appIds )	{
				if( pack.equals(matrix[0])) {
					cachedAppId = matrix[1];
					break;
				}
			}
		}
	
		return cachedAppId;
	}

	public static void addCustomHeaders( final HttpRequest request ) {
		// Custom headers are added only when flag 4 is set, one header for each map entry.
		if( BitFlags.isFlagSet(4)) {
			Map<String, String> headers = MDM.instance().getHttpRequestHeaders();
			Set<String> keys = headers.keySet();
			for (String key : keys) {
				request.addHeader(key, headers.get(key));
				AppLogger.logFine("MdmHeaderRequestInterceptor:addCustomHttpHeaders(), custom http header = "+ key +", value = " + headers.get(key)+ " added");
			}
		}
	}
}
