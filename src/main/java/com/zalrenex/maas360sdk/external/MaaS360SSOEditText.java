/*
 * EditText that, on each text change, asks SdkManager whether the current time isOutsideBuffer
 * and, if so, requests an SSO check on a new background thread. Both steps handle an inactive SDK
 * by logging SdkNotActivatedException at debug level, so editing carries on undisturbed.
 */
package com.zalrenex.maas360sdk.external;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;

public class MaaS360SSOEditText extends EditText {
	private static final String logTag = MaaS360SSOEditText.class.getSimpleName();
	public MaaS360SSOEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MaaS360SSOEditText(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int lengthBefore, final int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		try {
			if (SdkManager.getInstance(false).isOutsideBuffer(System.currentTimeMillis())) {
				// A new thread is started for every qualifying change, which keeps requestSsoCheck
				// off the UI thread that onTextChanged runs on.
				new Thread(new TextChangeSyncTask()).start();
			}
		} catch (final SdkNotActivatedException e) {
			AppLogger.debug(logTag,e.getMessage());
		}
	}
	
	/**
	 * This is an inner class so that it can share logTag. Each instance runs a single request and
	 * then ends.
	 */
	private class TextChangeSyncTask implements Runnable {

		@Override
		public void run() {
			try {
				SdkManager.getInstance(false).requestSsoCheck(false, true);
			} catch (final SdkNotActivatedException e) {
				AppLogger.debug(logTag,e.getMessage());
			}
		}
		
	}
}
