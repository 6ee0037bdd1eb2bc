/*
 * Forwards the file-prune broadcast from the alarm to FilePruningService.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FilePruningReceiver extends BroadcastReceiver
{
  public FilePruningReceiver()
  {
  }

  public void onReceive(Context context, Intent intent)
  {
    if ("com.ibm.lotus.connections.mobile.file_prune".equals(intent.getAction())) {
      Intent pruningServiceIntent = new Intent(context, FilePruningService.class);
      // The service checks the same action and parses the data string as the cut-off time, so both
      // are copied over.
      pruningServiceIntent.setData(intent.getData());
      pruningServiceIntent.setAction(intent.getAction());

      context.startService(pruningServiceIntent);
    }
  }

  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
