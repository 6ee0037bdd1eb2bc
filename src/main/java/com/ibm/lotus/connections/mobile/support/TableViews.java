package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.Locale;

/**
 * A utility class for dynamically generating the view elements inside a TableLayout
 */
public class TableViews {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co., 5724-S68, Copyright Example Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co."; //$NON-NLS-1$

    /**
     *
     * @param cx the context
     * @param value the text
     * @param themeResId the resource id of the theme style for the text view
     * @param typeface an optional font style
     * @return the view
     */
    public static View createTextView(Context cx, String value, int themeResId, Typeface typeface) {
        TextView view = new TextView(cx);
        view.setText(value);
        // The appearance is applied before the typeface, so a given typeface overrides the style's
        // font.
        view.setTextAppearance(cx, themeResId);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        return view;
    }

    /**
     * Gets the number of pixels in one dip for the density of the screen
     * @param cx context
     * @return the conversion factor
     */
    private static int dpToPx(Context cx) {
        // The result is truncated. A density of 1.5 gives 1 px, and a density below 1.0 gives 0,
        // which means no margin.
        float desiredPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, cx.getResources().getDisplayMetrics());
        return (int) desiredPx;
    }

    public static View createFieldView(Context cx, String value) {
        return createSingleLineView(cx, value, R.style.FieldFont);
    }

    public static View createSingleLineView(Context cx, String value, int themeResId) {
        TextView view = new TextView(cx);
        // The view is a single line ending in an ellipsis, so long values never wrap.
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setText(value);
        view.setTextAppearance(cx, themeResId);
        return view;
    }

    public static View createDefaultButton(Context cx, String label) {
        return createButton(cx, label, null);
    }

    public static View createButton(Context cx, String label, OnClickListener clickListener) {
        return createStyledButton(cx, label, clickListener, R.style.detailViewTableText, null);
    }

    public static View createStyledButton(Context cx, String label, OnClickListener clickListener, int themeResId, Typeface typeface) {
        LayoutInflater li = LayoutInflater.from(cx);
        // With a null parent, the layout params of the XML root are not kept. The caller's
        // container supplies them.
        Button b = (Button) li.inflate(R.layout.arrow_button, null);
        if (clickListener != null) {
            b.setOnClickListener(clickListener);
        }
        b.setText(label);
        b.setTextAppearance(cx, themeResId);
        // In right-to-left layouts the label is aligned to the view start rather than the inflated
        // default.
        if (BidiHelper.getLayoutDirection(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            b.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        if (typeface != null) {
            b.setTypeface(typeface);
        }
        return b;
    }

    public static View createTextRow(Context cx, String label) {
        return createClickableRow(cx, label, null);
    }

    public static View createStringRow(Context cx, int labelId, OnClickListener clickListener) {
        String label = cx.getString(labelId);
        return createClickableRow(cx, label, clickListener);
    }

    public static View createClickableRow(Context cx, String label, OnClickListener clickListener) {
        // The listener goes on the whole row, so taps anywhere in it fire.
        ViewGroup rowView = createTableRow(cx);
        if (clickListener != null) {
            rowView.setOnClickListener(clickListener);
        }
        View labelView = createFieldView(cx, label);
        rowView.addView(labelView);
        return rowView;
    }

    public static View createStyledStringRow(Context cx, int labelId, OnClickListener clickListener, int themeResId, Typeface typeface) {
        String label = cx.getResources().getString(labelId);
        return createStyledRow(cx, label, clickListener, themeResId, typeface);
    }

    public static View createStyledRow(Context cx, String label, OnClickListener clickListener, int themeResId, Typeface typeface) {
        ViewGroup rowView = createTableRow(cx);
        if (clickListener != null) {
            rowView.setOnClickListener(clickListener);
        }
        TextView labelView = (TextView) createSingleLineView(cx, label, themeResId);

        // This is set after the text appearance, so it wins over the style's font.
        if (typeface != null) {
            labelView.setTypeface(typeface);
        }
        rowView.addView(labelView);
        return rowView;
    }

    /**
     * Create a new two-column row and return the view.
     * @param cx the context
     * @param field the name of the field
     * @param value the string to display to the right of the field
     * @return the view
     */
    public static View createTwoLabelRow(Context cx, String field, String value) {
        return createTwoLabelRow(cx, field, value, null);
    }

    /**
     * Create a new two-column row and return the view, with an optional onClickListener
     * on the entire container.
     * @param cx the context
     * @param field the name of the field
     * @param value the string to display to the right of the field
     * @param clickListener an optional onClickListener, can be null
     * @return the view
     */
    public static View createTwoLabelRow(Context cx, String field, String value, OnClickListener clickListener) {
        return createTwoLabelRow(cx, field, value, clickListener, null);
    }

    public static View createTwoLabelRow(Context cx, String field, String value, OnClickListener clickListener, Typeface typeface) {
        return createTwoLabelRow(cx, field, value, clickListener, 0, typeface);
    }

    public static View createTwoLabelRow(Context cx, String field, String value, OnClickListener clickListener, @StyleRes int valueStyle, Typeface typeface) {
        LayoutInflater li = LayoutInflater.from(cx);
        ViewGroup rowView = (ViewGroup) li.inflate(R.layout.two_labels_row, null);
        if (clickListener != null) {
            rowView.setOnClickListener(clickListener);
        }
        TextView fieldLabel = (TextView) rowView.findViewById(R.id.leftLabel);
        fieldLabel.setText(field);
        TextView valueLabel = (TextView) rowView.findViewById(R.id.rightLabel);
        valueLabel.setText(value);
        // The style is applied to the right (value) label only. 0 or a negative value keeps the
        // layout's style.
        if (valueStyle > 0) {
            valueLabel.setTextAppearance(cx, valueStyle);
        }

        // The typeface applies to both labels.
        if (typeface != null) {
            fieldLabel.setTypeface(typeface);
            valueLabel.setTypeface(typeface);
        }
        return rowView;
    }

    public static LinearLayout createTableRow(Context cx) {
        LayoutInflater li = LayoutInflater.from(cx);
        return (LinearLayout) li.inflate(R.layout.table_row, null);
    }

    /**
     * Adds the row to the table layout and applies the row margins.
     * Returns null if the row is null.
     */
    public static View addTableRow(TableLayout table, View row) {
        View retView = null;

        // A null row is ignored and the table is left unchanged. Margins are set after addView,
        // replacing the params the table assigned.
        if (row != null) {
            table.addView(row);
            applyRowMargins(row);
            retView = row;
        }
        return retView;
    }

    /**
     * Set the left, right and bottom margins of the row to one dip.
     */
    public static void applyRowMargins(View rowView) {
        // Any existing layout params are replaced. The top margin is 0, so rows are separated only
        // by each row's bottom margin.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = dpToPx(rowView.getContext());
        rowParams.setMargins(padding, 0, padding, padding);
        rowView.setLayoutParams(rowParams);
    }

    /**
     * Apply margin parameters to the last element in the table.
     */
    public static void applyLastRowMargins(TableLayout table) {
        // An empty table is left alone. The cast expects the last row to carry LinearLayout
        // params, as applyRowMargins sets.
        if (table.getChildCount() != 0) {
            View rowView = table.getChildAt(table.getChildCount() - 1);
            LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) rowView.getLayoutParams();
            int padding = dpToPx(table.getContext());
            // This adds a top margin on top of the one-dip sides and bottom.
            rowParams.setMargins(padding, padding, padding, padding);
            rowView.setLayoutParams(rowParams);
        }
    }
}
