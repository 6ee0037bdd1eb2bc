/*
 * Adds one item to an EditText's text-selection action bar that toggles the text direction when
 * tapped. BidiHelper installs it on edit texts. On a tap, a multi-line field is switched to
 * first-strong direction and its lines are re-marked through a DirectionMarkWatcher. A single-line
 * field flips between left-to-right and right-to-left.
 */
package com.pelrara.android.common.ui.bidi;

import static android.view.View.TEXT_DIRECTION_FIRST_STRONG;
import static android.view.View.TEXT_DIRECTION_LTR;
import static android.view.View.TEXT_DIRECTION_RTL;

import android.os.Build;
import android.text.InputType;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

public class BidiActionModeCallback implements ActionMode.Callback
	{
	private EditText editText;
	/**
	 * Title of the added item; onActionItemClicked recognises the tapped item by comparing titles,
	 * so both uses must stay the same string.
	 */
	private final String label = "<\u2015>"; //$NON-NLS-1$

	BidiActionModeCallback(EditText textEdit)
		{
		editText = textEdit;
		}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
		menu.add(0, 0, 0, label);
		return true;
	
		}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
		// Returning false tells the platform the menu was not changed, so it is not rebuilt.
		return false;
		}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
		boolean result = false;

		if (Build.VERSION.SDK_INT >= 17 && label.equals(item.getTitle().toString())) 
			{
			int direction = editText.getTextDirection();
			if ((editText.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE)
				{
				DirectionMarkWatcher dmw = new DirectionMarkWatcher(editText);
				// The old explicit direction is first written into every line as a mark before the
				// view goes to first-strong. After that, the selected lines, or all lines when
				// nothing is selected, are re-marked.
				if (direction == TEXT_DIRECTION_RTL || direction == TEXT_DIRECTION_LTR) 
					{
					editText.setTextDirection(TEXT_DIRECTION_FIRST_STRONG);
					dmw.reformatAll( direction);
					}
				// always use first strong auto
				dmw.reformat(TEXT_DIRECTION_FIRST_STRONG, true);
				result = true;
				}
			else
				{
				// An explicit LTR or RTL is flipped as it is; otherwise the current text decides,
				// so first-strong on "abc" resolves to LTR and becomes RTL. Below API 19
				// resolveDirection returns first-strong, so nothing flips and the result stays
				// false.
				int newDir;
				if (direction == TEXT_DIRECTION_RTL || direction == TEXT_DIRECTION_LTR)
					newDir = direction;
				else
					{
					newDir = BidiHelper.resolveDirection(direction, editText.getText().toString());
					}
				if (newDir == TEXT_DIRECTION_RTL || newDir == TEXT_DIRECTION_LTR )
					{
					newDir = newDir == TEXT_DIRECTION_RTL ? TEXT_DIRECTION_LTR : TEXT_DIRECTION_RTL;
					BidiHelper.applyDirectionToEditText(editText, newDir, false);
					result = true;
					}
				}
		}
		return result;
		}

	@Override
	public void onDestroyActionMode(ActionMode actionMode)
		{
		//included but does nothing itself...
		}


	}
