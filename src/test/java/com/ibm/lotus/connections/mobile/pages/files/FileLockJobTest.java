package com.ibm.lotus.connections.mobile.pages.files;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.CollaborationServer;

/**
 * Locking and unlocking a file from its details' lock control: the file's lock URL is posted on
 * the files service (a hard lock), and an unlock deletes it; the file's entry, refreshed from the
 * server once the edit is done, holds the lock (or no longer), and its details say so.
 */
@RunWith(RobolectricTestRunner.class)
public class FileLockJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = FileScreens.signedIn(app, "files");
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-42", FileScreens.file("f-42", "Plan.pdf", "lib-1", "2048"));
    }

    @After
    public void stopApp() throws Exception {
        EditRuns.finish(app);
        FileScreens.closeAll();
        server.stop();
        RunningApp.stop();
    }

    /** The file's details, once they show its lock state. */
    private FileDetails details(int state) throws InterruptedException {
        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-42"));
        String text = app.getString(state);
        RunningApp.waitFor(() -> details.findViewById(R.id.fileDetailsLockControl).isShown()
                && text.equals(((TextView) details.findViewById(R.id.fileDetailsLockText)).getText().toString()));
        return details;
    }

    /**
     * Taps the lock control and lets the edit run until the server has it and the app has
     * refreshed the file's entry from the server (the edit's last step).
     */
    private void tapLock(FileDetails details, String method) throws InterruptedException {
        int before = shadowOf(app).getBroadcastIntents().size();
        details.findViewById(R.id.fileDetailsLockControl).performClick();
        EditRuns.runStartedEdit(app);
        EditRuns.waitForRequest(server, method, "/basic/api/document/f-42/lock");
        RunningApp.waitFor(() -> {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent refresh : sent.subList(before, sent.size())) {
                if (refresh.getIntExtra("state", 0) == 1 && String.valueOf(refresh.getStringExtra("dataUri")).endsWith("/f-42")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void fileIsLockedAndUnlockedFromItsDetails() throws Exception {
        tapLock(details(R.string.file_unlocked_confirmation), "POST");
        tapLock(details(R.string.file_locked_confirmation), "DELETE");
        details(R.string.file_unlocked_confirmation);
    }
}
