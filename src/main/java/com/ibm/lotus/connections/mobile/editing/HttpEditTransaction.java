/*
 * Performs an edit as a single HTTP GET through the shared HttpManager, with this transaction
 * acting as the certificate checker for the length of the request. Subclasses supply the URL, may
 * adjust the request in onRequestCreated and handle the reply in onResponse. persist writes
 * nothing locally.
 */
package com.ibm.lotus.connections.mobile.editing;

import android.content.Context;

import com.ibm.lotus.connections.mobile.auth.CertificateDescriber;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.auth.CertificateChecker;
import com.pelrara.android.common.auth.CertificateHolder;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public abstract class HttpEditTransaction extends EditTransaction implements CertificateChecker {

	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
	
	/**
	 * Held only while performRequest runs, so cancel() can abort the request.
	 */
	private HttpGet request;
	private HttpResponse response;
	// hook to adjust the request before it is executed
	protected void onRequestCreated(HttpGet request) {}
		
	protected abstract void onResponse(HttpGet request, HttpResponse response);

	@Override
	protected void performRequest() throws IOException {
		HttpManager httpMgr = HttpManager.getInstance();
		// The previous checker is restored in finally, or cleared when there was none, so the swap
		// ends even when the request throws.
		CertificateChecker prevChecker = httpMgr.getCertVerifier();
		
		try {
			httpMgr.setCertVerifier(this);
	
			request = new HttpGet(getUrl());
			
			onRequestCreated(request);
			
			response = httpMgr.execute(request);
			if (response != null) {
				// onResponse runs only when HttpManager returned a response.
				onResponse(request, response);
			}
		}
		finally {
			request = null;
			if (prevChecker != null) {
				httpMgr.setCertVerifier(prevChecker);
			} else {
				httpMgr.clearCertVerifier();
			}
		}
	}

	@Override
	public void persist() {
		// do nothing
	}

	// CertificateChecker interface methods
	
	@Override
	public boolean isTrusted(CertificateHolder certHolder, Context context) {
		boolean result = false;

		String certHash = CertificateDescriber.describeCertificate(certHolder.getCertificate());
		AppLogger.logFine("called for cert with hash %s", certHash);
		
		AppSettings settings = AppSettings.getInstance();
		
		int certPrefValue = settings.getIntPref(certHash.hashCode());
		switch (certPrefValue) {
		case 1:
			AppLogger.logFine("returning always accept");
			result = true;
			break;
			
		case 2:
			settings.setIntPref(certHash.hashCode(), 0);
			AppLogger.logFine("returning accept once");
			result = true;
			break;
			
		default:
			AppLogger.logFine("returning no acceptance");
			result = false;
			break;
		}

		return result;
	}

	/**
	 * Has no effect before the request is created or after performRequest has finished, since the
	 * field is null then.
	 */
	public void cancel() {
		
		if (request != null) {
			request.abort();
		}
		
	}
}
