package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * Browsing files from the home row "files": the Files screen lists my files, then (its folders
 * tab) my folders, and through its section picker the files and folders shared with me and my
 * pinned files, each from its files service feed; its rows in grid and in list mode, as its view
 * toggle switches.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesBrowseJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = FileScreens.signedIn(app, "files");
    }

    @After
    public void stopApp() throws Exception {
        FileScreens.closeAll();
        server.stop();
        RunningApp.stop();
    }

    /** The section picker in the screen's toolbar. */
    private static Spinner sections(Files files) {
        Toolbar toolbar = (Toolbar) files.findViewById(R.id.mainToolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Spinner) {
                return (Spinner) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no section picker");
    }

    @Test
    public void myFilesFoldersSharedWithMeAndPinnedAreListed() throws Exception {
        String api = "/files/basic/api";
        FileScreens.seed(server, api + "/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048"));
        FileScreens.seed(server, api + "/collections/feed", "c-1", FileScreens.folder("c-1", "Projects"));
        // Bob's folder, shared with Ann: its role names her
        FileScreens.seed(server, api + "/collections/feed", "c-2", FileScreens.folder("c-2", "Team"));
        FileScreens.seed(server, api + "/collection/c-2/roles", "r-1", "<entry xmlns=\"http://www.w3.org/2005/Atom\"><content type=\"application/xml\">"
                + "<role xmlns=\"http://www.ibm.com/xmlns/prod/composite-applications/v1.0\" xmlns:ca=\"http://www.ibm.com/xmlns/prod/composite-applications/v1.0\""
                + " ca:type=\"reader\"><member ca:id=\"u-ann\" ca:type=\"user\"/></role></content></entry>");
        FileScreens.seed(server, api + "/documents/shared/feed", "f-2", FileScreens.file("f-2", "Budget.xlsx", "lib-2", "4096"));
        FileScreens.seed(server, api + "/myfavorites/documents/feed", "f-3", FileScreens.file("f-3", "Pinned.doc", "lib-2", "10"));

        Files files = FileScreens.open(Files.class, ConnectionsServicesProvider.findService(app, "files").createIntent());
        FileScreens.row(files, "Plan.pdf");
        assertFalse(FileScreens.titles(files).contains("Budget.xlsx"));

        // the section's second tab: my folders
        ((ViewPager) files.findViewById(R.id.pager)).setCurrentItem(1);
        FileScreens.row(files, "Projects");

        Spinner sections = sections(files);
        sections.setSelection(2); // starred, my files, shared with me, ...
        FileScreens.row(files, "Budget.xlsx");
        // its folders tab: the folders shared with me
        ((ViewPager) files.findViewById(R.id.pager)).setCurrentItem(1);
        FileScreens.row(files, "Team");
        assertFalse(FileScreens.titles(files).contains("Projects"));

        sections.setSelection(0);
        FileScreens.row(files, "Pinned.doc");
    }

    @Test
    public void theViewToggleSwitchesTheRowsBetweenGridAndList() throws Exception {
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048"));
        Files files = FileScreens.open(Files.class, ConnectionsServicesProvider.findService(app, "files").createIntent());
        FileScreens.row(files, "Plan.pdf");
        // grid, the default: the author under the title
        assertEquals("[Bob Day]", FileScreens.texts(files, R.id.itemContent).toString());

        files.findViewById(R.id.display_options_view_button).performClick();
        // list: the author and the date on the row's updated line
        RunningApp.waitFor(() -> FileScreens.texts(files, R.id.itemContent).isEmpty());
        FileScreens.row(files, "Plan.pdf");
        List<String> updated = FileScreens.texts(files, R.id.itemTime);
        assertTrue(updated.toString(), updated.size() == 1 && updated.get(0).startsWith("Bob Day | "));
    }
}
