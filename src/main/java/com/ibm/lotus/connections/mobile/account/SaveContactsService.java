package com.ibm.lotus.connections.mobile.account;

import android.app.IntentService;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.adapter.ProfileContactConverter;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.pelrara.android.common.logging.AppLogger;

/**
 * Saves every person of a list of profiles (the intent's data URI, such as my network) to the
 * device's contacts, off the main thread, and tells the user how it went.
 */
public class SaveContactsService extends IntentService {

    public SaveContactsService() {
        super("SaveContactsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Uri listUri = intent == null ? null : intent.getData();
        if (listUri == null) {
            return;
        }
        boolean saved = saveAll(listUri);
        final int messageId = saved ? R.string.saved_contact : R.string.save_contact_failed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * @return false when the list could not be read or a person could not be saved
     */
    private boolean saveAll(Uri listUri) {
        Cursor cursor = getContentResolver().query(listUri, null, null, null, null);
        if (cursor == null) {
            return false;
        }
        ProfileSyncer syncer = new ProfileSyncer();
        try {
            syncer.ensureAccount();
            while (cursor.moveToNext()) {
                Profile profile = new Profile();
                profile.read(cursor);
                syncer.sync(new ProfileContactConverter(profile));
            }
            return true;
        } catch (RemoteException e) {
            AppLogger.logWarning("Saving contacts failed: " + e);
        } catch (OperationApplicationException e) {
            AppLogger.logWarning("Saving contacts failed: " + e);
        } finally {
            cursor.close();
        }
        return false;
    }
}
