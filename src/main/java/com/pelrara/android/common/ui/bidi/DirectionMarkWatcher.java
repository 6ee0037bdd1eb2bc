/*
 * Keeps the LRM and RLM marks that open each line of a multi-line EditText in order. As a text
 * watcher it repairs the deletion of a single mark, and after each edit it flags the line index as
 * stale and steps the cursor past a mark. reformat and reformatAll rebuild the index when it is
 * flagged, then rewrite a range of lines with a fresh leading mark. Constructing one registers it
 * on the field and replaces the field's click listener.
 */
package com.pelrara.android.common.ui.bidi;

import static android.view.View.TEXT_DIRECTION_FIRST_STRONG;
import static android.view.View.TEXT_DIRECTION_LTR;
import static android.view.View.TEXT_DIRECTION_RTL;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Watches an EditText holding bidi lines; it can determine a range of lines and fix up their direction markers.
 */

public class DirectionMarkWatcher implements TextWatcher
	{
	private EditText editText;
	/**
	 * Built from the text at construction and rebuilt by refreshIndex only after a change has been
	 * flagged.
	 */
	TextLineIndex lineIndex = null;
	private boolean textChanged = false;
	private boolean markPending = false;
	/**
	 * Set by beforeTextChanged and consumed by the very next onTextChanged.
	 */
	private char pendingMark;

	public DirectionMarkWatcher(EditText textEdit)
		{
		editText = textEdit;
		lineIndex = new TextLineIndex(editText.getText().toString()); 
		editText.addTextChangedListener(this);	
		editText.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				moveCursorPastMarks();                        
				}
			});
		}

	@Override
	public void afterTextChanged(Editable text)
		{
		textChanged = true;
		moveCursorPastMarks();
		}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after)
		{
		// 8206=LRM, 8207=RLM
		if (!markPending	// no further checking is needed
				&& start < s.length()
				&& count == 1 
				&& after == 0
				&& (s.charAt(start) == (char)0x200e || s.charAt(start) == (char)0x200f))
			{
			// Only a deletion of exactly one character that is LRM or RLM counts, such as a
			// backspace over a mark.
			markPending = true;
			pendingMark = s.charAt(start);
			}
		}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		if (markPending)
			{
			// Cleared before setText, because setText runs this watcher again and would otherwise
			// repeat the repair.
			markPending = false;
			// A mark deleted at the start is put back in front. Elsewhere the character before the
			// deleted mark goes instead, or two characters when the one two places back is CR.
			// Backspacing the mark in "a", LRM, "b" leaves "ab" with start 1, which ends as "b".
			if (start == 0)
				{
				String withControls = pendingMark + s.toString();
				editText.setText(withControls);
				}
			else 
				if (start > 1 && s.charAt(start-2) == (char)0x0d)
					{
					String withControls = "" + s.subSequence(0, start-2) + s.subSequence(start, s.length()); //$NON-NLS-1$
					editText.setText(withControls);
					}
				else
					{
					String withControls = "" + s.subSequence(0, start-1) + s.subSequence(start, s.length()); //$NON-NLS-1$
					editText.setText(withControls);
					}
			}
		}

	public boolean isChanged()
		{
		return textChanged;
		}

	public void clearChanged()
		{
		textChanged = false;
		}

	/**
	 * This adaptive listener depends on the assumption that mark management is orderly and correct
	 */
	protected void moveCursorPastMarks()
		{
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		String contents = String.valueOf(editText.getText());
		int startFix;
		// A selection edge sitting just before a mark moves one place on, so typing lands after
		// the mark.
		if (start < contents.length() && (contents.charAt(start) == (char)0x200e || contents.charAt(start) == (char)0x200f))
			startFix = start+1;
		else
			startFix = start;
		int endFix;
		if (end < contents.length() && (contents.charAt(end) == (char)0x200e || contents.charAt(end) == (char)0x200f))
			endFix = end+1;
		else
			endFix = end;
		
		if (startFix != start || endFix != end)
			editText.setSelection(startFix, endFix);
		}

	protected void reformat(int dir, boolean autoFirst)
		{
		// An empty selection stands for the whole text, so reformat then covers every line.
		SelectionRange range = new SelectionRange(editText);
		refreshIndex();
		int firstLine = lineIndex.lineOf(range.getStart());
		int loc = range.isEmpty() ? range.getEnd() : range.getEnd()-1;
		int endLine = lineIndex.lineOf(loc);
		reformatRange(firstLine, endLine, editText, dir, autoFirst);		
		}

	protected void reformatAll(int toDir)
		{
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		refreshIndex();
		reformatRange(0, lineIndex.getLines().size()-1, editText, toDir, false);
		// setText moves the cursor, so the selection saved before it is put back.
		editText.setSelection(start, end);
		}

	// NB: this has threading implications-contents should not be changed while fixing is under way
	private void refreshIndex()
		{
		synchronized(this)
			{
			if (isChanged())
				{
				lineIndex = new TextLineIndex(editText.getText().toString());
				clearChanged();
				}
			}
		}

	private void reformatRange(int firstIndex, int lastIndex, EditText textView, int dir, boolean autoFirst)
		{
		String contents = String.valueOf(textView.getText());		
		if (!"".equals(contents)) //$NON-NLS-1$
			{
			// Text before the first line and after the last is kept as it is. The setText below
			// fires afterTextChanged, which flags the index stale for the next call.
			StringBuffer rebuild = new StringBuffer(contents.substring(0, lineIndex.lineStart(firstIndex)));	
			for (int i = firstIndex; i <= lastIndex; i++)
				{
				appendRun(i, dir, rebuild, contents, autoFirst);
				}
			rebuild.append(contents.substring(lineIndex.lineEnd(lastIndex), contents.length()));
			textView.setText(rebuild.toString());
			}
		}	

	private void appendRun(int index, final int direction, StringBuffer rebuild, String contents, final boolean autoFirst)
		{
		String run;
		if (Build.VERSION.SDK_INT >= 17)
			{
			// The run is never empty, because TextLineIndex yields an empty span only for empty
			// text, which reformatRange skips.
			run = contents.substring(lineIndex.lineStart(index), lineIndex.lineEnd(index));
			boolean firstEffective = direction == TEXT_DIRECTION_FIRST_STRONG && autoFirst;
			char first = run.charAt(0);
			// Any existing leading mark is dropped, so each line ends up with exactly one. LTR
			// always gets LRM, while RTL, and first-strong without autoFirst, get RLM.
			if (first == 0x200e || first == 0x200f)
				run = run.substring(1);
			boolean useLrm = direction == TEXT_DIRECTION_LTR || (firstEffective && 
					(first == 0x200f || (BidiHelper.resolveDirection(direction, run) == TEXT_DIRECTION_RTL 
					&& first != 0x200e)));
			rebuild.append(useLrm ? '\u200e' : '\u200f').append(run);
			}
		else
			rebuild.append(contents.substring(lineIndex.lineStart(index), lineIndex.lineEnd(index)));
		}
	}
