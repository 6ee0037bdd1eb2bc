/*
 * Export destination: one stream per file name, closed afterwards; null skips.
 */
package com.pelrara.android.common.logging;

public interface LogSink
{
	public java.io.OutputStream openStream( String name );
	
	public void closeStream( java.io.OutputStream stream );

}
