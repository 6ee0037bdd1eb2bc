package com.pelrara.android.common.ui.bidi;

/**
 * Rules for handling comma-separated segments that may benefit from automatic
 * bracketing.
 * <p>
 * This does not require nesting of pairs, so it is a simple extension of BidiRules that assumes
 * comma as the separator. No additional overrides are required.
 */
public class CommaQuoteRules extends BidiRules
	{
	public CommaQuoteRules()
		{
		// Comma is the only separator. All scanning comes from BidiRules.
		super(","); //$NON-NLS-1$
		}

	}
