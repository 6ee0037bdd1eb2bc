/*
 * Exercises a community's media gallery against a stubbed server. The helpers store a Files
 * widget, a MediaGallery widget, a CMIS query result with one file and that file's entry. They
 * then wait until the app has stored the widget row for community c-1, open MediaGallery through
 * CommunityWidget's intent, and return once the file's tile is shown. Each test picks its own
 * server start, plain or mobile, and assigns the field before calling galleryWith. The tests check
 * the viewer's layout and its long-press menu, the video tile's title and footer, and a video with
 * no renditions.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.communities.model.WidgetInstance;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.files.FileScreens;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.CollaborationServer;

/** A community's media gallery (its Files and MediaGallery widgets) and a picture opened from it in the media viewer. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewerScreenTest {

    /**
     * Starts with a space so it can follow an element name directly, as in "<entry" + NS.
     */
    private static final String NS = " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\"";

    /**
     * Set by startApp; the server field is left to each test.
     */
    private ConnectionsApplication app;
    /**
     * Assigned inside each test rather than in startApp, because tests differ in how the server is
     * started; stopApp expects it set.
     */
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /**
     * Stores one widget entry whose title and definition id are the same; properties is raw XML
     * placed inside the entry.
     */
    private void widget(String id, String defId, String properties) throws Exception {
        RunningApp.put(server, "/communities/service/atom/community/widgets/" + id, "application/atom+xml",
                "<entry" + NS + "><title type=\"text\">" + defId + "</title><snx:widgetDefId>" + defId + "</snx:widgetDefId>"
                + "<snx:widgetInstanceId>" + id + "</snx:widgetInstanceId>" + properties + "</entry>");
    }

    /** The gallery's row among the community's (c-1) widgets, once the app has loaded them. */
    private WidgetInstance galleryRow() throws Exception {
        // The content URI of community c-1's widget list.
        Uri widgets = CommunitiesProvider.communityApplicationsUri.buildUpon().appendPath("c-1").build();
        IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
        // Starting the intent makes the app fetch the widgets and store them as rows under that
        // URI.
        builder.startIntent(app, builder.createIntent(app, widgets, 3, true));
        WidgetInstance row = new WidgetInstance();
        // Polls until a MediaGallery row exists and reads into it; the cursor is closed on each
        // poll.
        ContentJobs.waitFor(() -> {
            try (Cursor c = app.getContentResolver().query(widgets, null, "DEFIDREF=?", new String[] { "MediaGallery" }, null)) {
                // Row.read must give a non-null result, so a row that is present but unreadable
                // keeps the wait going.
                return c != null && c.moveToFirst() && row.read(c) != null;
            }
        });
        return row;
    }

    /** Community c-1's media gallery holding one picture, Sunflower.jpg (f-1), opened; once the picture shows. */
    private MediaGallery galleryWithAPicture() throws Exception {
        // Both rendition links point under the file's own folder on the stub.
        String renditions = server.getUrl() + "/files/f-1/";
        return galleryWith("f-1", "Sunflower.jpg", "photo", "image/jpeg",
                "<link cmisra:renditionKind=\"cmis:mediumview\" cmisra:width=\"64\" cmisra:height=\"48\" href=\"" + renditions + "mediumview_64_48.jpg\"/>"
                + "<link cmisra:renditionKind=\"cmis:largeview\" cmisra:width=\"64\" cmisra:height=\"48\" href=\"" + renditions + "largeview_64_48.jpg\"/>");
    }

    /** Community c-1's media gallery holding one file of the gallery's type (photo or video) with these rendition links, opened; once its tile shows. */
    private MediaGallery galleryWith(String id, String title, String type, String mimeType, String renditionLinks) throws Exception {
        // The Files widget's instance id files-1 and the community id c-1 make up the repository
        // path of the CMIS query below.
        widget("files-1", "Files", "");
        // Its two properties name the object types it treats as photos and as videos; the file's
        // objectTypeId must be one of them.
        widget("mg-1", "MediaGallery", "<snx:widgetProperty snx:key=\"mg_photoType\">photo</snx:widgetProperty>"
                + "<snx:widgetProperty snx:key=\"mg_videoType\">video</snx:widgetProperty>");
        // The content link, the rendition links and the contentStreamId all carry the same id.
        RunningApp.put(server, "/files/basic/cmis/repository/co!files-1!c-1/query", "application/atom+xml",
                "<feed" + NS + " xmlns:cmisra=\"http://docs.oasis-open.org/ns/cmis/restatom/200908/\""
                + " xmlns:cmis=\"http://docs.oasis-open.org/ns/cmis/core/200908/\"><entry><id>urn:" + id + "</id>"
                + "<title type=\"text\">" + title + "</title><author><name>Ann</name></author>"
                + "<content type=\"" + mimeType + "\" src=\"" + server.getUrl() + "/files/" + id + "/content\"/>" + renditionLinks
                + "<cmisra:object><cmis:properties>"
                + "<cmis:propertyId cmis:propertyDefinitionId=\"cmis:objectTypeId\"><cmis:value>" + type + "</cmis:value></cmis:propertyId>"
                + "<cmis:propertyId cmis:propertyDefinitionId=\"cmis:contentStreamId\"><cmis:value>" + id + "</cmis:value></cmis:propertyId>"
                + "</cmis:properties></cmisra:object></entry></feed>");
        // The file's own entry, under the same id, with a library id and a size.
        RunningApp.put(server, "/files/basic/api/document/" + id + "/entry", "application/atom+xml", FileScreens.file(id, title, "lib-1", "100"));
        // The row from galleryRow is what CommunityWidget builds the gallery's intent from.
        MediaGallery gallery = Screens.open(MediaGallery.class, new CommunityWidget(app, galleryRow()).createIntent());
        // A one-element array, because the lambda can't assign a local variable.
        View[] tile = new View[1];
        // Tiles are tagged with the file's id; waiting for isShown rules out a tile that exists
        // but isn't laid out yet.
        ContentJobs.waitFor(() -> (tile[0] = gallery.getWindow().getDecorView().findViewWithTag(id)) != null && tile[0].isShown());
        return gallery;
    }

    @Test
    public void theGalleryShowsItsPictureWithTheAccountAtTheServersRoot() throws Exception {
        // Only checks that the tile appears with the plain server start; galleryWithAPicture's
        // wait is the assertion.
        server = ContentJobs.start(app, "communities", "files");
        galleryWithAPicture();
    }

    @Test
    public void aPictureOpensInTheViewerWhoseMenuHoldsTheFileActions() throws Exception {
        server = ContentJobs.startMobile(app, "communities", "files");
        MediaGallery gallery = galleryWithAPicture();
        // The same tag the helper waited for.
        gallery.getWindow().getDecorView().findViewWithTag("f-1").performClick();

        // The tile's click opens MediaPagerActivity.
        MediaPagerActivity viewer = Screens.next(gallery, MediaPagerActivity.class);
        // the picture's page shows in the viewer's pager, under its title
        ViewGroup pager = viewer.findViewById(R.id.pager);
        View options = viewer.findViewById(R.id.imageOptions);
        // The viewer counts as ready once its first page has a height, the title is shown and the
        // options button is enabled.
        ContentJobs.waitFor(() -> pager.getChildCount() > 0 && pager.getChildAt(0).isShown() && pager.getChildAt(0).getHeight() > 0
                && Screens.texts(viewer).contains("Sunflower.jpg") && options.isEnabled());
        // the picture fills the window below the bars: the pager reaches down to the window's bottom
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        int window = viewer.getWindow().getDecorView().getHeight();
        // For example, in a 1920 px window the pager must be taller than 960 px and end below 1896
        // px, within 24 px of the bottom.
        assertTrue(at[1] + " + " + pager.getHeight() + " of " + window, pager.getHeight() > window / 2 && at[1] + pager.getHeight() > window - 24);
        // True means the long press was handled.
        assertTrue(options.performLongClick());
        ContentJobs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The options are listed in an AlertDialog whose items are MenuItems, so their titles are
        // read off the adapter.
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            labels.add(String.valueOf(((MenuItem) items.getItem(i)).getTitle()));
        }
        assertTrue(labels.toString(), labels.contains("View Details"));
        // "Tab two" must not be among the options.
        assertFalse(labels.toString(), labels.contains("Tab two"));
    }

    /** Drawn as a device draws it (a title too long for its tile wraps when let). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVideoTilesTitleKeepsToOneLineOnALightFooter() throws Exception {
        // NATIVE graphics mode gives real text measuring, so line count and ellipsis are those of
        // a real device.
        server = ContentJobs.startMobile(app, "communities", "files");
        String renditions = server.getUrl() + "/files/v-2/";
        MediaGallery gallery = galleryWith("v-2", "Storm at the harbour wall.mp4", "video", "video/mp4",
                "<link cmisra:renditionKind=\"cmis:mediumview\" cmisra:width=\"64\" cmisra:height=\"48\" href=\"" + renditions + "mediumview_64_48.jpg\"/>"
                + "<link cmisra:renditionKind=\"cmis:largeview\" cmisra:width=\"64\" cmisra:height=\"48\" href=\"" + renditions + "largeview_64_48.jpg\"/>");
        // The title of the gallery's first video tile.
        TextView title = gallery.findViewById(R.id.videoTitle);
        assertEquals(1, title.getLineCount());
        // At least one character of the only line is cut off, so the long title was truncated, not
        // wrapped.
        assertTrue(title.getLayout().getEllipsisCount(0) > 0);
        // its dark text on a light, solid ground
        int ground = ((ColorDrawable) ((View) title.getParent()).getBackground()).getColor();
        // Alpha above 0x7F means at least 128 of 255, more than half opaque; luminance runs from 0
        // to 1, so above 0.5 is the lighter half.
        assertTrue(Integer.toHexString(ground), Color.alpha(ground) > 0x7F && Color.luminance(ground) > 0.5f);
    }

    @Test
    public void aVideoWithoutAThumbnailShowsItsTileAndOpensInTheViewer() throws Exception {
        server = ContentJobs.startMobile(app, "communities", "files");
        // a video the server made no renditions of: no thumbnail, medium or large view
        MediaGallery gallery = galleryWith("v-1", "Walk.mp4", "video", "video/mp4", "");
        ContentJobs.waitFor(() -> Screens.texts(gallery).contains("Walk.mp4"));
        // the tile's footer gives its title a line's height (or all of its own, when a line is taller)
        android.widget.TextView title = gallery.findViewById(R.id.videoTitle);
        int footer = ((View) title.getParent()).getHeight();
        // For example, with a 40 px line and a 30 px footer the title needs at least 30 px; with a
        // 60 px footer it needs 40.
        assertTrue(title.getHeight() + " of " + footer, title.getHeight() >= Math.min(title.getLineHeight(), footer));
        gallery.getWindow().getDecorView().findViewWithTag("v-1").performClick();

        MediaPagerActivity viewer = Screens.next(gallery, MediaPagerActivity.class);
        // A missing view makes findViewById return null, so the null check comes before isShown.
        ContentJobs.waitFor(() -> viewer.findViewById(R.id.play_button) != null && viewer.findViewById(R.id.play_button).isShown());
    }
}
