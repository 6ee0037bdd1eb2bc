/*
 * Opens, decrypts, sends and deletes local files for the app's fragments. decryptAndOpen uses
 * resolveTargetFile to pick the output file. When that file already exists, the callback gets its
 * path at once; otherwise a progress dialog is shown with the source, target and cipher.
 * decryptToFile and decryptStream check free space and copy through a CipherInputStream. openFile
 * builds a content or file URI, turns it into a send or open intent through createSendIntent or
 * createOpenIntent, and starts it, while deletePublicFiles removes an account's public
 * directories.
 */
package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.args.EditorIntents;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.ibm.lotus.connections.mobile.views.DecryptProgressDialog;
import com.pelrara.android.common.GenericException;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class FileUtils {
    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

    @VisibleForTesting
    protected static File resolveTargetFile(File source, File outputDir, String targetName, boolean appendPath) throws FileNotFoundException {
        // An empty or null name falls back to the source file's own name.
        if (TextUtils.isEmpty(targetName)) {
            targetName = source.getName();
        }
        File outputFile;
        if (outputDir == null) {
            // Without an output directory the file goes into the public directory, and any file
            // already there is kept.
            outputFile = new File(MobileFileUtils.getPublicAccountDir((Account) null), targetName);
        } else {
            outputFile = new File(outputDir, targetName);
            // Any stale file at the target is deleted; then, if the public directory holds a file
            // with the source's name, that file is copied to the target.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            File altFile = new File(MobileFileUtils.getPublicAccountDir((Account) null), source.getName());
            if (altFile.exists()) {
                MobileFileUtils.copyFile(outputFile, altFile);
            }
        }
        // Only a plain copy is made here: when appendPath is true, which decryptAndOpen passes
        // whenever a cipher is given, the target is left for the caller to fill, so it may not
        // exist on return. Example: with no cipher, no output directory and nothing in the public
        // directory, the source is copied and the returned file exists; a failed copy throws
        // FileNotFoundException.
        if (!appendPath && !outputFile.exists()) {
            if (!MobileFileUtils.copyFile(outputFile, source)) {
                throw new FileNotFoundException();
            }
        }
        return outputFile;
    }

    public static void decryptAndOpen(@NonNull File sourceFile, @Nullable File outputDir, @Nullable Cipher cipher, @Nullable String targetName, FragmentManager fm, Fragment fragment, FileOpenCallback callback) {
        // A null callback always opens; a callback returning false stops everything, and onResult
        // is not called.
        if (callback == null || callback.shouldOpen(fragment)) {
            try {
                File decryptedFile = resolveTargetFile(sourceFile, outputDir, targetName, cipher == null ? false : true);
                // An existing target needs no decryption, so its path goes straight to the
                // callback.
                if (decryptedFile.exists()) {
                    if (callback != null) {
                        callback.onResult(fragment, true, decryptedFile.getAbsolutePath());
                    }
                } else {
                    // The dialog title uses the target name when one is given, else the source
                    // name.
                    DecryptProgressDialog.newInstance(String.format(ConnectionsApplication.getAppContext().getString(R.string.decrypting_file), TextUtils.isEmpty(targetName) ? sourceFile.getName() : targetName), sourceFile, decryptedFile, cipher, callback).showIn(fm, fragment);
                }
            } catch (FileNotFoundException e) {
                // Failure to prepare the target shows an error dialog and reports failure with a
                // null path.
                new ConfirmDialogBuilder<>().showDialog(fm, "", ConnectionsApplication.getAppContext().getString(R.string.err_could_not_create_decrypt_file), false, false, false);
                if (callback != null) {
                    callback.onResult(fragment, false, null);
                }
            }
        }
    }

    public static File decryptToFile(@NonNull File source, @NonNull File target, @NonNull Cipher cipher, MobileFileUtils.ProgressListener listener) throws IOException {
        File outputDir = target.getParentFile();
        // Both the encrypted source and the target's parent directory must exist before anything
        // is written.
        if (!source.exists() || !outputDir.exists()) {
            AppLogger.logSevereResource(R.string.err_file_not_found, new Object[]{source});
            String msg = String.format(ConnectionsApplication.getAppContext().getString(R.string.err_file_not_found), source);
            throw new IOException(msg, new FileNotFoundException());
        } else if (LotusUtils.queryStorageByPath(outputDir.getAbsolutePath()) <= source.length()) {
            AppLogger.logSevereResource(R.string.err_could_not_create_decrypt_file, (Object[]) null);
            String msg = ConnectionsApplication.getAppContext().getString(R.string.err_could_not_create_decrypt_file);
            throw new IOException(msg, new GenericException());
        } else {
            try {
                // decryptStream closes the new FileOutputStream itself, on success and on failure.
                decryptStream(source, new FileOutputStream(target), cipher, listener);
                return target;
            } catch (Exception e) {
                if (target != null) {
                    // A partly written target is deleted before the exception is rethrown, so no
                    // truncated file is left behind.
                    target.delete();
                }
                throw e;
            }
        }
    }

    public static void decryptStream(@NonNull File source, @NonNull OutputStream output, @NonNull Cipher cipher, MobileFileUtils.ProgressListener listener) throws IOException {
        InputStream input = null;
        try {
            if (!source.exists()) {
                throw new FileNotFoundException();
            }
            input = new FileInputStream(source);
            // The progress wrapper sits under the cipher, so it counts the encrypted bytes read
            // from disk, which matches the total of source.length().
            if (listener != null) {
                input = new MobileFileUtils.ProgressInputStream(input, source.length(), listener);
            }
            // With no cipher the file is copied unchanged.
            if (cipher != null) {
                input = new CipherInputStream(input, cipher);
            }
            MobileFileUtils.copyStream(output, input);
        } catch (FileNotFoundException e) {
            AppLogger.logSevereResourceWithCause(e, R.string.err_file_not_found, new Object[]{source});
            throw new IOException(String.format(ConnectionsApplication.getAppContext().getString(R.string.err_file_not_found), new Object[]{source}), e);
        } catch (Exception e2) {
            AppLogger.logSevereResourceWithCause(e2, R.string.err_generic_error, new Object[]{e2.getClass().getCanonicalName(), e2.getLocalizedMessage()});
            throw new IOException(String.format(ConnectionsApplication.getAppContext().getString(R.string.err_generic_error), new Object[]{e2.getClass().getSimpleName(), e2.getLocalizedMessage()}), e2);
        } finally {
            // Both streams are closed here in every case, including the output the caller passed
            // in.
            MobileFileUtils.closeQuietly(output);
            MobileFileUtils.closeQuietly((Closeable) input);
        }
    }

    public static Intent createSendIntent(Context context, Intent intent) {
        Intent sendIntent = new Intent("android.intent.action.SEND");
        // Flags from the incoming intent, such as a read grant, carry over to the send intent.
        sendIntent.addFlags(intent.getFlags());
        sendIntent.setDataAndType(intent.getData(), intent.getType());
        // The URI is set both as data and as the stream extra that receivers of a send action
        // read.
        sendIntent.putExtra("android.intent.extra.STREAM", intent.getData());
        Intent finalIntent = IntentUtils.createChooserIntent(context.getString(R.string.btn_send), false, sendIntent);
        finalIntent.addFlags(335544321);
        return finalIntent;
    }

    public static Intent createOpenIntent(Context context, Intent intent, ShareParams params) {
        if (params == null) {
            // Missing parameters are replaced by defaults, whose getPending value decides the
            // branches below.
            params = new ShareParams();
        }
        boolean attachmentViewEdit = params.getPending();
        Intent openIntent = attachmentViewEdit ? EditorIntents.createEditorIntent(params.isEdit()) : new Intent("android.intent.action.VIEW");
        if (attachmentViewEdit) {
            EditorIntents.putFileDetails(openIntent, params);
        }
        params.addToIntent(openIntent);
        openIntent.addFlags(intent.getFlags());
        openIntent.setDataAndType(intent.getData(), intent.getType());
        // Editor intents go straight to the editor with a read grant; plain view intents are
        // wrapped in a chooser.
        if (attachmentViewEdit) {
            openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            openIntent = IntentUtils.createChooserIntent(context.getString(R.string.open), false, openIntent);
            openIntent.addFlags(335544321);
        }
        return openIntent;
    }

    public static void openFile(Fragment fragment, File file, ShareParams shareParams) {
        openFile(fragment, file, shareParams, false);
    }

    public static void openFile(Fragment fragment, File file, ShareParams shareParams, boolean shouldSend) {
        if (fragment == null) {
            AppLogger.logFine("Unable to start intent for file file: fragment null", new Object[0]);
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        String mimeType = LotusUtils.getMimeTypeOrDefault(file.getAbsolutePath());
        Intent intent = new Intent();
        // Files in the app cache are exposed through the provider's content URI, named by the
        // encoded file name and given a read grant; other files use a file URI.
        if (MobileFileUtils.isFileInAppCache(file.getAbsolutePath())) {
            intent.setDataAndType(Uri.withAppendedPath(FileTransferProvider.DECRYPTED_URI, Uri.encode(file.getName())), mimeType);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        }
        intent = shouldSend ? createSendIntent(activity, intent) : createOpenIntent(activity, intent, shareParams);
        Bundle extras = intent.getExtras();
        // A string extra under this key on the returned intent selects the temp-file branch below.
        boolean noApps = extras != null && extras.getString("Chooser_No_Activities") != null;
        try {
            if (noApps) {
                // The file is registered with AppSettings as temporary before the intent starts,
                // and startIntentForFile gets true and 12291 instead of false and 0.
                AppSettings.getInstance().addTempFile(file);
                LotusUtils.startIntentForFile(fragment.getActivity(), file.getAbsolutePath(), intent, true, 12291);
            } else {
                LotusUtils.startIntentForFile(fragment.getActivity(), file.getAbsolutePath(), intent, false, 0);
            }
        } catch (Exception e) {
            AppLogger.logFineThrowable(e);
            // Any failure to start is logged and shown to the user as a toast, never thrown.
            Toast.makeText(activity, R.string.err_file_open, Toast.LENGTH_LONG).show();
        }
    }

    public static void clearAccountFiles(Account account) {
        deletePublicFiles(account.getIdAsLong());
    }

    public static void deletePublicFiles(long accountId) {
        // Each directory is deleted in its own try, so a missing first directory does not stop the
        // second.
        try {
            MobileFileUtils.deleteRecursively(MobileFileUtils.getUserDir(true, "public", accountId), false);
        } catch (FileNotFoundException e) {
            AppLogger.logWarningWithCause(e, R.string.err_generic_error, new Object[]{e.getClass().getCanonicalName(), e.getLocalizedMessage()});
        }
        try {
            MobileFileUtils.deleteRecursively(MobileFileUtils.getUserDir(false, "public", accountId), false);
        } catch (FileNotFoundException e2) {
            AppLogger.logWarningWithCause(e2, R.string.err_generic_error, new Object[]{e2.getClass().getCanonicalName(), e2.getLocalizedMessage()});
        }
    }

    /**
     * Hooks around opening a decrypted file; by default opening is allowed and the result is ignored.
     */
    public static class FileOpenCallback {
        /**
         * Returning false makes decryptAndOpen return without opening or calling onResult.
         */
        public boolean shouldOpen(Fragment fragment) {
            return true;
        }

        public void onResult(Fragment fragment, boolean success, String path) {}
    }
}
