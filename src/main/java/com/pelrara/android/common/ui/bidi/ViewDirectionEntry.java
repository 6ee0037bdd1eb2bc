/*
 * Holds what BidiHelper needs for one registered view: the view, its wrapping label, the watcher
 * of a multi-line editor and a direction, where -1 means none of its own.
 */
package com.pelrara.android.common.ui.bidi;

import android.widget.TextView;

class ViewDirectionEntry
	{
	private TextView view;
	private String text;
	private DirectionMarkWatcher editor;
	private int direction;
	

	public TextView getView()
		{
		return view;
		}
	
	public String getText()
		{
		return text;
		}
	
	public DirectionMarkWatcher getEditor()
		{
		return editor;
		}
	
	public void setDirection(int newDirection)
		{
		direction = newDirection;
		}
	
	public boolean isDirectionSet()
		{
		return direction != -1;
		}
	
	
	}
