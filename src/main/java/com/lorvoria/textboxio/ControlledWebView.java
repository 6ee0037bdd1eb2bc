/*
 * WebView whose input connections ask the keyboard not to offer text suggestions.
 */
package com.lorvoria.textboxio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class ControlledWebView extends WebView {

  public ControlledWebView(Context context) {
    super(context);
  }

  public ControlledWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    // The no-suggestions flag is OR-ed in after the super call, so it keeps the input type WebView
    // set there and is not overwritten by it.
    InputConnection icon = super.onCreateInputConnection(outAttrs);
    
    //Turn off the keyboard's suggestions
    outAttrs.inputType = outAttrs.inputType | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    return icon;
  }

}
