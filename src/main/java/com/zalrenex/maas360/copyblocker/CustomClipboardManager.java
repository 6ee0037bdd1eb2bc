/*
 * Wraps a delegate clipboard so that, while copy-paste is restricted, copied text goes into the
 * SDK's own store through ClipboardHelper and the system clipboard receives only a blocked
 * message. On paste, a clip that is empty or equal to that message is swapped for the stored text,
 * so the app pastes its own copies while other apps see only the message. A null checker counts as
 * restricted. setCopyPasteRestrictChecker gives the static checker to SamsungClipboardManager too,
 * and getInstance returns whatever setInstance last stored.
 */
package com.zalrenex.maas360.copyblocker;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zalrenex.maas360.sdk.clipboard.ClipboardHelper;

public class CustomClipboardManager extends ClipboardManager {
    private static CustomClipboardManager instance = null;
    private ClipboardManager delegatingClipboard = null;
    private static ICopypasteRestrictChecker copyPasteRestrictChecker = null;
    public static String MAAS_360_MIME_TYPE_IDENTIFIER = "maas360:content:clipboard:";
    private Context mContext = null;
    
    /**
     * Sets the checker for this class and for SamsungClipboardManager, so both wrappers follow one
     * rule; passing null makes both treat copy-paste as restricted.
     */
    public static void setCopyPasteRestrictChecker(ICopypasteRestrictChecker copyPasteRestrictChecker){
        CustomClipboardManager.copyPasteRestrictChecker=copyPasteRestrictChecker;
        SamsungClipboardManager.setCopyPasteRestrictChecker(copyPasteRestrictChecker);
    }

    private CustomClipboardManager(Context context, Handler handler)
            throws android.os.ServiceManager.ServiceNotFoundException {
        super(context, handler);
        this.mContext=context;
    }

    /**
     * The delegate receives every write and read, so it must be set before setPrimaryClip or
     * getPrimaryClip is used.
     */
    public CustomClipboardManager(Context context, Handler handler,
            ClipboardManager delegatingClipboard)
            throws android.os.ServiceManager.ServiceNotFoundException {
        this(context, handler);
        this.delegatingClipboard = delegatingClipboard;
    }

    public static CustomClipboardManager getInstance() {
        return instance;
    }

    public static void setInstance(CustomClipboardManager instance) {
        CustomClipboardManager.instance = instance;
    }

    @Override
    public void setPrimaryClip(ClipData clip) {
        // A null clip is dropped without reaching the delegate.
        if (clip != null) {
            if (copyPasteRestrictChecker==null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()){
                String coppiedText =  "";
                // Only the first item's text is saved, and a first item with no text saves an
                // empty string.
                if(clip.getItemAt(0).getText() != null) {
                    coppiedText = clip.getItemAt(0).getText().toString();
                }
                
                ClipboardHelper.copyToClipboard(mContext, coppiedText);
                
                String blockedMessage = ClipboardHelper.getBlockedMessage(mContext);
                ClipData.Item item = new ClipData.Item(blockedMessage);
                // The replacement keeps the original label and only its first MIME type, with the
                // blocked message as its single item.
                ClipData data = new ClipData(clip.getDescription().getLabel(),
                        new String[] {
                            clip.getDescription().getMimeType(0)
                        }, item);
                delegatingClipboard.setPrimaryClip(data);
            }else{
                delegatingClipboard.setPrimaryClip(clip);
            }
        }
    }
    
    @Override
    public ClipData getPrimaryClip()
    {
        ClipData clipData = null;
        if(copyPasteRestrictChecker==null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()){
            clipData = delegatingClipboard.getPrimaryClip();
            if (clipData == null) {
                return null;
            }else{
                CharSequence textToBePasted = clipData.getItemAt(0)==null?"":clipData.getItemAt(0).getText();
                // For example, text copied here while restricted reads back as the blocked message
                // and is replaced by the stored text. Text copied elsewhere differs from the
                // message and is returned unchanged.
                if(TextUtils.isEmpty(textToBePasted) || TextUtils.equals(ClipboardHelper.getBlockedMessage(mContext), textToBePasted)){
                    String clipboardData = ClipboardHelper.readClipboard(mContext);
                    ClipData.Item item = new ClipData.Item(clipboardData);
                    ClipData data = new ClipData(clipData.getDescription().getLabel(), new String[] {
                        clipData.getDescription().getMimeType(0)
                    }, item);
                    return data;
                }
                return clipData;
            }
        }else{
            return delegatingClipboard.getPrimaryClip();
        }
    }
}
