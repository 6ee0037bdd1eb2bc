package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * MultiAutoCompleteTextView whose text cannot be selected or copied when the server configuration does not allow
 * copy and paste, as in PressRestrictedWebView.
 */
public class PressRestrictedMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

	public PressRestrictedMultiAutoCompleteTextView(Context context) {
		super(context);
		restrictSelection();
	}

	public PressRestrictedMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		restrictSelection();
	}

	public PressRestrictedMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		restrictSelection();
	}

	private void restrictSelection() {
		// The selection bar appears only when copying is allowed.
		if (!isInEditMode()) {
			setCustomSelectionActionModeCallback(AppSettings.getActionModeCallback());
		}
	}

	/**
	 * Returning true consumes the long click, so text selection and the copy menu never start.
	 */
	@Override
	public boolean performLongClick() {
		ServerConfig serverConfig = ServerConfig.getCurrentInstance();
		if (serverConfig != null && !serverConfig.isCopyPasteAllowed()) {
			return true;
		}
		return super.performLongClick();
	}
}
