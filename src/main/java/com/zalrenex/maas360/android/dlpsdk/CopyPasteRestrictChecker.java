/*
 * Adapts DlpPolicy's copy-paste flag to ICopypasteRestrictChecker; ActivityDlpHandler passes the
 * lazily created singleton to the clipboard proxy.
 */
package com.zalrenex.maas360.android.dlpsdk;

import com.zalrenex.maas360.copyblocker.ICopypasteRestrictChecker;

public final class CopyPasteRestrictChecker implements
		ICopypasteRestrictChecker {

	private static CopyPasteRestrictChecker copyPasteRestrictionChecker;

	private CopyPasteRestrictChecker() {
	}

	public static CopyPasteRestrictChecker getInstance() {
		if (copyPasteRestrictionChecker == null) {
			copyPasteRestrictionChecker = new CopyPasteRestrictChecker();
		}
		return copyPasteRestrictionChecker;
	}

	@Override
	public boolean isDataProtectionRestrictCopyPaste() {
		// Reports no restriction while no policy exists.
		return DlpPolicy.getInstance()==null?false:DlpPolicy.getInstance().isRestrictCopyPaste();
	}

}
