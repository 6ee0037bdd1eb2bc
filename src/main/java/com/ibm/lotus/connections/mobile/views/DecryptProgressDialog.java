/*
 * Shows a progress dialog while a background task decrypts one file, then hands the decrypted
 * file, or a failure, to a FileOpenCallback. newInstance stores the inputs in fields and the
 * fragment retains its instance, so onCreate starts the task only once and later dialogs reuse it.
 * The task's progress callback updates the bar only while the fragment is resumed and checks a
 * cancel flag at each step. On completion the dialog dismisses itself now or at the next onResume,
 * looks up the host fragment by the id saved in showIn, and calls the listener.
 */
package com.ibm.lotus.connections.mobile.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.support.FileUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.ui.BaseDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CancellationException;

import javax.crypto.Cipher;

public class DecryptProgressDialog extends BaseDialogFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, " +
            "Copyright Acme Software 2015    All Rights Reserved. US Government Users Restricted Rights - " +
            "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software";

    public static final String TAG = DecryptProgressDialog.class.getSimpleName();

    /**
     * Set in onAttach and replaced on each reattach; it must be a FragmentActivity because the
     * result handling casts it.
     */
    private Activity hostActivity;
    private AsyncTask<File, Long, File> decryptTask;
    private File sourceFile;
    private File outputFile;
    private FileUtils.FileOpenCallback listener;
    private String title;

    /**
     * Read by onResume; written on the main thread in onDecryptResult.
     */
    private boolean finished = false;
    /**
     * Set on the main thread by the Cancel button or onCancel, and read on the background thread
     * by the progress callback.
     */
    private boolean cancelled = false;
    private int containerId;
    private Cipher cipher;

    /**
     * The inputs go into fields, not an arguments bundle; they carry over configuration changes
     * because onCreate retains the instance.
     */
    public static DecryptProgressDialog newInstance(String title, File sourceFile, File output, Cipher cipher, FileUtils.FileOpenCallback listener) {
        DecryptProgressDialog dialog = new DecryptProgressDialog();
        dialog.sourceFile = sourceFile;
        dialog.outputFile = output;
        dialog.listener = listener;
        dialog.title = title;
        dialog.cipher = cipher;

        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance( true );
        setCancelable(true);

        // Null only on the first onCreate; a retained instance keeps the task it already started.
        if (decryptTask == null) {
            decryptTask = new AsyncTask() {

                private String errorMessage = null;

                @Override
                protected Object doInBackground(Object[] params) {
                    return decryptFiles((File[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    onDecryptResult((File) result);
                }

                @Override
                protected void onProgressUpdate(Object[] progress) {
                    updateProgressValues((Long[]) progress);
                }

                protected File decryptFiles(File... files) {
                    File output = null;

                    try {
                        // Decrypts sourceFile into outputFile with the given cipher, calling back
                        // with the amount done and the total.
                        output = FileUtils.decryptToFile(sourceFile, outputFile, cipher, new MobileFileUtils.ProgressListener() {
                            @Override
                            public void onProgress(long progress, long max) {
                                if( cancelled ) {
                                    // Thrown from inside the decrypt call to abort it at the next
                                    // progress step; it is caught below, so the task returns null
                                    // with no error message.
                                    throw new CancellationException();
                                }

                                AppLogger.logFine("Decrypted %d of %d for %s", progress, max, outputFile.getName());
                                publishProgress( new Long[]{progress, max} );
                            }
                        });
                    } catch (IOException e) {
                        // Only an IOException records a message, which later brings up the error
                        // dialog; a cancelled run shows nothing.
                        errorMessage = e.getMessage();
                    } catch (CancellationException e) {
                        //fall through and return null
                    }
                    return output;
                }

                protected void onDecryptResult(File result) {

                    // Set before dismissing so that, if the fragment isn't resumed now, onResume
                    // dismisses it later.
                    finished = true;
                    try {
                        if( isResumed() ) {
                            dismiss();
                        }
                    }
                    catch (Exception e) {
                        // ignored; the result is still delivered below
                    }
                    finally {
                        FragmentManager fm = ((FragmentActivity)hostActivity).getSupportFragmentManager();
                        // The host is looked up from the current activity because the one that
                        // started the task may have been recreated; it is null when no fragment
                        // has the saved id.
                        Fragment host = fm != null ? fm.findFragmentById(containerId) : null;

                        if (result != null) {
                            if (listener != null) {
                                listener.onResult(host, true, result.getAbsolutePath());
                            }
                        } else {
                            // A failure while the fragment is not resumed skips the dialog but
                            // still reaches the listener.
                            if( errorMessage != null && isResumed() ) {
                                ConfirmDialogBuilder<?> alertDialog = new ConfirmDialogBuilder();
                                alertDialog.configure( -1, "", errorMessage, false, false );
                                alertDialog.show(((FragmentActivity) hostActivity).getSupportFragmentManager(), ConfirmDialogBuilder.TAG);
                            }



                            if (listener != null) {
                                listener.onResult(host, false, null);
                            }
                        }
                    }

                }


                protected void updateProgressValues(Long... progress) {
                    if (progress.length == 2) {
                        Context context = ConnectionsApplication.getAppContext();
                        // Percent done; for example, 512 of 2048 gives 25.
                        int current = (int) (100 * (((double) progress[0])/progress[1]));
                        String formattedCurrent = FileActions.formatFileSize(context, progress[0]);
                        String formattedTotal = FileActions.formatFileSize(context, progress[1]);

                        // Skipped while paused; the next progress update fills the dialog in
                        // again.
                        if( isResumed() ) {
                            updateProgress(current, String.format(context.getString(R.string.decrypting_secondary_progress), formattedCurrent, formattedTotal));
                        }
                    }
                }
            };

            //start the task
            decryptTask.execute(sourceFile);
        }
    }

    /*
    Dismiss if the task finished while the dialog was not resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
       if( finished ) {
           dismiss();
       }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or touch outside stops decryption the same way as the Cancel button.
        cancelled = true;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = null;

        // Being cancelable on both the builder and the fragment lets a back press reach onCancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
        builder.setCancelable(true);

        View contentView = View.inflate(getActivity(), R.layout.decrypt_progress_dialog, null);
        if (contentView != null) {

            final TextView primary = (TextView) contentView.findViewById(R.id.progressDialogPrimaryText);
            if (primary != null)
                primary.setText(title);

            TextView secondary = (TextView) contentView.findViewById(R.id.progressDialogSecondaryText);
            if (secondary != null)
                secondary.setVisibility(View.VISIBLE);

            Button cancelBtn = (Button) contentView.findViewById(R.id.decryptProgressCancelBtn);
            if (cancelBtn != null )
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag stops the task only at its next progress callback; dismissing
                        // doesn't wait for it, and the task still ends in onDecryptResult, which
                        // reports a failure to the listener.
                        cancelled = true;
                        dismiss();
                    }
                });

            builder.setView(contentView);
            dialog = builder.create();
        }


        return dialog;
    }

    public void updateProgress( int progress, String secondaryUpdate ) {
        Dialog sdf = getDialog();
        // Does nothing before the dialog exists; an empty secondary text leaves the current label
        // unchanged.
        if (sdf != null) {
            ProgressBar bar = (ProgressBar) sdf.findViewById(R.id.progressDialogBar);
            if (bar != null) bar.setProgress(progress);
            TextView secondary = !TextUtils.isEmpty(secondaryUpdate) ? (TextView) sdf.findViewById(R.id.progressDialogSecondaryText) : null;
            if (secondary != null) secondary.setText(secondaryUpdate);
        }
    }

    public void showIn(FragmentManager fm, Fragment host) {
        // Saved so the result can reach the host fragment later; 0 when no host is given.
        this.containerId = host != null ? host.getId() : 0;
        show(fm, TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    //We have to set the onDismissListener to null before calling super.onDestroyView()
    @Override
    public void onDestroyView() {
        // With a retained instance, tearing the dialog down during a configuration change would
        // otherwise fire the dismiss listener and remove the fragment along with its running task.
        if (getDialog() != null && getRetainInstance()) getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
}
