package com.pelrara.android.common.ui.bidi;

/**
 * this class extends {@link SelectionRange} to denote a line of contents (a subrange, may be empty)
 * 
 */
public class LineSpan extends SelectionRange
	{
	/**
	 * A line span whose end includes its line break. Start and end are ordered by SelectionRange.
	 */
	public LineSpan(int rangeStart, int rangeEnd)
		{
		super(rangeStart, rangeEnd);
		}

	}
