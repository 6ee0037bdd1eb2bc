/*
 * Applies the same copy-paste restriction as CustomClipboardManager to a Samsung clipboard
 * extension by wrapping a delegate ClipboardExManager. setData saves the plain text of a text or
 * HTML-fragment item through ClipboardHelper and hands the delegate a text item holding only the
 * blocked message. Both getData overloads go through dataToPaste, which puts the stored text back
 * whenever the delegate's item is empty or holds the blocked message. The checker is set here or
 * by CustomClipboardManager.setCopyPasteRestrictChecker, and a null checker means restriction
 * applies.
 */
package com.zalrenex.maas360.copyblocker;

import android.content.Context;
import android.os.Handler;
import android.sec.clipboard.ClipboardExManager;
import android.sec.clipboard.data.ClipboardData;
import android.sec.clipboard.data.list.ClipboardDataHTMLFragment;
import android.sec.clipboard.data.list.ClipboardDataText;
import android.text.TextUtils;

import com.zalrenex.maas360.sdk.clipboard.ClipboardHelper;
import com.zalrenex.maas360.logging.AppLogger;

import java.lang.reflect.Field;

public class SamsungClipboardManager extends ClipboardExManager
{
    private ClipboardExManager delegatingClipboardManager = null;
    private static SamsungClipboardManager instance = null;
    private static ICopypasteRestrictChecker copyPasteRestrictChecker = null;
    private Context mContext = null;
    private final static String TAG = "SamsungClipboardManager";


    private SamsungClipboardManager(Context context, Handler handler) {
        super(context, handler);
        this.mContext = context;
    }

    public SamsungClipboardManager(Context context, Handler handler, ClipboardExManager delegatingClipboardManager)
    {
        this(context, handler);
        this.delegatingClipboardManager = delegatingClipboardManager;
    }
    
    public static SamsungClipboardManager getInstance()
    {
        return instance;
    }
    
    public static void setInstance(SamsungClipboardManager instance)
    {
        SamsungClipboardManager.instance = instance;
    }
    
    /**
     * CustomClipboardManager.setCopyPasteRestrictChecker also calls this, which keeps both
     * wrappers on one checker.
     */
    public static void setCopyPasteRestrictChecker(ICopypasteRestrictChecker copyPasteRestrictChecker){
        SamsungClipboardManager.copyPasteRestrictChecker=copyPasteRestrictChecker;
    }
    
    @Override
    public boolean setData(Context context, ClipboardData obj){
        boolean result;
        if (copyPasteRestrictChecker==null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()){
            CharSequence copyToClipboard =  "";
            // Only text and HTML-fragment items yield text; any other item type, or a null text,
            // is saved as an empty string.
            if(obj instanceof ClipboardDataText) {
                copyToClipboard = ((ClipboardDataText) obj).GetText();
            }else if(obj instanceof ClipboardDataHTMLFragment){
                ClipboardDataHTMLFragment clipdData = (ClipboardDataHTMLFragment) obj;
                copyToClipboard =  clipdData.getText();
            }
            if(copyToClipboard == null)
            {
                copyToClipboard = "";
            }
            ClipboardHelper.copyToClipboard(mContext, copyToClipboard.toString());
            
            String blockedMessage = ClipboardHelper.getBlockedMessage(mContext);
            
            ClipboardData item = new ClipboardDataText();
            ((ClipboardDataText)item).SetText(blockedMessage);
            
            // The blocked-message item is written with the application context, while the
            // unrestricted branch passes the caller's context through as given.
            result = delegatingClipboardManager.setData(context.getApplicationContext(), item);
        }else{
            result = delegatingClipboardManager.setData(context, obj);
        }
        // Returns what the delegate reports.
        return result;
    }

    /**
     * The passed context is ignored, and dataToPaste asks the delegate with this wrapper's own
     * application context.
     */
    @Override
    public ClipboardData getData(Context context, int dataFormat)
    {
        return dataToPaste(dataFormat);
    }
    
    @Override
    public ClipboardData getData(int i)
    {
        return dataToPaste(i);
    }

    private ClipboardData dataToPaste(int dataFormat)
    {
        ClipboardData data = null;
        try
        {
            // When copy-paste is not restricted, the delegate's item is returned as it is, and a
            // null item from the delegate comes back as null in both branches.
            if (copyPasteRestrictChecker == null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste())
            {
                data = delegatingClipboardManager.getData(mContext.getApplicationContext(), dataFormat);
                if(data!=null){
                    if(data instanceof ClipboardDataText)
                    {
                        // Text is swapped only when it is empty or equal to the blocked message,
                        // so text copied in another app pastes unchanged.
                        if(TextUtils.isEmpty(((ClipboardDataText) data).GetText()) || TextUtils.equals(ClipboardHelper.getBlockedMessage(mContext), ((ClipboardDataText) data).GetText())){
                            // SetText edits the returned item in place; no new item is built for
                            // text data.
                            String clipboardData = ClipboardHelper.readClipboard(mContext);
                            ((ClipboardDataText) data).SetText(clipboardData);
                        }
                    } else if(data instanceof ClipboardDataHTMLFragment){
                        // The plain text of an HTML fragment is only reachable through reflection
                        Field field = data.getClass().getDeclaredField("mValuePlainText");
                        field.setAccessible(true);
                        String value = (String) field.get(data);
                        if(TextUtils.isEmpty(value) || TextUtils.equals(ClipboardHelper.getBlockedMessage(mContext), value)){
                            String clipboardData = ClipboardHelper.readClipboard(mContext);
                            // Writes the stored text into the same private field read above; a
                            // missing field or wrong type throws and ends in the catch below.
                            field.set(data, clipboardData);
                        }
                    }else{
                        // Any other item type is discarded and replaced by a new text item holding
                        // the stored text, whatever its content.
                        String clipboardData = ClipboardHelper.readClipboard(mContext);
                        data = new ClipboardDataText();
                        ((ClipboardDataText)data).SetText(clipboardData);
                    }
                }
            }
            else
            {
                data = delegatingClipboardManager.getData(mContext.getApplicationContext(), dataFormat);
            }
        }
        catch (Exception e)
        {
            // Any failure, including the reflection steps, is logged and yields null instead of a
            // partly changed item.
            AppLogger.error(TAG, e, "Could not set paste data to clipboard: ");
            data = null;
        }
        return data;
    }
}
