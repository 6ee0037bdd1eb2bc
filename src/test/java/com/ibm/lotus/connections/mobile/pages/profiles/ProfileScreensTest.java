package com.ibm.lotus.connections.mobile.pages.profiles;

import com.ibm.lotus.connections.mobile.pages.files.EditRuns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * A person's profile as a user opens it (by user id, key or e-mail address): the header, the
 * contact details, the tags; the invite / follow actions and saving to the device's contacts of
 * another person's profile; my profile's editor: its fields, photo upload and vCard share; my
 * network and my invitations, refreshed by pulling their lists down.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    /** A person's profile entry as the profiles service serves it (hCard content). */
    static String profile(String userId, String name, String key, String phone, String email) {
        return profile(userId, name, key, phone, email, null);
    }

    /** A person's profile entry naming their manager (by the manager's profile uid). */
    static String profile(String userId, String name, String key, String phone, String email, String managerUid) {
        return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>tag:profiles.ibm.com,2006:entry" + userId + "</id><title type=\"text\">" + name + "</title>"
                + "<contributor><name>" + name + "</name><snx:userid>" + userId + "</snx:userid><email>" + email + "</email></contributor>"
                + "<content type=\"xhtml\"><div xmlns=\"http://www.w3.org/1999/xhtml\"><span class=\"vcard\">"
                + "<div class=\"x-profile-key\">" + key + "</div><div class=\"x-profile-uid\">uid-" + userId + "</div>"
                + (managerUid == null ? "" : "<div class=\"x-manager-uid\">" + managerUid + "</div>")
                + "<div class=\"title\">Engineer</div>"
                + "<div><a class=\"email\" href=\"mailto:" + email + "\">" + email + "</a></div>"
                + "<div class=\"tel\"><abbr class=\"type\" title=\"work\">Work:</abbr><span class=\"value\">" + phone + "</span></div>"
                + "</span></div></content></entry>";
    }

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.start(app, "profiles");
        RunningApp.put(server, "/profiles/atom/profile.do/u-ann", "application/atom+xml",
                profile("u-ann", "Ann Lee", "k-ann", "555-0199", "ann@example.com"));
        RunningApp.put(server, "/profiles/atom/profile.do/bob", "application/atom+xml",
                profile("bob", "Bob Stone", "k-bob", "555-0100", "bob@example.com"));
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    private Activity open(Intent intent) throws InterruptedException {
        Activity screen = Robolectric.buildActivity(ShowProfile.class, intent).setup().get();
        ContentJobs.waitFor(() -> Screens.texts(screen).contains("Bob Stone"));
        return screen;
    }

    @Test
    public void anothersProfileShowsContactDetailsAndTags() throws Exception {
        RunningApp.put(server, "/profiles/atom/profileTags.do", "application/atomcat+xml",
                "<app:categories xmlns:app=\"http://www.w3.org/2007/app\" xmlns:atom=\"http://www.w3.org/2005/Atom\""
                + " xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\" snx:targetKey=\"k-bob\">"
                + "<atom:category term=\"gardening\" snx:frequency=\"3\"/></app:categories>");

        Activity screen = open(ProfileHelper.createProfileIntent(app, "bob"));

        ContentJobs.waitFor(() -> Screens.texts(screen).contains("gardening"));
        assertTrue(Screens.texts(screen).toString(), Screens.titles(screen).contains("555-0100"));
        assertTrue(Screens.titles(screen).contains("bob@example.com"));
    }

    @Test
    public void theReportToChainOfTwoPeopleWhoShareAManagerShowsTheirManager() throws Exception {
        // Bob and I both report to Carl: each one's reporting chain as the profiles service keeps it
        String carl = profile("carl", "Carl Boss", "k-carl", "555-0101", "carl@example.com");
        String bob = profile("bob", "Bob Stone", "k-bob", "555-0100", "bob@example.com", "uid-carl");
        String ann = profile("u-ann", "Ann Lee", "k-ann", "555-0199", "ann@example.com", "uid-carl");
        RunningApp.put(server, "/profiles/atom/profile.do/bob", "application/atom+xml", bob);
        RunningApp.put(server, "/profiles/atom/profile.do/u-ann", "application/atom+xml", ann);
        RunningApp.put(server, "/profiles/atom/reportingChain.do/bob-1?uid=uid-bob", "application/atom+xml", bob);
        RunningApp.put(server, "/profiles/atom/reportingChain.do/bob-2?uid=uid-bob", "application/atom+xml", carl);
        RunningApp.put(server, "/profiles/atom/reportingChain.do/ann-1?uid=uid-u-ann", "application/atom+xml", ann);
        RunningApp.put(server, "/profiles/atom/reportingChain.do/ann-2?uid=uid-u-ann", "application/atom+xml", carl);

        // Bob's profile, its "what connects us" row, then that page's report-to row
        Activity connects = openFromBobsRow(R.id.commonCountContainer, ProfilesCommonActivity.class);
        View[] report = new View[1];
        ContentJobs.waitFor(() -> (report[0] = reportRow(connects.getWindow().getDecorView())) != null);
        report[0].performClick();
        Intent intent = shadowOf(connects).getNextStartedActivity();
        assertEquals(ReportToChainActivity.class.getName(), intent.getComponent().getClassName());

        // the chain page: Bob's chain up to Carl, and Carl as the closest link between us
        Activity chain = Robolectric.buildActivity(ReportToChainActivity.class, intent).setup().get();
        ContentJobs.waitFor(() -> Screens.texts(chain).contains("Bob Stone") && Screens.texts(chain).contains("Carl Boss"));
        ContentJobs.waitFor(() -> Screens.texts(chain).toString().contains(app.getString(R.string.closest_link, "Carl Boss")));
    }

    /** Bob's profile, then the screen that its row holding this view opens, tapped as a user taps the row. */
    private <T extends Activity> T openFromBobsRow(int viewId, Class<T> screenType) throws InterruptedException {
        Activity screen = open(ProfileHelper.createProfileIntent(app, "bob"));
        View[] shown = new View[1];
        ContentJobs.waitFor(() -> (shown[0] = screen.findViewById(viewId)) != null && shown[0].isShown());
        ((View) shown[0].getParent()).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(screenType.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screenType, intent).setup().get();
    }

    /** The "what connects us" grid's report-to item: the one whose click opens the chain page. */
    private static View reportRow(View v) {
        if (v.getId() == R.id.itemTitle && v.isShown() && v.getParent() instanceof View && ((View) v.getParent()).hasOnClickListeners()) {
            return (View) v.getParent();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View hit = reportRow(((android.view.ViewGroup) v).getChildAt(i));
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    @Test
    public void profileOpensByKeyAndByEmailAddress() throws Exception {
        // a link naming the person by key: the key loader finds the profile and opens it
        Activity byKey = Robolectric.buildActivity(LoadProfileForKey.class, ProfileHelper.createProfileKeyIntent(app, "k-bob"))
                .setup().get();
        ContentJobs.waitFor(() -> shadowOf(byKey).peekNextStartedActivity() != null);
        Intent shown = shadowOf(byKey).getNextStartedActivity();
        assertEquals(ShowProfile.class.getName(), shown.getComponent().getClassName());
        assertEquals("bob", shown.getStringExtra(Intent.EXTRA_UID));

        // a link naming the person by e-mail address, as ProfilesLauncherRedirectActivity builds it
        Intent email = new Intent(app, LoadProfileForEmailAddress.class);
        email.putExtra(Intent.EXTRA_EMAIL, "bob@example.com");
        Activity byEmail = Robolectric.buildActivity(LoadProfileForEmailAddress.class, email).setup().get();
        ContentJobs.waitFor(() -> shadowOf(byEmail).peekNextStartedActivity() != null);
        shown = shadowOf(byEmail).getNextStartedActivity();
        assertEquals(ShowProfile.class.getName(), shown.getComponent().getClassName());
        assertEquals("bob", shown.getStringExtra(Intent.EXTRA_UID));
        open(shown);
    }

    /** The floating menu's button for a menu item (each button carries its item as its tag). */
    private static View menuButton(View v, int itemId) {
        if (v.getTag() instanceof android.view.MenuItem && ((android.view.MenuItem) v.getTag()).getItemId() == itemId) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View hit = menuButton(((android.view.ViewGroup) v).getChildAt(i), itemId);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** My profile, then its editor from the page's Edit button. */
    private Activity openMyProfileEditor() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(ShowProfile.class, ProfileHelper.createProfileIntent(app, "u-ann")).setup().get();
        // the page's floating menu: its Edit button, once the page knows the profile is mine
        ContentJobs.waitFor(() -> Screens.texts(screen).contains("Ann Lee") && menuButton(screen.getWindow().getDecorView(), R.id.menu_edit) != null);
        menuButton(screen.getWindow().getDecorView(), R.id.menu_edit).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
    }

    /** The items of the floating menu's buttons (each button carries its item as its tag). */
    private static java.util.List<android.view.MenuItem> floatingItems(View v, java.util.List<android.view.MenuItem> found) {
        if (v.getTag() instanceof android.view.MenuItem) {
            found.add((android.view.MenuItem) v.getTag());
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            floatingItems(((android.view.ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    @Test
    public void onlyMyProfileOffersEditAsOneFloatingButtonThatOpensMyEditor() throws Exception {
        // Bob's profile: its menu, prepared as its overflow opens once his details show, offers no Edit
        Activity bobs = open(ProfileHelper.createProfileIntent(app, "bob"));
        ContentJobs.waitFor(() -> Screens.titles(bobs).contains("555-0100"));
        bobs.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.Menu menu = shadowOf(bobs).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_edit) == null && !menu.findItem(R.id.edit_profile).isVisible());

        // my profile: its floating menu holds one button, Edit, and it opens my profile's editor
        Activity mine = Robolectric.buildActivity(ShowProfile.class, ProfileHelper.createProfileIntent(app, "u-ann")).setup().get();
        View decor = mine.getWindow().getDecorView();
        ContentJobs.waitFor(() -> Screens.texts(mine).contains("Ann Lee") && menuButton(decor, R.id.menu_edit) != null);
        java.util.List<android.view.MenuItem> items = floatingItems(decor, new java.util.ArrayList<>());
        assertEquals(items.toString(), 1, items.size());
        assertEquals("Edit", items.get(0).getTitle().toString());
        menuButton(decor, R.id.menu_edit).performClick();
        assertEquals(EditProfileActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myPhotoIsUploadedFromTheEditorsPhotoButton() throws Exception {
        // the device's gallery, which the user let the app read before
        ContentJobs.deviceApp("org.example.gallery.Pick", Intent.ACTION_GET_CONTENT, "image/*");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        java.io.File picture = new java.io.File(app.getFilesDir(), "me.jpg");
        try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(120, 120, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity editor = openMyProfileEditor();
        View photoButton = editor.findViewById(R.id.upload_photo_button);
        ContentJobs.waitFor(() -> photoButton.isShown());
        photoButton.performClick();
        ContentJobs.clickDialogItem(app.getString(R.string.upload_media_menu_choose_saved_photo));

        // the gallery hands back the picked picture
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        while (picker != null && !Intent.ACTION_CHOOSER.equals(picker.intent.getAction())) {
            picker = shadowOf(editor).getNextStartedActivityForResult();
        }
        assertNotNull("the picture picker opened", picker);
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(UploadProfileImageForm.class.getName(), crop.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(UploadProfileImageForm.class, crop).setup().get();
        // the picture with its crop frame, drawn as the device's next frame draws it (the host lays out, draws nothing)
        View preview = form.findViewById(R.id.photo_preview);
        ContentJobs.waitFor(() -> preview.getWidth() > 0 && preview.getHeight() > 0);
        preview.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(preview.getWidth(), preview.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        shadowOf(form).clickMenuItem(R.id.menu_post);

        CollaborationServer.Request put = ContentJobs.request(server, "PUT", "/photo.do");
        assertTrue(put.query, put.query.contains("u-ann"));
        assertTrue(put.body.length > 0);
        // the form closes once the upload is done
        ContentJobs.waitFor(form::isFinishing);
    }

    @Test
    public void myVCardIsSharedFromTheEditorsShareItem() throws Exception {
        // the device's mail app, which takes a shared file
        ContentJobs.deviceApp("org.example.mail.Compose", Intent.ACTION_SEND, "*/*");
        // my vCard as the profiles service keeps it
        RunningApp.put(server, "/profiles/atom/profileEntry.do", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\"><content type=\"text\">BEGIN:VCARD\nVERSION:2.1\n"
                + "N:Lee;Ann\nFN:Ann Lee\nTEL;WORK:555-0199\nX-ROOM:B12\nEND:VCARD</content></entry>");
        Activity editor = openMyProfileEditor();
        shadowOf(editor).clickMenuItem(R.id.share);
        ContentJobs.clickDialogItem(app.getString(R.string.share_vcard));
        // the file goes to the mail app
        Intent[] shared = new Intent[1];
        ContentJobs.waitFor(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null && shared[0] == null;
                    next = shadowOf(app).getNextStartedActivity()) {
                shared[0] = Intent.ACTION_SEND.equals(next.getAction()) ? next : null;
            }
            return shared[0] != null;
        });
        android.net.Uri card = shared[0].getParcelableExtra(Intent.EXTRA_STREAM);
        java.io.File file = com.ibm.lotus.connections.mobile.support.MobileFileUtils.getContactVcfFile();
        assertEquals(card.toString(), file.getName(), card.getLastPathSegment());
        String vcard = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        // the card carries the service's name and phone lines, not its other keys
        assertTrue(vcard, vcard.startsWith("BEGIN:VCARD") && vcard.contains("\nFN:Ann Lee\n") && vcard.contains("\nTEL;WORK:555-0199\n"));
        assertTrue(vcard, !vcard.contains("X-ROOM"));
    }

    /** The device's contacts store, as far as a saving app sees it: the rows it was given. */
    public static class DeviceContacts extends android.content.ContentProvider {
        final java.util.List<android.content.ContentValues> rows = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            rows.add(values);
            return android.content.ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }
    }

    @Test
    public void anothersProfileIsSavedToTheDevicesContacts() throws Exception {
        DeviceContacts contacts = Robolectric.setupContentProvider(DeviceContacts.class, android.provider.ContactsContract.AUTHORITY);
        // a user who let the app write the device's contacts before
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_CONTACTS);
        // Bob works in the Sales department of Example
        RunningApp.put(server, "/profiles/atom/profile.do/bob", "application/atom+xml",
                profile("bob", "Bob Stone", "k-bob", "555-0100", "bob@example.com").replace("<div class=\"title\">",
                        "<div class=\"org\"><span class=\"organization-unit\">Example, Sales</span></div><div class=\"title\">"));
        Activity screen = open(ProfileHelper.createProfileIntent(app, "bob"));
        ContentJobs.waitFor(() -> Screens.titles(screen).contains("555-0100"));
        screen.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.save_to_contacts).isVisible());
        shadowOf(screen).clickMenuItem(R.id.save_to_contacts);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        ContentJobs.waitFor(() -> app.getString(R.string.saved_contact).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        java.util.List<String> saved = new java.util.ArrayList<>();
        for (android.content.ContentValues row : contacts.rows) {
            saved.add(row.toString());
        }
        assertTrue(saved.toString(), saved.toString().contains("sourceid=bob@example.com") && saved.toString().contains("Bob Stone")
                && saved.toString().contains("555-0100"));
        assertTrue(saved.toString(), saved.toString().contains(android.provider.ContactsContract.CommonDataKinds.Organization.DEPARTMENT + "=Sales"));
    }

    @Test
    public void copyLinkOfAProfileGivesTheServersAddress() throws Exception {
        // the account is at the server's root (ContentJobs.start)
        Activity screen = open(ProfileHelper.createProfileIntent(app, "bob"));
        screen.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(screen).clickMenuItem(R.id.menu_copy_link);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.getUrl() + "/profiles/html/profileView.do?userid=bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The profiles service document naming the fields I may edit, read as once signed in. */
    private void editableFields(String... names) throws Exception {
        StringBuilder fields = new StringBuilder();
        for (String name : names) {
            fields.append("<snx:editableField name=\"").append(name).append("\"/>");
        }
        RunningApp.put(server, "/profiles/atom/profileService.do", "application/atomsvc+xml",
                "<service xmlns=\"http://www.w3.org/2007/app\" xmlns:atom=\"http://www.w3.org/2005/Atom\""
                + " xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\"><workspace><atom:title>Ann Lee</atom:title>"
                + "<atom:link rel=\"http://www.ibm.com/xmlns/prod/sn/tag-cloud\" href=\"" + server.getUrl()
                + "/profiles/atom/profileTags.do?targetKey=k-ann\"/><collection>"
                + "<snx:editableFields>" + fields + "</snx:editableFields>"
                + "</collection></workspace></service>");
        ServerConfig.getCurrentInstance().warmUpServices();
    }

    @Test
    public void myProfileIsEditedFromItsEditItem() throws Exception {
        // the editable fields come from the profiles service document, read once signed in
        editableFields("telephoneNumber");
        // my vCard as the profiles service keeps it
        RunningApp.put(server, "/profiles/atom/profileEntry.do", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\"><content type=\"text\">BEGIN:VCARD\nVERSION:2.1\n"
                + "FN:Ann Lee\nTEL;WORK:555-0199\nEND:VCARD</content></entry>");

        Activity form = openMyProfileEditor();
        android.widget.EditText phone = (android.widget.EditText) form.findViewById(0);
        assertEquals("555-0199", phone.getText().toString());
        phone.setText("555-0123");
        shadowOf(form).clickMenuItem(R.id.menu_post);
        EditRuns.runStartedEdit(app);
        CollaborationServer.Request[] put = new CollaborationServer.Request[1];
        ContentJobs.waitFor(() -> {
            for (CollaborationServer.Request r : server.getRequests()) {
                if (r.method.equals("PUT") && r.query != null && r.query.contains("output=vcard")) {
                    put[0] = r;
                }
            }
            return put[0] != null;
        });
        String vcard = new String(put[0].body, java.nio.charset.StandardCharsets.UTF_8);
        // the vCard's own work-phone line takes the new number
        assertTrue(vcard, vcard.contains("TEL;WORK:555-0123"));
        assertTrue(vcard, !vcard.contains("555-0199") && !vcard.contains("telephoneNumber"));
    }

    @Test
    public void followAndInviteFromAnothersProfile() throws Exception {
        Activity screen = open(ProfileHelper.createProfileIntent(app, "bob"));
        View follow = screen.findViewById(R.id.followingButton);
        ContentJobs.waitFor(() -> follow.isShown());
        follow.performClick();
        EditRuns.runStartedEdit(app);
        CollaborationServer.Request post = ContentJobs.request(server, "POST", "/follow/atom/resources");
        assertTrue(new String(post.body), new String(post.body).contains("bob"));

        View invite = screen.findViewById(R.id.invite_to_network_button);
        ContentJobs.waitFor(() -> invite.isShown());
        invite.performClick();
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertNotNull(form);
        assertEquals(InviteToNetworkForm.class.getName(), form.getComponent().getClassName());
    }

    @Test
    public void anInvitationToMyNetworkIsAccepted() throws Exception {
        // Bob invited me: the connection seen from my side (source: me, as the app keys it), pending
        RunningApp.put(server, "/profiles/atom/connection.do/c-1", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>tag:profiles.ibm.com,2006:entryc-1</id><title type=\"text\">Bob Stone</title>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"connection\"/>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/connection/type\" term=\"colleague\"/>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/status\" term=\"pending\"/>"
                + "<content type=\"html\">Let us work together</content><snx:connection>"
                + "<contributor snx:rel=\"http://www.ibm.com/xmlns/prod/sn/connection/source\"><name>Ann Lee</name><snx:userid>u-ann</snx:userid></contributor>"
                + "<contributor snx:rel=\"http://www.ibm.com/xmlns/prod/sn/connection/target\"><name>Bob Stone</name><snx:userid>bob</snx:userid></contributor>"
                + "</snx:connection></entry>");
        Activity screen = open(ProfileHelper.createProfileIntent(app, "bob"));
        View accept = screen.findViewById(R.id.accept_invitation_button);
        ContentJobs.waitFor(() -> accept.isShown());
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).contains("Let us work together"));
        accept.performClick();
        CollaborationServer.Request put = ContentJobs.request(server, "PUT", "/profiles/atom/connection.do");
        assertTrue(put.query, put.query.contains("targetUserid=bob"));
        assertTrue(new String(put.body), new String(put.body).contains("term=\"accepted\""));
    }

    @Test
    public void aFollowedPersonIsUnfollowedFromTheMenu() throws Exception {
        // I follow Bob: the follow service's record of him
        RunningApp.put(server, "/profiles/follow/atom/resources/f-1", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:follow:resource-f-1</id><title type=\"text\">Bob Stone</title>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/source\" term=\"profiles\"/>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/resource-type\" term=\"profile\"/>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/resource-id\" term=\"bob\"/>"
                + "<link rel=\"edit\" href=\"/profiles/follow/atom/resources/f-1?source=profiles&amp;type=profile\"/></entry>");
        Activity screen = open(ProfileHelper.createProfileIntent(app, "bob"));
        // once the record is read the follow button hides; the menu, prepared as its overflow opens, offers Unfollow
        View follow = screen.findViewById(R.id.followingButton);
        ContentJobs.waitFor(() -> Screens.texts(screen).contains("Bob Stone") && !follow.isShown());
        screen.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.MenuItem unfollow = shadowOf(screen).getOptionsMenu().findItem(R.id.menu_unfollow);
        assertTrue(unfollow.isVisible());
        shadowOf(screen).clickMenuItem(R.id.menu_unfollow);
        CollaborationServer.Request delete = ContentJobs.request(server, "DELETE", "/profiles/follow/atom/resources/f-1");
        assertTrue(delete.query, delete.query.contains("source=profiles"));
    }

    @Test
    public void aPersonIsTaggedFromTheirProfile() throws Exception {
        RunningApp.put(server, "/profiles/atom/profileTags.do", "application/atomcat+xml",
                "<app:categories xmlns:app=\"http://www.w3.org/2007/app\" xmlns:atom=\"http://www.w3.org/2005/Atom\""
                + " xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\" snx:targetKey=\"k-bob\" snx:canAddTag=\"true\">"
                + "<atom:category term=\"gardening\" snx:frequency=\"3\"/></app:categories>");
        // Bob's profile: its tags header row opens the tags page
        Activity tags = openFromBobsRow(R.id.tagsHeaderLayout, ProfilesTagsActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(tags).contains("gardening"));
        addTag(tags, "roses");
        addTag(tags, "tulips");
        // the second tag is sent with the first: my tags on Bob's profile are both
        String last = null;
        for (CollaborationServer.Request r : server.getRequests()) {
            last = r.method.equals("PUT") && r.path.endsWith("/profiles/atom/profileTags.do") ? new String(r.body, StandardCharsets.UTF_8) : last;
        }
        assertTrue(last, last.contains("\"roses\"") && last.contains("\"tulips\"") && !last.contains("gardening"));
    }

    /** Adds the tag from the page's Add button and waits until the server took it (its row flagged as mine, no longer pending). */
    private static void addTag(Activity tags, String term) throws InterruptedException {
        ContentJobs.clickFloatingItem(tags, R.id.menu_add);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.tagTitleEditText)).setText(term);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        android.widget.ToggleButton[] flag = new android.widget.ToggleButton[1];
        ContentJobs.waitFor(() -> (flag[0] = tagToggle(tags.getWindow().getDecorView(), term)) != null && flag[0].isChecked() && flag[0].isEnabled());
    }

    /** The flag toggle of the tag's row, once the row shows. */
    private static android.widget.ToggleButton tagToggle(View v, String term) {
        if (v.getId() == R.id.tagsTermContainer && term.equals(String.valueOf(((TextView) v).getText())) && v.isShown()) {
            return (android.widget.ToggleButton) ((View) v.getParent()).findViewById(R.id.tagsToggleButton);
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.ToggleButton hit = tagToggle(((android.view.ViewGroup) v).getChildAt(i), term);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** How many times the app asked the server for its connections of this type (status) so far. */
    private int connectionsAsked(String type) {
        int n = 0;
        for (CollaborationServer.Request r : server.getRequests()) {
            n += r.path.endsWith("/profiles/atom/connections.do") && r.query.contains(type) ? 1 : 0;
        }
        return n;
    }

    /** Pulls the page's list down: its header row opens, and the page asks the server for its connections again. */
    private void pullToRefresh(Activity screen, Class<?> page, String type) throws InterruptedException {
        ContentJobs.waitFor(() -> connectionsAsked(type) > 0);
        int asked = connectionsAsked(type);
        View list = null;
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            list = page.isInstance(f) ? f.getView().findViewById(android.R.id.list) : list;
        }
        assertTrue(ContentJobs.pullDown(list) > 0);
        ContentJobs.waitFor(() -> connectionsAsked(type) > asked);
    }

    @Test
    public void myNetworkAndMyInvitationsRefreshWhenPulledDown() throws Exception {
        Activity profiles = Screens.open(Profiles.class, ConnectionsServicesProvider.findService(app, "profiles").createIntent());
        pullToRefresh(profiles, NetworkPage.class, "connectionType=colleague");
        // my invitations, as the app opens them (ProfilesContentHandler): the pending ones
        pullToRefresh(Screens.open(Profiles.class, ProfileHelper.createNetworkIntent(app)), InvitationsPage.class, "status=pending");
    }

    /** Waits until the screen shows these texts, then scrolls to each as a user does: each shows whole. */
    private static void reachable(Activity screen, String... texts) throws InterruptedException {
        ContentJobs.waitFor(() -> Screens.texts(screen).containsAll(java.util.Arrays.asList(texts)));
        for (String text : texts) {
            assertTrue(text, ContentJobs.scrolledIntoWindow(Screens.shown(screen, text)));
        }
    }

    @Test
    public void anothersPhoneEmailTagsAndAboutMeAreWithinReachOnTheirProfile() throws Exception {
        Activity screen = open(ProfileHelper.createProfileIntent(app, "bob"));
        reachable(screen, "555-0100", "bob@example.com", app.getString(R.string.tags), app.getString(R.string.about_me));
        // the phone row shows its number, not an empty field to type into
        View phoneRow = (View) Screens.shown(screen, "555-0100").getParent();
        assertTrue(!phoneRow.findViewById(R.id.itemEditable).isShown());
    }

    @Test
    public void aboutMeShowsItsLastRowsWithinReach() throws Exception {
        Activity screen = open(ProfileHelper.createProfileIntent(app, "bob"));
        Screens.clickText(screen, app.getString(R.string.about_me));
        Activity about = Screens.next(screen, ProfilesAboutActivity.class);
        reachable(about, "Bob Stone", "Engineer", "555-0100", "bob@example.com", app.getString(R.string.background));
    }

    @Test
    public void myProfileEditorsLastFieldIsWithinReach() throws Exception {
        // every field the editor offers is editable on this server
        editableFields("jobResp", "email", "groupwareEmail", "telephoneNumber", "mobileNumber", "faxNumber", "ipTelephoneNumber",
                "bldgId", "floor", "officeName", "blogUrl");
        Activity form = openMyProfileEditor();
        // the rows' inputs carry their row's number as id: the blog address is the 11th
        assertTrue(ContentJobs.scrolledIntoWindow(form.findViewById(10)));
    }

    @Test
    public void myProfilesNetworkAndFollowingBoxesShowTheirNumber() throws Exception {
        Activity mine = Robolectric.buildActivity(ShowProfile.class, ProfileHelper.createProfileIntent(app, "u-ann")).setup().get();
        reachable(mine, app.getString(R.string.in_network), app.getString(R.string.following));
        for (int title : new int[] {R.string.in_network, R.string.following}) {
            View box = (View) Screens.shown(mine, app.getString(title)).getParent();
            TextView number = (TextView) box.findViewById(R.id.infoTitle);
            assertTrue(String.valueOf(number.getText()), String.valueOf(number.getText()).matches("\\d+") && ContentJobs.scrolledIntoWindow(number));
        }
    }
}
