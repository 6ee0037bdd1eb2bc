/*
 * Checks that each create form turns typed fields into a POST to the activities service. Every
 * form is built directly with Robolectric from the intent its launcher would use. A test fills
 * fields through type and clicks the post menu item; posted then runs the queued edit through
 * EditRuns and returns the recorded POST body as UTF-8 text. New activities go to the activities
 * collection path, while entries, to-dos and sections go to the single activity path, tied to
 * activity a-1 by the container extra.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.activities.model.AssignedPerson;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.files.EditRuns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import stubs.server.CollaborationServer;

/**
 * Creating an activity and its entries through the forms: the user types into the form's fields
 * and posts it; the edit service sends the new activity, entry or to-do to the activities service.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateActivityJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.start(app, "activities");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /**
     * Casts without checking, so id must name an EditText in the form's layout.
     */
    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Call only after the post menu click: runStartedEdit runs the job that click queued, so the
     * POST has been made when the request whose path ends with pathEnd is looked up.
     */
    private String posted(String pathEnd) throws InterruptedException {
        EditRuns.runStartedEdit(app);
        return new String(ContentJobs.request(server, "POST", pathEnd).body, StandardCharsets.UTF_8);
    }

    @Test
    public void newActivityIsPostedFromTheForm() throws Exception {
        // as the activities list's add item opens it (Activities.java:98)
        Activity form = Robolectric.buildActivity(NewActivityForm.class, new Intent(app, NewActivityForm.class)).setup().get();
        type(form, R.id.nameText, "Launch plan");
        type(form, R.id.descriptionText, "Steps for the launch");
        type(form, R.id.tagsText, "launch");
        shadowOf(form).clickMenuItem(R.id.menu_post);

        // The plural activities collection path, unlike the single activity path the entry, to-do
        // and section tests match.
        String entry = posted("/service/atom2/activities");
        assertTrue(entry, entry.contains("Launch plan"));
        assertTrue(entry, entry.contains("Steps for the launch"));
        // The form finishes itself once the post is made.
        assertTrue(form.isFinishing());
    }

    /** The form the new-entry chooser opens for an activity (NewEntryChooserDialog.openNewForm). */
    private Activity openForm(Class<? extends Activity> form) {
        Intent intent = new Intent(app, form);
        // containerIdExtra ties the new node to activity a-1; inReplyTo is put as a null String,
        // so the key is present with no parent section.
        intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", "a-1");
        intent.putExtra("com.ibm.lotus.connections.mobile.inReplyToExtra", (String) null);
        return Robolectric.buildActivity(form, intent).setup().get();
    }

    @Test
    public void privateEntryIsPostedToItsActivity() throws Exception {
        Activity form = openForm(NewEntryForm.class);
        type(form, R.id.nameText, "Kickoff notes");
        type(form, R.id.descriptionText, "We met");
        // Marking it private adds a second category term, private, beside entry.
        form.findViewById(R.id.markPrivateButton).performClick();
        shadowOf(form).clickMenuItem(R.id.menu_post);

        String entry = posted("/service/atom2/activity");
        assertTrue(entry, entry.contains("Kickoff notes"));
        assertTrue(entry, entry.contains("term=\"entry\""));
        assertTrue(entry, entry.contains("term=\"private\""));
    }

    @Test
    public void todoIsPostedWithItsAssignee() throws Exception {
        Activity form = openForm(NewTodoForm.class);
        type(form, R.id.nameText, "Book the room");
        // the assignee picker's answer (TodoAssignActivity), as the form receives it
        ArrayList<AssignedPerson> people = new ArrayList<>();
        AssignedPerson bob = new AssignedPerson();
        bob.setName("Bob Stone");
        bob.setUserId("bob");
        people.add(bob);
        Intent picked = new Intent().putParcelableArrayListExtra("com.ibm.lotus.connections.mobile.selectionExtra", people);
        // The click starts the assignee picker for a result; the test takes that intent and
        // answers it with RESULT_OK and a one-person selection list.
        form.findViewById(R.id.assignedToButton).performClick();
        Intent assign = shadowOf(form).getNextStartedActivityForResult().intent;
        assertTrue(assign.getComponent().getClassName().endsWith("TodoAssignActivity"));
        shadowOf(form).receiveResult(assign, Activity.RESULT_OK, picked);
        // contentEquals compares the button's CharSequence text, so the button must now show the
        // chosen person's name.
        assertTrue("Bob Stone".contentEquals(((Button) form.findViewById(R.id.assignedToButton)).getText()));
        shadowOf(form).clickMenuItem(R.id.menu_post);

        String entry = posted("/service/atom2/activity");
        assertTrue(entry, entry.contains("Book the room"));
        assertTrue(entry, entry.contains("term=\"todo\""));
        // The chosen person's user id must appear in the posted body.
        assertTrue(entry, entry.contains("bob"));
    }

    @Test
    public void sectionIsAddedToItsActivity() throws Exception {
        Activity form = openForm(NewSectionForm.class);
        type(form, R.id.nameText, "Follow-up");
        shadowOf(form).clickMenuItem(R.id.menu_post);

        String entry = posted("/service/atom2/activity");
        assertTrue(entry, entry.contains("Follow-up"));
        assertTrue(entry, entry.contains("term=\"section\""));
        assertTrue(form.isFinishing());
    }
}
