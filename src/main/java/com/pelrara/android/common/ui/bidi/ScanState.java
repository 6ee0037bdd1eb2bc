package com.pelrara.android.common.ui.bidi;

/**
 * Where a scan of structured text stands: the delimited part (quote level) it is inside, 0 for
 * none, and the offset where that part opened.
 */
public class ScanState
	{
	private int level;
	private int start = -1;

	public int getLevel()
		{
		return level;
		}

	public void setLevel(int level)
		{
		this.level = level;
		}

	public int getStart()
		{
		return start;
		}

	public void setStart(int start)
		{
		this.start = start;
		}
	}
