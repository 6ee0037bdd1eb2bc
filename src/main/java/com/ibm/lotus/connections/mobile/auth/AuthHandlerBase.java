package com.ibm.lotus.connections.mobile.auth;

import android.os.Handler;

import java.util.Locale;

public class AuthHandlerBase {

	protected Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	// Returns the https and http candidates for an address, or the address itself if it already uses one of them
	protected String[] buildHttpUrls(String baseUrl) {
		int protocolIndex = baseUrl.indexOf("://");
		if (protocolIndex == -1) {
			return new String[] { "https://".concat(baseUrl), "http://".concat(baseUrl) };
		} else if (protocolIndex == 0) {
			return new String[] { "https".concat(baseUrl), "http".concat(baseUrl) };
		} else {
			String protocol = baseUrl.substring(0, protocolIndex).toLowerCase(Locale.ENGLISH);
			if (protocol.equals("http") || protocol.equals("https")) {
				return new String[] { baseUrl };
			} else {
				return new String[] { "https".concat(baseUrl.substring(protocolIndex)), "http".concat(baseUrl.substring(protocolIndex)) };
			}
		}
	}

}
