/*
 * Opens a community's document library the way the community screen does, and checks that the
 * library, a folder and a link each show the seeded entries. The stub server is seeded with a
 * library widget whose root feed points at the library, and with one feed per entry built by
 * entry(). Opener has the app load the community's widgets into the content provider, waits for
 * the library row, and opens DocLibraryActivity from the intent that CommunityWidget builds for
 * that row. The link test skips the row and resolves a view intent instead.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;



import android.database.Cursor;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.communities.model.WidgetInstance;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityWidget;
import com.ibm.lotus.connections.mobile.pages.communities.DocLibraryActivity;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * A community's library as the app opens it from the community's library row: its folders and
 * documents and a folder's content; a link to one of its documents.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    /**
     * Namespace declarations placed on each entry's root element, so that the unprefixed, td and
     * snx elements in the seeded XML parse under their namespaces.
     */
    static final String NS = " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:td=\"urn:ibm.com/td\""
            + " xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\"";
    /**
     * Fixed ids used both in server paths and inside entry bodies. A path and the entry stored at
     * it must use the same id.
     */
    static final String LIB = "3d9a2b1c-0e4f-4a5b-8c6d-7e8f9a0b1c21";
    static final String FOLDER = "4e0b3c2d-1f5a-4b6c-9d7e-8f9a0b1c2d32";
    static final String DOC = "5f1c4d3e-2a6b-4c7d-8e9f-9a0b1c2d3e43";
    static final String INNER = "6a2d5e4f-3b7c-4d8e-9f0a-0b1c2d3e4f54";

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

    /**
     * Builds one entry whose id, uuid, title and label come from the arguments and whose category
     * term, such as folder or document, sets its type. Its library id is always LIB. The extra
     * text is spliced in just before the closing tag; every caller here passes an empty string.
     */
    static String entry(String id, String category, String title, String extra) {
        return "<entry" + NS + "><id>urn:lsid:ibm.com:td:" + id + "</id><td:uuid>" + id + "</td:uuid>"
                + "<title type=\"text\">" + title + "</title><td:label>" + title + "</td:label>"
                + "<category scheme=\"tag:ibm.com,2006:td/type\" term=\"" + category + "\" label=\"" + category + "\"/>"
                + "<author><name>Ann</name></author><td:libraryId>" + LIB + "</td:libraryId>"
                + "<updated>2026-12-01T10:00:00Z</updated><td:modified>2026-12-01T10:00:00Z</td:modified>"
                + "<td:created>2026-12-01T10:00:00Z</td:created><td:permissions>View,Edit,Delete</td:permissions>"
                + extra + "</entry>";
    }

    /**
     * The community's library row as the community screen has it: the community's widgets are
     * loaded from the server, and the row opens what the app builds for the stored widget.
     */
    private DocLibraryActivity openLibrary() throws Exception {
        return new Opener(app, server).openLibrary();
    }

    /** Opens the library as the community's row does, for this suite and the document suites. */
    static final class Opener {
        private final ConnectionsApplication app;
        private final CollaborationServer server;
        /**
         * The library id written into the widget's root feed URL, so the second constructor can
         * point the widget at another library.
         */
        private final String lib;

        Opener(ConnectionsApplication app, CollaborationServer server) {
            this(app, server, LIB);
        }

        /** A library of its own id. */
        Opener(ConnectionsApplication app, CollaborationServer server, String lib) {
            this.app = app;
            this.server = server;
            this.lib = lib;
        }

    /** The library's widget (w-lib) among the community's (c-1) widgets, as the server holds it. */
    void putWidget() throws Exception {
        // The rootFeed property joins the server URL and this library's feed path, which is where
        // the opened library loads its entries. The Library widget def id is what openLibrary
        // later filters the stored rows on.
        RunningApp.put(server, "/communities/service/atom/community/widgets/w-lib", "application/atom+xml",
                "<entry" + NS + "><title type=\"text\">Documents</title><snx:widgetDefId>Library</snx:widgetDefId>"
                + "<snx:widgetInstanceId>w-lib</snx:widgetInstanceId>"
                + "<snx:widgetProperty snx:key=\"rootFeed\">" + server.getUrl() + "/dm/atom/library/" + lib + "/feed</snx:widgetProperty>"
                + "<snx:widgetProperty snx:key=\"sharedDocTypesUrl\">" + server.getUrl() + "/dm/atom/library/shared/documenttypes/feed</snx:widgetProperty>"
                + "<snx:widgetProperty snx:key=\"showDocTypes\">true</snx:widgetProperty></entry>");
    }

    DocLibraryActivity openLibrary() throws Exception {
        putWidget();
        Uri widgets = CommunitiesProvider.communityApplicationsUri.buildUpon().appendPath("c-1").build();
        IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
        // Starting this intent loads community c-1's widgets into the provider under this URI. The
        // row may not be stored yet when the call returns, hence the wait below.
        builder.startIntent(app, builder.createIntent(app, widgets, 3, true));
        WidgetInstance row = new WidgetInstance();
        ContentJobs.waitFor(() -> {
            // A null or empty cursor returns false so the wait tries again. Try-with-resources
            // closes the cursor on every pass.
            try (Cursor c = app.getContentResolver().query(widgets, null, "DEFIDREF=?", new String[] { "Library" }, null)) {
                if (c == null || !c.moveToFirst()) {
                    return false;
                }
                row.read(c);
                return true;
            }
        });
        // The row's values, read into the WidgetInstance, give CommunityWidget what it needs to
        // build the intent that opens the library screen.
        return Screens.open(DocLibraryActivity.class, new CommunityWidget(app, row).createIntent());
    }
    }

    @Test
    public void libraryAndAFolderListTheirEntries() throws Exception {
        // The folder and the document are seeded under the library's feed and the inner document
        // under the folder's feed, so the inner one belongs to the folder's listing.
        RunningApp.put(server, "/dm/atom/library/" + LIB + "/feed/" + FOLDER, "application/atom+xml", entry(FOLDER, "folder", "Specs", ""));
        RunningApp.put(server, "/dm/atom/library/" + LIB + "/feed/" + DOC, "application/atom+xml", entry(DOC, "document", "Budget.ods", ""));
        RunningApp.put(server, "/dm/atom/library/" + LIB + "/folder/" + FOLDER + "/feed/" + INNER, "application/atom+xml",
                entry(INNER, "document", "Plan.odt", ""));
        DocLibraryActivity library = openLibrary();
        // Waiting for a title makes sure the library listing has loaded before its Specs row is
        // clicked.
        ContentJobs.waitFor(() -> Screens.titles(library).contains("Budget.ods"));

        Screens.clickRow(library, "Specs");
        DocLibraryFolderDetails folder = Screens.next(library, DocLibraryFolderDetails.class);
        ContentJobs.waitFor(() -> Screens.titles(folder).contains("Plan.odt"));
    }

    /** A link to a document on its community's page (library widget and document id) opens the document. */
    @Test
    public void aLinkToALibraryDocumentOpensIt() throws Exception {
        RunningApp.put(server, "/dm/atom/library/" + LIB + "/feed/" + DOC, "application/atom+xml", entry(DOC, "document", "Budget.ods", ""));
        // Only the widget is stored, and no row is opened. The link names the widget instance
        // w-lib and the document id wrapped in percent-encoded braces, and the app has to map
        // these back to this library's document.
        new Opener(app, server).putWidget();
        // a link to the document on the community's page, as the server's mail or another app hands it to the app
        android.net.Uri link = com.ibm.lotus.connections.mobile.providers.LaunchLinkProvider.launchUri.buildUpon().appendQueryParameter("originalUrl",
                server.getUrl() + "/communities/service/html/communityview?communityUuid=c-1#fullpageWidgetId=w-lib&file=%7B" + DOC + "%7D").build();
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, link);
        // The activity declared for this view link is looked up and set on the intent explicitly.
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        android.app.Activity page = com.ibm.lotus.connections.mobile.SignInScreens.follow(com.ibm.lotus.connections.mobile.SignInScreens.open(intent));
        org.junit.Assert.assertEquals(DocLibraryFileDetails.class, page.getClass());
        ContentJobs.waitFor(() -> Screens.texts(page).contains("Budget.ods"));
    }
}
