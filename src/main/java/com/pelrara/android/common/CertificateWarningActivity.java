/*
 * Shows a non-cancelable yes/no dialog with a message and a certificate fingerprint passed as
 * intent extras. Yes stores the fingerprint in a private preferences file named after that
 * fingerprint, and either button finishes the activity. onCreate reads the extras, onStart clears
 * a notification and builds the dialog, and onStop dismisses it, so the dialog is rebuilt each
 * time the activity becomes visible again.
 */
package com.pelrara.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

public class CertificateWarningActivity extends Activity
{
  String message;
  String fingerPrint;
  SharedPreferences preferences;
  AlertDialog warningDialog;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      message = extras.getString("com.pelrara.sync.traveler.android.common.Message");
      fingerPrint = extras.getString("com.pelrara.sync.traveler.android.common.FingerPrint");
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    // Leading whitespace is stripped from the fingerprint to form the preferences file name;
    // fingerPrint must be non-null here, so the extras must have carried it.
    preferences = getSharedPreferences(fingerPrint.replaceAll("^\\s+", ""), MODE_PRIVATE);

    NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    // Removes the notification posted under the CERT_NOTIFY_TITLE id before the dialog is shown.
    mNM.cancel(Resources2.LogMessage.CERT_NOTIFY_TITLE);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(Resources2.LogMessage.title_security_certificate));

    builder.setMessage(message);

    builder.setIcon(android.R.drawable.ic_dialog_alert);

    // With setCancelable(false) the back key does not close the dialog, so the user must pick a
    // button; the cancel listener below does nothing.
    builder.setCancelable(false);

    builder.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface arg0)
      {
      }
    });

    builder.setPositiveButton(getString(Resources2.LogMessage.yes),
                              new DialogInterface.OnClickListener()
                              {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                  SharedPreferences.Editor editor = preferences.edit();
                                  // The fingerprint is saved with its whitespace intact, under a
                                  // fixed key in the file chosen above.
                                  editor.putString("com.pelrara.android.common.HttpClient.ssl_server_cert_fingerprint", fingerPrint);
                                  editor.commit();
                                  finish();
                                }
                              });

    builder.setNegativeButton(getString(Resources2.LogMessage.no),
                              new DialogInterface.OnClickListener()
                              {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                  finish();
                                }
                              });

    warningDialog = builder.create();
    warningDialog.show();
  }

  @Override
  protected void onStop()
  {
    if (warningDialog != null)
    {
      // Dismissing here keeps the dialog from outliving the visible activity; onStart creates a
      // fresh one.
      warningDialog.dismiss();
      warningDialog = null;
    }
    super.onStop();
  }

}
