/*
 * Purges transient file transfers on a timer. schedulePruning sets an alarm whose broadcast
 * carries a cut-off time as its data and the active account id as an extra. FilePruningReceiver
 * forwards that broadcast here. onHandleIntent parses the cut-off and calls
 * purgeTransientTransfers on the IntentService worker thread, and any failure, such as unparseable
 * data, is only logged.
 */
package com.ibm.lotus.connections.mobile.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.logging.AppLogger;

public class FilePruningService extends IntentService
{
  public FilePruningService()
  {
    super(FilePruningService.class.getSimpleName());
  }

  protected void onHandleIntent(Intent intent)
  {
    if ("com.ibm.lotus.connections.mobile.file_prune".equals(intent.getAction()))
      try {
        long tillTime = Long.parseLong(intent.getDataString());
        // 7,200,000 ms is two hours.
        long sinceTime = System.currentTimeMillis() - 7200000L;
        long acctId;
        if (intent.hasExtra("com.ibm.lotus.connections.mobile.accountIdExtra")) {
          acctId = intent.getIntExtra("com.ibm.lotus.connections.mobile.accountIdExtra", -1);
        }
        else {
          acctId = tillTime;
          tillTime = sinceTime;
        }

        FileTransferManager.purgeTransientTransfers(this, acctId, tillTime);
      }
      catch (Exception e)
      {
        AppLogger.logException(e);
      }
  }

  /**
   * The expiration is stored as the data uri's text so that onHandleIntent can read it back with
   * Long.parseLong; an active account is required.
   */
  public static Intent createPruneIntent(Context context, long expiration)
  {
    Uri uri = Uri.parse(Long.toString(expiration));
    Intent intent = new Intent("com.ibm.lotus.connections.mobile.file_prune", uri, context, FilePruningReceiver.class);
    intent.putExtra("com.ibm.lotus.connections.mobile.accountIdExtra", AccountManager2.getActiveAccount().getId());

    return intent;
  }

  public static void schedulePruning(Context context)
  {
    AlarmManager alarm_mgr = (AlarmManager)context.getSystemService("alarm");

    // Rounds up to the next 30-minute boundary: at 1,000,000 ms this gives 1,800,000, and the
    // alarm fires two hours later at 9,000,000 with a cut-off of 1,800,000.
    long currentTimeRounded = (System.currentTimeMillis() / 1800000L + 1L) * 1800000L;
    long nextExpiration = currentTimeRounded + 7200000L;
    Intent pruneIntent = createPruneIntent(context, currentTimeRounded);

    PendingIntent pendingPruneIntent = PendingIntent.getBroadcast(context, 0, pruneIntent, 1073741824);

    alarm_mgr.set(1, nextExpiration, pendingPruneIntent);
  }

  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
