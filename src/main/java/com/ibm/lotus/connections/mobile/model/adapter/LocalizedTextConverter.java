/*
 * Resolves key text to an absolute URL through the current ServerConfig, and returns the text
 * unchanged when no config exists.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class LocalizedTextConverter extends NullableTextConverter {
	/**
	 * The inherited INSTANCE is a plain NullableTextConverter; this field is the one that carries
	 * the URL conversion.
	 */
	public static LocalizedTextConverter INSTANCE2 = new LocalizedTextConverter();
	
	@Override
	public Object fromKey(String value) {
		return toStoredText( value );
	}
	
	@Override
	public String toStoredText( String value ) {
		ServerConfig config = ServerConfig.getCurrentInstance();
		if(config != null) {
			return config.toAbsoluteUrl(value);
		} else {
			return value;
		}
	}
}
