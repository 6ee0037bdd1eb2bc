package com.pelrara.android.common.ui.bidi;

import android.widget.EditText;

/**
 * this object is specific to our interaction with editText parts
 * it encapsulates the concept of a selection range that may be empty
 * 
 */
public class SelectionRange 
	{
	private int start;
	private int end;

	public SelectionRange(int rangeStart, int rangeEnd)
		{
		start = rangeStart;
		end = rangeEnd;
		normalize();
		}

	public SelectionRange(EditText textEdit)
		{
		start = textEdit.getSelectionStart();
		end = textEdit.getSelectionEnd();
		// A bare caret widens to the whole text.
		if (isEmpty())
			{
			start = 0;
			end = textEdit.getText().length();
			}
		// Selection start can exceed end after a backward selection, so the two are put in order.
		normalize();
		}

	private void normalize()
		{
		if (start > end)
			{
			int hold = end;
			end = start;
			start = hold;
			}
		}

	public int getStart()
		{
		return start;
		}

	public int getEnd()
		{
		return end;
		}
	
	public boolean isEmpty()
		{
		return (start == end);
		}

	}
