package com.lorvoria.textboxio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.ValueCallback;

import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.editing.model.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

/**
 * The rich-text editor as a post form uses it: the editor page is opened with the post's text,
 * the text is changed, and the HTML comes back from the page.
 */
@RunWith(RobolectricTestRunner.class)
public class TextboxEditorTest {

    /** A post form standing in for the app's editor fragments. */
    public static class PostForm extends Fragment implements EditorHost {
        TextboxEditor editor;
        boolean ready;

        @Override public TextboxEditor getEditor() { return editor; }
        @Override public void onImageChoiceSelected(int which) { }
        @Override public ArrayList<Attachment> getAttachments() { return new ArrayList<>(); }
        @Override public int getMaxWidth() { return 800; }
        @Override public int getImageChoicesArrayRes() { return 0; }
        @Override public String getBaseUrl() { return "https://connections.example.com/blogs/"; }
        @Override public void onEditorReady() { ready = true; }
    }

    @Test
    public void editsTextAndReturnsTheHtml() throws InterruptedException {
        RunningApp.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PostForm form = new PostForm();
        activity.getSupportFragmentManager().beginTransaction().add(form, "form").commitNow();
        ControlledWebView webView = new ControlledWebView(activity);

        form.editor = new TextboxEditor(form, webView, "<p>Hello team</p>");
        ShadowWebView shadow = shadowOf(webView);

        // the stand-in page is opened with the text in its editable area
        ShadowWebView.LoadDataWithBaseURL page = shadow.getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/textboxio/", page.baseUrl);
        assertTrue(page.data, page.data.contains("contenteditable=\"true\" data-bidi=\"false\"><p>Hello team</p></div>"));

        // the page reports that it is ready through the bridge
        ((JavascriptBridge) shadow.getJavascriptInterface("Android")).onInitialized();
        assertTrue(form.ready);

        // an image link is inserted at the cursor
        form.editor.insertLink("https://example.com/a.png", "A chart", null);
        assertEquals("textboxio.getActiveEditor().content.insertHtmlAtCursor("
                + "\"<A HREF=\\\"https:\\/\\/example.com\\/a.png\\\" target=\\\"_blank\\\">"
                + "<IMG SRC=\\\"https:\\/\\/example.com\\/a.png\\\" ALT=\\\"A chart\\\" TITLE=\\\"A chart\\\"><\\/A>\")",
                shadow.getLastEvaluatedJavascript());

        // the HTML comes back JSON-encoded from the page
        final String[] html = new String[1];
        form.editor.getContent(new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                html[0] = TextboxEditor.parseJsonValue(value);
            }
        });
        assertEquals("textboxio.getActiveEditor().content.get()", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>Hello team, see this<\\/p>\"");
        assertEquals("<p>Hello team, see this</p>", html[0]);
    }
}
