/*
 * Splits text into line spans at CRLF, CR or LF, each span including its line break, and maps
 * offsets and line numbers to positions. "ab\ncd" gives spans 0-3 and 3-5, and "ab\n" gives only
 * 0-3. Empty text gives one span 0-0, and null gives none.
 */
package com.pelrara.android.common.ui.bidi;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextLineIndex
	{
	private static final Pattern LINE_BREAK = Pattern.compile("\\r\\n|\\r|\\n"); //$NON-NLS-1$
    private int lineCount = 0;
    private ArrayList<LineSpan> lines = new ArrayList<LineSpan>();

	public TextLineIndex(String text)
		{		
		if (text != null )
			{
			int textEnd = text.length();
			int textStart = 0;
			lineCount = 1;
			Matcher m = LINE_BREAK.matcher(text);	
			while (m.find()) 
				{
				lines.add(new LineSpan(textStart, m.end()));
				textStart = m.end();
				lineCount += 1;
				}
			if (textStart < textEnd)
				{
				lines.add(new LineSpan(textStart, textEnd));
				}
			else if (textEnd == 0)
				{
				lines.add(new LineSpan(0, 0));
				}
			// The count is taken from the list, so a trailing break adds no empty line.
			lineCount = lines.size();
			}
		}

	public List<LineSpan> getLines()
		{
		return lines;
		}
	
	public int lineOf(int offset)
		{
		 int index = 0;
		 
		 while (index < lineCount && offset >= lines.get(index).getEnd())
			 index += 1;
		 
		 return Math.min(Math.max(0, index), lines.size()-1);
		}

	public int lineStart(int lineIndex)
		{
		// Negative indexes give 0, and indexes past the end give the end of the last line.
		return lineCount == 0 || lineIndex < 0  ? 0 : lineIndex < lineCount ? 
				lines.get(lineIndex).getStart() : lines.get(lineCount-1).getEnd();
		}

	public int lineEnd(int lineIndex)
		{
		return lineCount == 0 || lineIndex < 0  ? 0 : lineIndex < lineCount ? 
				lines.get(lineIndex).getEnd() : lines.get(lineCount-1).getEnd();
		}

	}
