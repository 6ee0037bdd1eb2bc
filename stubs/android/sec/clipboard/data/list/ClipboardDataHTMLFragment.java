// Stand-in for Samsung's HTML clip (android.sec.clipboard.data.list.ClipboardDataHTMLFragment),
// present only on Samsung devices. Keeps its plain text in mValuePlainText, the field the copy
// blocker reaches by reflection.
package android.sec.clipboard.data.list;

import android.sec.clipboard.data.ClipboardData;

public class ClipboardDataHTMLFragment extends ClipboardData {
    private String mValuePlainText;

    public CharSequence getText() {
        return mValuePlainText;
    }
}
