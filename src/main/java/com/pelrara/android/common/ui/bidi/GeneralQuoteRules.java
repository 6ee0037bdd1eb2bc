package com.pelrara.android.common.ui.bidi;

/**
 * A set of rules that covers the most types of paired quote characters.
 * <p>
 * This version uses any of the quote forms (single, double) as long as the open and
 * closing characters match.
 */
public class GeneralQuoteRules extends PairedDelimiterRules
	{
	
	public GeneralQuoteRules()
		{
		super(" /[]<>=!:@.|()+-*"); //$NON-NLS-1$
		}
	
	@Override public int getLimit(BidiContext context)
		{
		// There are two nesting levels: level 1 uses single quotes and level 2 uses double quotes.
		return 2;
		}

	@Override protected String getQuoteChars()
		{
		// The chars are the open and close pairs by level, at indexes 0/1 and 2/3.
		return "\'\'\"\"";
		}
	}
