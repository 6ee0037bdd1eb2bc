/*
 * Cursor adapter that turns each row into a typed model object before binding it. A subclass
 * supplies createModel and bindModel. Whenever the cursor changes, the column offset map is worked
 * out from a fresh model and then reused by every readModel call, including getItem.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;

import com.pelrara.android.common.model.StorableModelObject;

public abstract class ModelCursorAdapter<T extends StorableModelObject> extends CursorAdapter {
    private int[] offsetMap;

    public ModelCursorAdapter(Context context) {
        super(context, null, 0);
    }

    public abstract T createModel();

    public abstract void bindModel(View view, Context context, T model);

    /**
     * Reads with the offset map from the last non-null cursor; before any cursor is set the map is
     * null.
     */
    public T readModel(Cursor cursor) {
        T model = createModel();

        model.read(cursor, offsetMap);

        return model;
    }

    @Override
    public Object getItem(int position) {
        // Returns a model instead of the raw cursor the base adapter returns.
        return readModel((Cursor) super.getItem(position));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        view.setTag(readModel(cursor));
        bindModel(view, context, readModel(cursor));
    }

    private void updateOffsetMap(Cursor cursor) {
        if (cursor != null) {
            offsetMap = createModel().getOffsetMap(cursor);
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        updateOffsetMap(cursor);
        super.changeCursor(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        updateOffsetMap(newCursor);
        return super.swapCursor(newCursor);
    }
}
