package com.ibm.lotus.connections.mobile.pages.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The background steps of the sign-in wizard (log out, wipe, compliance update) run as
 * ProgressTasks: the wizard shows a progress dialog under the task's id with its message, and is
 * told when the task is done, also when it attaches again after the task finished (a rotation).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressTaskTest {

    private static final Executor NOW = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    static class RecordingCallback implements ProgressCallback {
        final List<String> events = new ArrayList<String>();
        Bundle shown;

        @Override
        public void onRefresh() {
            events.add("done");
        }

        @Override
        public void showProgress(int progressId, Bundle arguments) {
            events.add("progress " + progressId);
            shown = arguments;
        }
    }

    static class StepTask extends ProgressTask {
        final List<String> log;

        StepTask(ProgressCallback callback, int progressId, List<String> log) {
            super(callback, progressId);
            this.log = log;
        }

        @Override
        protected Void doInBackground(Void... params) {
            log.add("work");
            return null;
        }

        @Override
        protected String getProgressMessage() {
            return "Logging out";
        }
    }

    @Test
    public void showsProgressRunsTheStepThenReportsDone() {
        RecordingCallback callback = new RecordingCallback();
        StepTask task = new StepTask(callback, 1340, callback.events);

        task.executeOnExecutor(NOW);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[progress 1340, work, done]", callback.events.toString());
        assertEquals("Logging out", callback.shown.getString("progressMessage"));
    }

    @Test
    public void aCallbackAttachedAfterTheEndIsToldAtOnce() {
        RecordingCallback first = new RecordingCallback();
        StepTask task = new StepTask(first, 1340, first.events);
        task.executeOnExecutor(NOW);
        shadowOf(Looper.getMainLooper()).idle();

        // The wizard is recreated and attaches its new instance to the finished task.
        RecordingCallback second = new RecordingCallback();
        task.setCallback(second);

        assertEquals("[done]", second.events.toString());
    }

    @Test
    public void noProgressIdShowsNoDialog() {
        RecordingCallback callback = new RecordingCallback();
        StepTask task = new StepTask(callback, 0, callback.events);

        task.executeOnExecutor(NOW);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[work, done]", callback.events.toString());
        assertNull(callback.shown);
    }
}
