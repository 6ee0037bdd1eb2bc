package com.pelrara.android.common.ui.bidi;

/**
 * Rules for address-like segments split at the separators {@code <>.:,;@}.
 * <p>
 * Parenthesized and double-quoted parts are paired delimiters; escaped quotes are skipped.
 */
public class ParenthesisQuoteRules extends EscapedQuoteRules
	{
	public ParenthesisQuoteRules()
		{
		super("<>.:,;@"); //$NON-NLS-1$
		}

	/**
	 * Only Arabic text is checked: a right-to-left character from the first @ on makes the paragraph right-to-left.
	 */
	@Override
	public int detectRtl(BidiContext context, String text,
			CharDirectionResolver resolver)
		{
		// common case defaults to LTR
		int result = 0;
	
		// Only "ar" is checked. BidiOptions cuts the language to two letters.
		if (context.getOptions().getLanguage().equals("ar")) //$NON-NLS-1$
			{
			// Scanning starts at the first @, or at 0 when there is none, so chars before an @
			// never count.
			int index = Math.max(0, text.indexOf('@'));
			for (; index < text.length(); index++)
				{
				byte code = resolver.resolveAt(index);
				if (code == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC || code == Character.DIRECTIONALITY_RIGHT_TO_LEFT)
					{
					result = 1;
					break;
					}
				}
			}
		return result;
		}
	
	@Override
	public int getLimit(BidiContext context)
		{
		return 2;
		}
	
	@Override
	protected String getQuoteChars()
		{
		// Level 1 pairs parentheses and level 2 pairs double quotes.
		return "()\"\""; //$NON-NLS-1$
		}


	}
