package com.pelrara.android.common.ui.bidi;

/**
 * a base class for paired delimiter rules that permit escaped delimiters.
 * Subclasses need to provide delimiter char pairs to the implementation in order that 
 * generalized handling of escapes needs only to be implemented here.
 */
public abstract class EscapedQuoteRules extends PairedDelimiterRules
	{
	public EscapedQuoteRules(String chars)
		{
		super(chars);
		}


	/**
	 * Target of this method is to find a closing quote that is not escaped by
	 * a prepending backslash.
	 */
	@Override 
	public int findClose(BidiContext context, String text, CharDirectionResolver resolver, 
			ScanState scanState, int level,	int position)
		{
		// Returns one past the first unescaped closing quote, or the text length when there is
		// none.
		recordStart(resolver, scanState, position);
	
		int loc=position;
		char quote = getQuoteChars().charAt(level*2-1);
		boolean escaped;
		position++; // start checking from the next char
		do
			{
			loc = text.indexOf(quote, position);
			if (loc < 0)
				{
				return text.length();
				}
			
			escaped = false;
			// Counts the backslashes before the quote: an odd count escapes it. So \" is skipped
			// and \\" closes.
			for (int i = loc-1; text.charAt(i) == '\\'; i--)
				escaped = !escaped;
			position = loc+1;
			}
		while(escaped); // stop if not an escaped quote else skip it
		return position;
		}
	}
