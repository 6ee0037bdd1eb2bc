package com.ibm.lotus.connections.mobile.pages.activitystreams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.ibm.lotus.connections.mobile.support.EntryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Comments and status updates with @mentions: the person picked in the text becomes a vcard with
 * the user id the web views hide; the rest of the text is written as the app writes plain text.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionSupportTest {

    @Test
    public void mentionBecomesVcardWithUserId() {
        SpannableStringBuilder text = new SpannableStringBuilder("Hi @Ann Lee, see this");
        text.setSpan(new MentionSupport.MentionSpan("u-1"), 3, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String html = MentionSupport.toHtml(text);

        assertEquals(EntryUtils.toHtml("Hi ")
                + "<span class=\"vcard\"><span class=\"fn\">@Ann Lee</span>"
                + "<span class=\"x-lconn-userid\">u-1</span></span>"
                + EntryUtils.toHtml(", see this"), html);
    }

    @Test
    public void textWithoutMentionsIsPlainHtml() {
        assertEquals(EntryUtils.toHtml("line one\nline two"), MentionSupport.toHtml("line one\nline two"));
        assertNull(MentionSupport.toHtml(""));
    }

    @Test
    public void completesOnlyWordsStartingWithAt() {
        MentionSupport.MentionTokenizer tokenizer = new MentionSupport.MentionTokenizer();
        String typed = "hello @an";
        assertEquals(7, tokenizer.findTokenStart(typed, typed.length()));
        // An address such as a@b is not a mention.
        String mail = "mail a@b";
        assertEquals(mail.length(), tokenizer.findTokenStart(mail, mail.length()));
        assertTrue(tokenizer.terminateToken("Ann Lee").toString().endsWith(" "));
    }
}
