package com.pelrara.android.common.ui.bidi;

/**
 * Rules for one kind of structured text (paths, comma lists, addresses, quoted expressions): the
 * separator characters between its parts, and the delimited parts (quotes, parentheses) that are
 * kept whole. Parts are kept in the base direction by putting a direction mark around each
 * separator.
 * <p>
 * By default a text has no delimited parts and its direction is that of its first strong
 * character.
 */
public abstract class BidiRules
	{
	private final String separators;

	public BidiRules(String separators)
		{
		this.separators = separators == null ? "" : separators; //$NON-NLS-1$
		}

	public String getSeparators()
		{
		return separators;
		}

	public boolean isSeparator(char c)
		{
		return separators.indexOf(c) >= 0;
		}

	/**
	 * The number of kinds of delimited parts; level 1 to this limit are passed to findOpen.
	 */
	public int getLimit(BidiContext context)
		{
		return 0;
		}

	/**
	 * Offset of the next part of the given level opening at or after position, or -1 for none.
	 */
	public int findOpen(BidiContext context, String text, CharDirectionResolver resolver,
			ScanState scanState, int level, int position)
		{
		return -1;
		}

	/**
	 * Offset just past the end of the part of the given level that opened at position; the text
	 * length when it does not close.
	 */
	public int findClose(BidiContext context, String text, CharDirectionResolver resolver,
			ScanState scanState, int level, int position)
		{
		recordStart(resolver, scanState, position);
		return text.length();
		}

	/**
	 * 1 when the text is right to left, 0 when it is left to right: the first strong character
	 * decides, and without one the options' level does.
	 */
	public int detectRtl(BidiContext context, String text, CharDirectionResolver resolver)
		{
		for (int i = 0; i < text.length(); i++)
			{
			byte dir = resolver.resolveAt(i);
			if (dir == Character.DIRECTIONALITY_LEFT_TO_RIGHT)
				return 0;
			if (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
				return 1;
			}
		return resolver.resolveParagraph() & 1;
		}

	/**
	 * Notes in the scan state where the delimited part being closed opened.
	 */
	protected void recordStart(CharDirectionResolver resolver, ScanState scanState, int position)
		{
		if (scanState != null)
			scanState.setStart(position);
		}
	}
