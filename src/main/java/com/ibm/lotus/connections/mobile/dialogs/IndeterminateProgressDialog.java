package com.ibm.lotus.connections.mobile.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.ibm.lotus.connections.mobile.R;

/**
 * A dialog shown in the indeterminate progress style.
 */
public class IndeterminateProgressDialog extends Dialog {
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Creates a new progress dialog.
   *
   * @param context The context in which it is being shown.
   */
  public IndeterminateProgressDialog(Context context) {
    // The dialog's appearance comes entirely from the IndeterminateProgress style. This class adds
    // no behaviour of its own beyond choosing that theme.
    super(context, R.style.IndeterminateProgress);
  }
}
