package com.ibm.lotus.connections.mobile.support;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog that ignores dismiss() unless dismissing is allowed.
 */
public class GuardedDialog extends AlertDialog {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co., 5724-S68, Copyright Example Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co."; //$NON-NLS-1$

    protected boolean dismissAllowed;

    @Override
    public void dismiss() {
        // dismiss() does nothing until a subclass sets dismissAllowed, which starts false.
        if (this.dismissAllowed) {
            super.dismiss();
        }
    }

    protected GuardedDialog(Context context) {
        super(context);
    }

}
