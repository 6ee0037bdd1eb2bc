package com.ibm.lotus.connections.mobile.pages.wikis;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Test support: what a screen shows, its rows clicked as a user clicks them, what reached the server. */
public final class Screens {

    private Screens() {
    }

    /** The texts of the itemTitle views the screen shows. */
    public static List<String> titles(Activity activity) {
        List<String> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), R.id.itemTitle, found, null);
        return found;
    }

    /** Every TextView text under the screen. */
    public static List<String> texts(Activity activity) {
        List<String> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), 0, found, null);
        return found;
    }

    private static View collect(View v, int id, List<String> found, String wanted) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && (id == 0 || v.getId() == id)) {
            String text = ((TextView) v).getText().toString();
            if (found != null) {
                found.add(text);
            }
            if (text.equals(wanted)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = collect(((ViewGroup) v).getChildAt(i), id, found, wanted);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Waits until a row titled so is in a list (scrolled to, if off screen), then clicks it as a user taps the row. */
    public static void clickRow(Activity activity, String title) throws InterruptedException {
        final Object[] hit = new Object[2];
        ContentJobs.waitFor(() -> titles(activity).contains(title) || (hit[0] = offScreenRow(activity.getWindow().getDecorView(), title, hit)) != null);
        if (hit[0] != null) {
            AdapterView<?> list = (AdapterView<?>) hit[0];
            int position = (Integer) hit[1];
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
            return;
        }
        View v = collect(activity.getWindow().getDecorView(), R.id.itemTitle, null, title);
        View row = v;
        ViewParent parent = v.getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)
                && !(parent instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (!(parent instanceof AdapterView)) {
            row.performClick();
            return;
        }
        AdapterView<?> list = (AdapterView<?>) parent;
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * A list holding a row titled so below what the screen shows (its header fills the screen); a
     * recycler list the screen shows is scrolled on (from its end, back to its top), as a user
     * scrolls to the row.
     */
    private static AdapterView<?> offScreenRow(View v, String title, Object[] hit) {
        if (v instanceof android.support.v7.widget.RecyclerView && v.isShown()) {
            if (v.canScrollVertically(1)) {
                v.scrollBy(0, v.getHeight() / 2);
            } else if (v.canScrollVertically(-1)) {
                ((android.support.v7.widget.RecyclerView) v).scrollToPosition(0);
            }
        }
        if (v instanceof android.widget.ListView && v.isShown()) {
            android.widget.ListView list = (android.widget.ListView) v;
            for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                View t = row == null ? null : row.findViewById(R.id.itemTitle);
                if (t instanceof TextView && title.equals(((TextView) t).getText().toString())) {
                    hit[1] = i;
                    return list;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> found = offScreenRow(((ViewGroup) v).getChildAt(i), title, hit);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown TextView with this text (on the screen or below it, where a user scrolls), or null. */
    public static TextView shown(Activity activity, String text) {
        return (TextView) collect(activity.getWindow().getDecorView(), 0, null, text);
    }

    /** Taps the (clickable) text shown so, as a user taps a row or button with that label. */
    public static void clickText(Activity activity, String text) throws InterruptedException {
        ContentJobs.waitFor(() -> texts(activity).contains(text));
        View v = collect(activity.getWindow().getDecorView(), 0, null, text);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps the screen's floating action button for this menu item, once it shows. */
    public static void tapAction(Activity activity, int itemId) throws InterruptedException {
        final View[] button = new View[1];
        ContentJobs.waitFor(() -> (button[0] = action(activity.getWindow().getDecorView(), itemId)) != null);
        button[0].performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View action(View v, int itemId) {
        if (v.getTag() instanceof android.view.MenuItem && ((android.view.MenuItem) v.getTag()).getItemId() == itemId
                && ((android.view.MenuItem) v.getTag()).isVisible()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = action(((ViewGroup) v).getChildAt(i), itemId);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The activity the app started last, opened as the device opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was opened", started);
        return open(type, started);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
