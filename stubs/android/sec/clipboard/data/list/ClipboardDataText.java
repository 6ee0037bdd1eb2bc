// Stand-in for Samsung's plain text clip (android.sec.clipboard.data.list.ClipboardDataText),
// present only on Samsung devices.
package android.sec.clipboard.data.list;

import android.sec.clipboard.data.ClipboardData;

public class ClipboardDataText extends ClipboardData {
    private CharSequence mValue;

    public CharSequence GetText() {
        return mValue;
    }

    public boolean SetText(CharSequence text) {
        mValue = text;
        return true;
    }
}
