/*
 * Contract for a bidi context: its rules, options and saved state, and direction wrapping of text.
 */
package com.pelrara.android.common.ui.bidi;

public interface BidiContext
	{
	BidiRules getRules();
	BidiOptions getOptions();
	Object getState();
	String applyDirection(String text, BidiUtil.ProxyChannel channel, int outerState);
	void reset();
	void setContext(Object state);
	}
