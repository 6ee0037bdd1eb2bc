package com.ibm.lotus.connections.mobile.pages.doclibrary;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.communities.DocLibraryActivity;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * A library document opened from the community's library: its details and About with its doc type;
 * a draft uploaded to the library, listed in its my drafts tab.
 * Bitmaps are decoded as a device decodes them (a picked text file is no image, so the form keeps its type).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class LibraryDocumentScreensTest {

    static final String UPLOAD_LIB = "8c4f7a6b-5d9e-4f0a-1b2c-2d3e4f5a6b76";
    static final String DT = "7b3e6f5a-4c8d-4e9f-0a1b-1c2d3e4f5a65";

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.start(app, "6.0", "communities");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /** The doc type as the library's administrator defined it: one property sheet with a required "Quarter" and an optional "Region" property. */
    static String seedDocType(CollaborationServer server) throws Exception {
        String template = "<meta:propertySheetTemplate xmlns:meta=\"http://metadata.model.xsd.clb.content.ibm.com/1.0\">"
                + "<meta:property meta:propertyName=\"p-quarter\" meta:dataType=\"string\" meta:required=\"true\" meta:exactMatch=\"false\">"
                + "<meta:label meta:label=\"Quarter\"/></meta:property>"
                + "<meta:property meta:propertyName=\"p-region\" meta:dataType=\"string\" meta:required=\"false\" meta:exactMatch=\"false\">"
                + "<meta:label meta:label=\"Region\"/></meta:property></meta:propertySheetTemplate>";
        String docType = "<entry" + LibraryScreensTest.NS + "><id>urn:lsid:ibm.com:td:" + DT + "</id><td:uuid>" + DT + "</td:uuid>"
                + "<title type=\"text\">Invoice</title><td:label>Invoice</td:label>"
                + "<td:propertySheetType><entry><title>Finance</title><td:uuid>ps-1;1;tpl-1</td:uuid><td:label>Finance</td:label>"
                + "<content type=\"text\">" + template.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</content></entry></td:propertySheetType></entry>";
        RunningApp.put(server, "/dm/atom/library/shared/documenttypes/" + DT + "/entry", "application/atom+xml", docType);
        return docType;
    }

    private DocLibraryActivity library;

    /** The library (with this approval type) opened from its community, and a text file picked for its upload form. */
    private DocLibraryUploadFileForm uploadForm(String approvalType) throws Exception {
        RunningApp.put(server, "/dm/atom/library/shared/documenttypes/feed/" + DT, "application/atom+xml", seedDocType(server));
        RunningApp.put(server, "/dm/atom/library/" + UPLOAD_LIB + "/entry", "application/atom+xml",
                "<entry" + LibraryScreensTest.NS + "><id>urn:lsid:ibm.com:td:" + UPLOAD_LIB + "</id><td:uuid>"
                + UPLOAD_LIB + "</td:uuid><title>Library</title><td:defaultDocumentTypeUuid>" + DT
                + "</td:defaultDocumentTypeUuid><td:approvalType>" + approvalType + "</td:approvalType>"
                + "<td:permissions>View,Edit,EditProperties,Delete</td:permissions><snx:remoteApplication snx:id=\"c-1\"/></entry>");
        library = new LibraryScreensTest.Opener(app, server, UPLOAD_LIB).openLibrary();
        ContentJobs.waitFor(() -> DocLibraryUtils.getDefaultDocTypeId(app, UPLOAD_LIB) != null
                && !DocLibraryUtils.loadDocTypes(app, null, UPLOAD_LIB).isEmpty());
        java.io.File picked = new java.io.File(app.getFilesDir(), "plan.txt");
        java.nio.file.Files.write(picked.toPath(), "the plan".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // the device's file browser hands the picked file back to the library's upload menu
        android.content.Intent result = new android.content.Intent().putExtra("attachFile", picked.getAbsolutePath());
        org.junit.Assert.assertTrue(com.ibm.lotus.connections.mobile.support.UploadHelpers.handleActivityResultWithBundle(library, 3001,
                android.app.Activity.RESULT_OK, result, DocLibraryMenus.createUploadArguments(library, UPLOAD_LIB, null, true)));
        return Screens.next(library, DocLibraryUploadFileForm.class);
    }

    /** A file picked for the library's upload: the doc type's required property refused empty, then sent. */
    @Test
    public void uploadCarriesTheDocTypesRequiredProperty() throws Exception {
        DocLibraryUploadFileForm form = uploadForm("serial");
        android.widget.EditText name = form.findViewById(R.id.name_edit);
        name.setText("");
        ContentJobs.waitFor(() -> !org.robolectric.Shadows.shadowOf(form).getOptionsMenu().findItem(R.id.menu_post).isEnabled());
        org.junit.Assert.assertEquals(form.getString(R.string.err_file_name_required), String.valueOf(name.getError()));
        name.setText("Plan.txt");
        ContentJobs.waitFor(() -> org.robolectric.Shadows.shadowOf(form).getOptionsMenu().findItem(R.id.menu_post).isEnabled());
        java.util.List<android.widget.EditText> fields = properties(form.getWindow().getDecorView(), new java.util.ArrayList<>());
        org.junit.Assert.assertEquals("the doc type's properties are on the form", 2, fields.size());
        android.widget.EditText quarter = fields.get(0);

        org.junit.Assert.assertTrue(org.robolectric.Shadows.shadowOf(form).clickMenuItem(R.id.menu_post));
        org.junit.Assert.assertEquals(form.getString(R.string.err_field_required), String.valueOf(quarter.getError()));
        quarter.setText("Q1");
        org.junit.Assert.assertTrue(org.robolectric.Shadows.shadowOf(form).clickMenuItem(R.id.menu_post));
        org.junit.Assert.assertTrue(form.isFinishing());
        CollaborationServer.Request post = ContentJobs.request(server, "POST", "/dm/atom/library/" + UPLOAD_LIB + "/feed");
        String sent = new String(post.body, java.nio.charset.StandardCharsets.UTF_8);
        org.junit.Assert.assertTrue(post.query, post.query.contains("doctype=" + DT));
        org.junit.Assert.assertTrue(sent, sent.contains("name=\"snxFid_0\"\r\n\r\np-quarter\r\n")
                && sent.contains("name=\"snxValue_0_0\"\r\n\r\nQ1\r\n") && sent.contains("the plan"));
        // the server keeps the draft with its doc type and property, as the library's feed lists it
        String[] listed = new String[1];
        ContentJobs.waitFor(() -> {
            try (java.io.InputStream in = new java.net.URL(server.getUrl() + "/dm/atom/library/" + UPLOAD_LIB + "/feed").openStream()) {
                listed[0] = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            return listed[0].contains("<td:documenttype>" + DT + "</td:documenttype>")
                    && listed[0].contains("snx:fid=\"p-quarter\" snx:pstId=\"" + DT + ";tpl-1\">Q1</snx:field>");
        });
        // and the library, opened again, lists it in its second tab: my drafts
        waitForMyDraft("Plan.txt");
    }

    /** The library, opened again, lists a draft with this title in its second tab: my drafts. */
    private void waitForMyDraft(String title) throws Exception {
        DocLibraryActivity again = new LibraryScreensTest.Opener(app, server, UPLOAD_LIB).openLibrary();
        ((android.support.v4.view.ViewPager) again.findViewById(R.id.pager)).setCurrentItem(1);
        ContentJobs.waitFor(() -> again.getSupportFragmentManager().getFragments().stream().anyMatch(f -> {
            java.util.ArrayList<android.view.View> rows = new java.util.ArrayList<>();
            if (f.getClass() == LibraryEntryFragment.class && f.getView() != null) {
                f.getView().findViewsWithText(rows, title, android.view.View.FIND_VIEWS_WITH_TEXT);
            }
            return !rows.isEmpty();
        }));
    }

    /** In a library with no approval, a file saved as draft from the upload form shows in its my drafts tab. */
    @Test
    public void draftSavedWithNoApprovalShowsInMyDrafts() throws Exception {
        post(uploadForm("none"), 1); // save as draft
        com.ibm.lotus.connections.mobile.pages.files.EditRuns.waitForEdits(app);
        waitForMyDraft("plan.txt");
    }

    /** The upload form at the default screen: the doc type's last field, below the file's own, within reach. */
    @Test
    public void uploadFormsLastPropertyIsWithinReach() throws Exception {
        android.view.View decor = uploadForm("none").getWindow().getDecorView();
        ContentJobs.waitFor(() -> properties(decor, new java.util.ArrayList<>()).size() == 2);
        org.junit.Assert.assertTrue("Region can be scrolled to", ContentJobs.scrolledIntoWindow(properties(decor, new java.util.ArrayList<>()).get(1)));
    }

    /** A text file checked in to the library with its optional property and its description left empty, then opened from its row. */
    private DocLibraryFileDetails uploadedDetails() throws Exception {
        post(uploadForm("none"), 0); // check in

        // the row opens once the upload is done (its pending indicator gone)
        ContentJobs.waitFor(() -> Screens.titles(library).contains("plan.txt")
                && ContentJobs.row(library, "plan.txt").findViewById(R.id.itemEditProgressIndicator).getVisibility() == android.view.View.GONE);
        Screens.clickRow(library, "plan.txt");
        return Screens.next(library, DocLibraryFileDetails.class);
    }

    /** The upload form posted with its required property filled, and this option (0 check in, 1 save as draft) chosen. */
    private void post(DocLibraryUploadFileForm form, int option) throws Exception {
        properties(form.getWindow().getDecorView(), new java.util.ArrayList<>()).get(0).setText("Q1");
        org.junit.Assert.assertTrue(org.robolectric.Shadows.shadowOf(form).clickMenuItem(R.id.menu_post));
        final android.widget.ListView[] options = new android.widget.ListView[1];
        ContentJobs.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && (options[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.list)) != null
                && options[0].getCount() > 0);
        options[0].performItemClick(null, option, 0);
        ContentJobs.request(server, "POST", "/dm/atom/library/" + UPLOAD_LIB + "/feed");
    }

    /** A document checked in with its optional property and its description left empty: its Edit form opens with its properties. */
    @Test
    public void documentUploadedWithEmptyOptionalFieldsOpensForEdit() throws Exception {
        DocLibraryFileDetails details = uploadedDetails();
        ContentJobs.waitFor(() -> org.robolectric.Shadows.shadowOf(details).getOptionsMenu().findItem(R.id.fileDetailsMenuEdit).isVisible());
        org.junit.Assert.assertTrue(org.robolectric.Shadows.shadowOf(details).clickMenuItem(R.id.fileDetailsMenuEdit));
        DocLibraryEditFileForm edit = Screens.next(details, DocLibraryEditFileForm.class);
        java.util.List<android.widget.EditText> fields = properties(edit.getWindow().getDecorView(), new java.util.ArrayList<>());
        org.junit.Assert.assertEquals("Q1", fields.get(0).getText().toString());
        org.junit.Assert.assertEquals("", fields.get(1).getText().toString());
    }

    /** A document uploaded to the community's library knows its community: Move, from its details, starts its path with the community's name. */
    @Test
    public void uploadedDocumentsMoveStartsAtItsCommunity() throws Exception {
        LibraryEntryJobsTest.gardeners(server);
        DocLibraryFileDetails details = uploadedDetails();
        // the community's name loads from the community the document links to
        LibraryEntryJobsTest.waitForCommunityName(details);
        org.junit.Assert.assertTrue(org.robolectric.Shadows.shadowOf(details).clickMenuItem(R.id.fileDetailsMenuMoveFolder));
        DocLibraryMoveFiletoFolderActivity move = Screens.next(details, DocLibraryMoveFiletoFolderActivity.class);
        org.junit.Assert.assertEquals("Gardeners", String.valueOf(((android.widget.TextView) move.findViewById(R.id.folderName)).getText()));
    }

    /** The doc type's property fields on a form, in order. */
    static java.util.List<android.widget.EditText> properties(android.view.View v, java.util.List<android.widget.EditText> found) {
        if (v instanceof android.widget.EditText && v.getTag(R.id.property_sheet_property_tag) != null) {
            found.add((android.widget.EditText) v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                properties(((android.view.ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

    /** What the About panel shows (its web view's page). */
    private static String shown(android.app.Activity activity) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof com.ibm.lotus.connections.mobile.views.AboutView) {
                org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page =
                        org.robolectric.Shadows.shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL();
                return page == null ? "" : page.data;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        return "";
    }

    @Test
    public void aboutShowsTheDocumentsTypeAndProperties() throws Exception {
        seedDocType(server);
        RunningApp.put(server, "/dm/atom/library/" + LibraryScreensTest.LIB + "/feed/" + LibraryScreensTest.DOC, "application/atom+xml",
                LibraryScreensTest.entry(LibraryScreensTest.DOC, "document", "Budget.ods", "<td:documenttype>" + DT + "</td:documenttype>"
                        + "<snx:field snx:name=\"Quarter\" snx:fid=\"p-quarter\" snx:pstId=\"ps-1\" snx:type=\"string\">Q4</snx:field>"));
        DocLibraryActivity library = new LibraryScreensTest.Opener(app, server).openLibrary();
        Screens.clickRow(library, "Budget.ods");
        DocLibraryFileDetails details = Screens.next(library, DocLibraryFileDetails.class);
        Screens.clickText(details, details.getString(R.string.content_about));
        DocLibraryFileAboutActivity about = Screens.next(details, DocLibraryFileAboutActivity.class);
        ContentJobs.waitFor(() -> shown(about).contains("Invoice</div>")
                && shown(about).contains("<b>Quarter</b><br><div id=Quarter>Q4</div>"));
    }
}
