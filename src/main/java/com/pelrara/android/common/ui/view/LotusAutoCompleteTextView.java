/*
 * Skips null completions from the input method and closes the adapter's cursor when the view
 * leaves its window.
 */
package com.pelrara.android.common.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.inputmethod.CompletionInfo;
import android.widget.CursorAdapter;
import android.widget.MultiAutoCompleteTextView;

public class LotusAutoCompleteTextView extends MultiAutoCompleteTextView {

    public LotusAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCommitCompletion(CompletionInfo completion) {
        // A null completion is dropped rather than passed to the superclass.
        if (completion != null) {
            super.onCommitCompletion(completion);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.getAdapter() != null) {
            // The adapter must be a CursorAdapter or a subclass, since it is cast without a type
            // check.
            Cursor cursor = ((CursorAdapter)this.getAdapter()).getCursor();
            if (cursor != null) {
                // The adapter still holds this cursor after it is closed, so a view attached again
                // needs a new cursor.
                cursor.close();
            }
        }
    }
}
