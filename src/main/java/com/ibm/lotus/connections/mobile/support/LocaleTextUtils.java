package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.Locale;

public class LocaleTextUtils {
    /**
     * Set a TextView to collapse the text, adding ellipses if needed.
     * @param view the view hosting the text that is in danger of needing collapsing.
     * @param text the entire new text string to display upon click
     * @param maxLines the number of max lines to display
     */
    public static void collapseText(final TextView view, final String text, final int maxLines) {
        // Tapping lifts the line limit and restores the full text that was captured at call time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setMaxLines(Integer.MAX_VALUE);
                ((TextView) v).setText(text);
            }
        });
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so this runs once per call and the setText below does not trigger
                // it again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (view.getLineCount() > maxLines) {

                    int start = 0;
                    // maxLines must be at least 1. With maxLines 3, this is the end offset of the
                    // third line.
                    int end = view.getLayout().getLineEnd(maxLines - 1);

                    // Implicit brittle assumption here that three characters can fit in the view, which is the minimum allowed.
                    end -= 3;

                    final CharSequence trimmedString = view.getText().subSequence(start, end);
                    final String newString = trimmedString + "..."; //$NON-NLS-1$
                    view.setText(newString);

                }
            }
        });
    }

    public static String getLocalizedString(Context cx, int resourceId) {
        // Strings are upper-cased in the default locale for every language except Greek, which
        // gets them unchanged.
        if (!isGreek()) {
            return cx.getString(resourceId).toUpperCase(Locale.getDefault());
        }
        return cx.getString(resourceId);
    }

    public static boolean isGreek() {
        return "el".equals(Locale.getDefault().getLanguage()); //$NON-NLS-1$
    }

    public static boolean isPolish() {
        return "pl".equals(Locale.getDefault().getLanguage()); //$NON-NLS-1$
    }

    public static boolean isArabic() {
        return "ar".equals(Locale.getDefault().getLanguage()); //$NON-NLS-1$
    }
}
