package com.pelrara.android.common.ui.bidi;

/**
 * A set of rules based on arrays of chars specified in matching pairs, open and closing.
 * A part is opened with the first char in the quote pair of its level and
 * closed with the second.
 */

public abstract class PairedDelimiterRules extends BidiRules
	{

	public PairedDelimiterRules(String chars)
		{
		super(chars);
		}

	@Override
	public int findOpen(BidiContext context, String text, CharDirectionResolver resolver, 
			ScanState scanState, int level,	int position)
		{
		// The open char for level n sits at index 2(n-1) of getQuoteChars, and the close char at
		// 2n-1.
		return text.indexOf(getQuoteChars().charAt((level-1)*2), position);
		}
	
	@Override
	public int findClose(BidiContext context, String text, CharDirectionResolver resolver, 
			ScanState scanState, int level,	int position)
		{
		int nextPos;
		recordStart(resolver, scanState, position);
		// Searching from position+1 stops an identical open and close quote from matching itself.
		nextPos = text.indexOf(getQuoteChars().charAt(level*2-1), position+1);
		// An unclosed part runs to the end of the text.
		if (nextPos < 0)
			nextPos = text.length();
		else
			{
			// The returned position is one past the closing char.
			nextPos +=1;		// skip past this char
			}
		return nextPos;
		}

	// We make this available in a base class here for overrides to use
	protected abstract String getQuoteChars();
		
	}
