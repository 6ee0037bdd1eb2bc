package com.ibm.lotus.connections.mobile.support;

import android.view.View;

public class ViewIds {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co., 5724-S68, Copyright Example Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co."; //$NON-NLS-1$

    /**
     * Generates a view id that does not clash with resource ids.
     * @return the generated id
     */
    public static int generateId() {
        // Ids come from a range that aapt-generated resource ids do not use. This needs API 17 or
        // higher.
        return View.generateViewId();
    }
}
