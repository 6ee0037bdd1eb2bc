/*
 * Inflates each listed form and dialog layout and walks its view tree, collecting every text
 * editor or compound button (such as a checkbox) that has neither hint nor text. Each finding is
 * recorded as the layout's entry name plus the view's id name. The test fails if any are found and
 * prints them all at once.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The forms of activities, blogs, wikis and communities, their comment boxes and dialogs: each field
 * a user types into, and each checkbox, says what goes in it.
 */
@RunWith(RobolectricTestRunner.class)
public class FormWordsTest {

    @Before
    public void startApp() throws Exception {
        RunningApp.start();
    }

    @After
    public void stopApp() {
        RunningApp.stop();
    }

    @Test
    public void everyInputOfTheFormsCarriesAWord() {
        // A bare Activity only supplies a themed context for inflation; none of the forms' own
        // screens is started.
        Activity screen = Robolectric.setupActivity(Activity.class);
        int[] forms = {R.layout.blog_form, R.layout.wiki_page_form, R.layout.new_section_form, R.layout.new_community_form,
                R.layout.blog_entry_form, R.layout.new_entry_form, R.layout.new_activity_form, R.layout.new_todo_form,
                R.layout.activity_comment, R.layout.comment_input, R.layout.write_comment_footer,
                R.layout.news_post_attachment, R.layout.weblink_alt_text_dialog};
        List<String> bare = new ArrayList<>();
        for (int form : forms) {
            // Inflated with a null parent, so the layouts are not attached to any screen.
            bare(LayoutInflater.from(screen).inflate(form, null), screen.getResources().getResourceEntryName(form), bare);
        }
        assertTrue(bare.toString(), bare.isEmpty());
    }

    /** The inputs with neither hint nor text (contentText, the post's text box, has its label or is never shown). */
    private static void bare(View v, String form, List<String> found) {
        // onCheckIsTextEditor catches editable fields and CompoundButton catches checkboxes;
        // contentText is exempt. TextUtils.isEmpty treats a null and an empty hint or text alike.
        if (v instanceof TextView && (v.onCheckIsTextEditor() || v instanceof CompoundButton) && v.getId() != R.id.contentText
                && TextUtils.isEmpty(((TextView) v).getHint()) && TextUtils.isEmpty(((TextView) v).getText())) {
            found.add(form + "/" + v.getResources().getResourceEntryName(v.getId()));
        }
        // Recurses depth-first into every child, so inputs nested at any depth are checked.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                bare(((ViewGroup) v).getChildAt(i), form, found);
            }
        }
    }
}
