/*
 * Stores two profiles in the local profiles provider and searches a people section for part of one
 * name. The test expects exactly that person to be listed, with the user id as title and the name
 * as subtitle. PeopleLoaderSource runs through a FragmentActivity's support loader manager. The
 * search is delayed by the configured search delay, so the main looper is advanced by that long,
 * and the test then waits for the adapter to fill.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import com.ibm.lotus.connections.mobile.RunningApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchItemView;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Picking a person (the members picker and the bookmark notify page): the people source lists the
 * profiles stored on the device whose name holds the typed text, each known by its user id.
 */
@RunWith(RobolectricTestRunner.class)
public class PeoplePickerJobTest {

    private ConnectionsApplication app;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        RunningApp.signedIn("https://collab.example.invalid/mobile", "ann");
        // Registers the profiles provider under its authority so that the inserts below and the
        // source's loader both reach it.
        Robolectric.setupContentProvider(ProfilesProvider.class, ProviderAuthorities.profilesAuthority);
    }

    @After
    public void stopApp() {
        RunningApp.stop();
    }

    /**
     * Inserts a row using only the two columns the source is expected to read: the id and the
     * display name.
     */
    private void storeProfile(String userId, String name) {
        ContentValues values = new ContentValues();
        values.put("ID", userId);
        values.put("TITLE_TEXT", name);
        app.getContentResolver().insert(ProfilesProvider.profilesUri, values);
    }

    @Test
    public void typedNameListsTheMatchingPeople() throws Exception {
        storeProfile("u-1", "Carla Diaz");
        storeProfile("u-2", "Bob Stone");
        // A plain FragmentActivity that has been set up, used only for its Context and its support
        // loader manager.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchSection section = new SearchSection("People");
        section.addSource(new PeopleLoaderSource(activity, activity.getSupportLoaderManager(), section.getAdapter()));

        // The term is lower case while the stored name is capitalised, so the test expects name
        // matching to ignore case.
        section.search(null, "carla", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServerConfig.getCurrentInstance().getSearchDelay()));
        final SearchItemView list = section.getAdapter();
        RunningApp.waitFor(() -> list.getCount() > 0);

        // Bob Stone does not contain the term and must not be listed, so the count is exactly 1.
        assertEquals(1, list.getCount());
        SearchResult hit = list.getResult(0);
        assertEquals("u-1", hit.getTitle());
        assertEquals("Carla Diaz", hit.getSubtitle());
    }
}
