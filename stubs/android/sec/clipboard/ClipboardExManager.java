// Stand-in for Samsung's extended clipboard service (android.sec.clipboard.ClipboardExManager,
// "clipboardEx"), which exists only on Samsung devices. Holds one clip in memory; like the device
// service it is also a text clipboard.
package android.sec.clipboard;

import android.content.Context;
import android.os.Handler;
import android.sec.clipboard.data.ClipboardData;
import android.sec.clipboard.data.list.ClipboardDataText;

public class ClipboardExManager extends android.text.ClipboardManager {
    /** Format id of plain text clips. */
    public static final int FORMAT_TEXT = 2;

    private ClipboardData clip;

    public ClipboardExManager(Context context, Handler handler) {
    }

    public boolean setData(Context context, ClipboardData data) {
        clip = data;
        return true;
    }

    public ClipboardData getData(Context context, int dataFormat) {
        return clip;
    }

    public ClipboardData getData(int dataFormat) {
        return getData(null, dataFormat);
    }

    @Override
    public CharSequence getText() {
        ClipboardData data = getData(FORMAT_TEXT);
        return data instanceof ClipboardDataText ? ((ClipboardDataText) data).GetText() : null;
    }

    @Override
    public void setText(CharSequence text) {
        ClipboardDataText data = new ClipboardDataText();
        data.SetText(text);
        setData(null, data);
    }

    @Override
    public boolean hasText() {
        return getText() != null;
    }
}
