package com.lorvoria.textboxio;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JavascriptBridge {
   
    private final String bridgeName = "Textboxio";
    TextboxEditor editor;


    public JavascriptBridge(Context context, TextboxEditor editor) {
        super();
        this.editor = editor;
    }

    /**
     * Called by the page once the editor has been initialized.
     */
    @JavascriptInterface
    public void onInitialized() {
        editor.handleInitialized();
    }

    /**
     * Called by the page to let the user pick an image to insert.
     */
    @JavascriptInterface
    public void insertImage() {
        editor.openImageChooser();
    }

    @JavascriptInterface
    public void isDirty() {

    }

    @JavascriptInterface
    public void showContentsFromJavaScript(String content) {
        
    }
    
    @JavascriptInterface
    public String getBaseUrl() {
        return editor.getBaseUrl();
    }
    
   
}
