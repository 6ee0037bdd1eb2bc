package com.pelrara.android.common.ui.bidi;

/**
 * Rules for handling inner parts of unix-or windows style path names.
 * <p>
 * This does not require nesting of pairs, so it is a simple extension of BidiRules that assumes
 * colon, slash, backslash and dot as the separators. No additional overrides are required.
 */
public class PathSeparatorRules extends BidiRules
	{
		
	public PathSeparatorRules()
		{
		// The separators are colon, slash, backslash and dot. The backslash is doubled only for
		// the Java literal.
		super(":/\\."); //$NON-NLS-1$
		}
	
	}
