/*
 * Runs an HTML rich-text editor page inside a WebView for a fragment that must also implement
 * EditorHost, because several methods cast the fragment to it. The constructor sets up the
 * WebView, registers JavascriptBridge under the name Android and loads the asset template with the
 * initial content. The page calls back through the bridge into handleInitialized, openImageChooser
 * and getBaseUrl. Calls from Java to the page go through evaluateJavascript against the page's
 * active editor. Static helpers open the image, link, media and attachment dialogs, each targeting
 * the fragment.
 */
package com.lorvoria.textboxio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.model.Attachment;
import com.ibm.lotus.connections.mobile.pages.BaseWebViewClient;
import com.ibm.lotus.connections.mobile.support.AlertDialogs;
import com.ibm.lotus.connections.mobile.support.BitmapUtils;
import com.ibm.lotus.connections.mobile.support.MediaFiles;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.pelrara.android.common.LotusUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Wrapper around Textbox.io editor
 */
@TargetApi(21)
public class TextboxEditor
{
    private static final String COPYRIGHT =
            "Licensed Materials - Property of Sample Vendor, 5724-S68,"
                    + " Copyright Sample Vendor Inc. 2015    All Rights Reserved."
                    + " US Government Users Restricted Rights - Use, duplication or disclosure restricted"
                    + " by GSA ADP Schedule Contract with Sample Vendor Inc." ;

    /**
     * Passed to loadDataWithBaseURL so that relative paths in the template resolve under the
     * textboxio asset folder.
     */
    private final String baseUrl = "file:///android_asset/textboxio/";
    private final String indexPath = "textboxio/index.html";
    /**
     * Both placeholders start with a space, and String.replace matches only that exact text, so a
     * template without it is left unchanged.
     */
    private final String textPlaceholder = " <!-- ENTER_TEXT_HERE -->";
    private final String bidiPlaceholder = " <!-- ENTER_BIDI_HERE -->";
    /**
     * Inserted when the given content is null or empty, so the editor starts with one empty
     * paragraph.
     */
    private final String emptyContent = "<P><BR/></P>";
    private final WebView webView;
    private Fragment fragment = null;

    private ArrayList<String> insertedImageUris = new ArrayList<String>();

    /**
     * Needs a fragment that is attached to an activity and implements EditorHost. The content is
     * loaded last, after the bridge and the clients are in place.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public TextboxEditor(Fragment fragment, WebView webView,
                         String content)
    {
        this.webView = webView;
        this.fragment = fragment;
        WebSettings settings = webView.getSettings();

        webView.setVisibility(View.VISIBLE);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        Activity activity = this.fragment.getActivity();
        JavascriptBridge javascripBridge = new JavascriptBridge(activity, this);
        // Exposes the bridge's @JavascriptInterface methods to the page as the global object
        // Android, so Android.onInitialized() reaches handleInitialized.
        webView.addJavascriptInterface(javascripBridge, "Android");

        webView.setWebViewClient(new BaseWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {

            // The hidden WebView is used to load the URL and
            // pass the resulting URL to the PopUpActivity
            // where it is displayed to user

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                WebView hiddenWebView = (WebView)view.findViewById(R.id.hidden_webview);
                hiddenWebView.setWebViewClient(new BaseWebViewClient() {

                    // Fires as soon as the new window starts loading, so the page is never shown
                    // here: its URL goes to PopupActivity under the extra key URL, and the hidden
                    // view is destroyed.
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        final Context context = TextboxEditor.this.fragment.getActivity();
                        Intent actIntent = new Intent(context, PopupActivity.class);
                        actIntent.putExtra("URL", url);
                        context.startActivity(actIntent);

                        hiddenWebView.destroy();
                    }

                });
                // Returning the WebView through the message's WebViewTransport and sending the
                // message completes window creation; returning true tells WebView that a window
                // was supplied.
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(hiddenWebView);
                resultMsg.sendToTarget();
                return true;
            }            
            
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
            Log.d("TextboxWebView", cm.message() +  " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
            return true;
            }
        });

        loadContent(content);
    }

    public TextboxEditor(Fragment fragment, WebView webView)
    {
        this(fragment, webView, null);
    }

    /**
     * evaluateJavascript hands the result to the callback as JSON text, such as a quoted string,
     * which parseJsonValue unwraps.
     */
    public void getContent(final ValueCallback<String> callback)
    {
        webView.evaluateJavascript("textboxio.getActiveEditor().content.get()", callback);
    }

    public void loadContent(String content)
    {
        Activity activity = fragment.getActivity();
        String rawTemplate =
                MobileFileUtils.readAssetAsString(activity, indexPath);

        // Null or empty content becomes emptyContent; any other content goes into the template
        // unchanged, and the bidi placeholder becomes the literal true or false.
        String template = rawTemplate
                .replace(textPlaceholder,
                        TextUtils.isEmpty(content) ? emptyContent : content);

        template = template.replace(bidiPlaceholder,
                String.valueOf(AppSettings.getInstance().isBidiSupported()));

        webView.loadDataWithBaseURL(baseUrl, template, "text/html", "UTF-8", "");
    }

    /**
     * insertImageFromUri and insertLink send their built HTML here, and the script's result is
     * ignored. For example, a"b is sent as "a\"b".
     */
    void insertHtml(final String html)
    {
        // The HTML is passed as a quoted JavaScript string literal
        final String cmd = "textboxio.getActiveEditor().content.insertHtmlAtCursor(" + JSONObject.quote(html) + ")";
        webView.evaluateJavascript(cmd, null);

    }

    public void clearDirty()
    {
        final String cmd = "textboxio.getActiveEditor().content.setDirty(false)";
        webView.evaluateJavascript(cmd, null);
    }

    /**
     * The callback receives the isDirty result as JSON text, such as true or false; clearDirty
     * sets the flag back to false.
     */
    public void queryDirty(final ValueCallback<String> callback)
    {
        webView.evaluateJavascript("textboxio.getActiveEditor().content.isDirty()", callback);
    }

    /**
     * Null or empty values do nothing. Otherwise the image is written to a new, uniquely named
     * JPEG in the media directory, using the host's getMaxWidth. It is then inserted as an image
     * linked to its own file URI, and that URI is recorded.
     */
    public void insertImageFromUri(final String value)
    {
        if (!TextUtils.isEmpty(value))
        {
            Uri imageSrcUri = Uri.parse(value);

            try
            {
                File outputFile = MobileFileUtils.buildUniqueFile("ibmscp", "_" + System.currentTimeMillis() + ".jpg",
                        1.0f,
                        MediaFiles.getMediaDirectory(true)
                );


                outputFile = BitmapUtils.fixOrientation(fragment.getActivity(), outputFile,
                        imageSrcUri,
                        ((EditorHost) fragment).getMaxWidth());

                // A null file and an IOException both end in the same image-not-found alert, and
                // nothing is inserted or recorded.
                if (outputFile == null) {
                    showImageNotFoundAlert(fragment.getActivity());
                    return;
                }

                final String filename = Uri.fromFile(outputFile).toString();
                insertedImageUris.add(filename);

                final String imgTag = buildImgTag(null, filename);
                insertHtml(
                        buildAnchor(filename, imgTag));
            }
            catch (final IOException e)
            {
                showImageNotFoundAlert(fragment.getActivity());
            }
        }
    }

    /**
     * When imageAlt is empty, the alt text falls back to fallbackText. For example, "" with
     * "Photo" gives ALT and TITLE "Photo", and the image links to linkUri.
     */
    public void insertLink(final String linkUri, final String imageAlt, final String fallbackText)
    {
        final String altTag = TextUtils.isEmpty(imageAlt) ? fallbackText : imageAlt;
        final String imgTag = buildImgTag(altTag, linkUri);
        insertHtml(
                buildAnchor(linkUri, imgTag));
    }

    /**
     * With an empty URL the content is returned unwrapped. For example, ("u", "x") gives <A
     * HREF="u" target="_blank">x</A>.
     */
    private String buildAnchor(final String urlText, final String content)
    {
        String anchor = null;
        if (!TextUtils.isEmpty(urlText))
        {
            anchor = "<A HREF=\"" + urlText + "\" target=\"_blank\">" + content + "</A>";
        }
        else
        {
            anchor = content;
        }
        return anchor;
    }

    /**
     * For example, (null, "a.jpg") gives <IMG SRC="a.jpg">, and ("Cat", "a.jpg") also adds
     * ALT="Cat" TITLE="Cat".
     */
    private String buildImgTag(final String altText, final String urlText)
            {
                String imgTag = "<IMG";
                imgTag += " SRC=\"" + urlText + "\"";
                if (!TextUtils.isEmpty(altText))
                {
                    imgTag += " ALT=\"" + altText + "\" TITLE=\"" + altText + "\"";
                }
                imgTag += ">";
                return imgTag;
            }

    /**
     * Returns the live list rather than a copy, so callers see later insertions and their changes
     * affect this editor.
     */
    public List<String> getInsertedImageUris()
    {
        return insertedImageUris;
    }

    /**
     * Both the feature flag and a device running Lollipop or later are required.
     */
    public static boolean isSupported()
    {
        return FeatureFlags.isEnabled(512) && LotusUtils.isLollipopOrLater();
    }

    /**
     * Reads one JSON value from text as evaluateJavascript returns it, so "\"<p>x</p>\"" becomes
     * <p>x</p>.
     */
    public static String parseJsonValue(final String str)
    {
        String result = "";
        try
        {
            final JSONTokener tokener = new JSONTokener(str);
            result = (String) tokener.nextValue();
        }
        catch (final JSONException e)
        {
            result = e.getMessage();
        }
        return result;
    }

    // JavaScriptBridge API

    public void handleInitialized()
    {
        ((EditorHost) fragment).onEditorReady();
    }

    /**
     * Serves the bridge's getBaseUrl with the host's value, which is separate from the asset
     * baseUrl used by loadContent.
     */
    public String getBaseUrl()
    {
        return ((EditorHost) fragment).getBaseUrl();
    }

    public void openImageChooser()
    {
        showSourceDialog(fragment);
    }

    /**
     * Each dialog helper sets the fragment as the target with request code 0 and tags the dialog
     * with its class name in the fragment's manager.
     */
    public static void showSourceDialog(Fragment fragment)
    {
        InsertImageDialog dialog = new InsertImageDialog();
        dialog.setTargetFragment(fragment, 0);
        dialog.show(fragment.getFragmentManager(), InsertImageDialog.class.getName());
    }

    public static void showUrlDialog(Fragment fragment)
    {
        ImageWeblinkDialog dialog = new ImageWeblinkDialog();
        dialog.setTargetFragment(fragment, 0);
        dialog.show(fragment.getFragmentManager(), ImageWeblinkDialog.class.getName());
    }

    public static void showMediaPicker(Fragment fragment)
    {
        final Bundle pickArguments = new Bundle();
        pickArguments.putBoolean("pictureEnabled", true);
        pickArguments.putBoolean("singleUploadOnly", true);
        pickArguments.putBoolean("videoEnabled", false);

        final ImagePickResultHandler fragment1 = new ImagePickResultHandler();
        fragment1.setArguments(pickArguments);
        fragment1.setTargetFragment(fragment, 0);
        fragment1.show(fragment.getFragmentManager(), ImagePickResultHandler.class.getName());
    }

    /**
     * getAttachments runs on the AsyncTask's background thread, and the result is handled on the
     * UI thread; title and message are passed to the picker dialog.
     */
    public static void showAttachmentPicker(final Fragment fragment, final String title, final String message)
    {
        new AsyncTask<Void, Void, ArrayList<Attachment>>()
        {
            @Override
            protected ArrayList<Attachment> doInBackground(Void... params)
            {
                return loadAttachments(params);
            }

            @Override
            protected void onPostExecute(ArrayList<Attachment> attachments)
            {
                showPicker(attachments);

            }

            protected ArrayList<Attachment> loadAttachments(Void... params) {
                return ((EditorHost) fragment).getAttachments();
            }

            protected void showPicker(ArrayList<Attachment> attachments) {
                // Shows nothing if the fragment lost its activity while the attachments were
                // loading.
                if (fragment.getActivity() == null) {
                    return;
                }


                // A null or empty list shows the empty-list alert instead of an empty picker.
                if (attachments == null || attachments.isEmpty()) {
                    AlertDialogs.build(fragment.getActivity(), R.string.empty_list).show();
                } else {
                    AttachmentPickerDialog dialog = AttachmentPickerDialog.newInstance(title, message, attachments);
                    dialog.setTargetFragment(fragment, 0);
                    dialog.show(fragment.getFragmentManager(), AttachmentPickerDialog.class.getName());
                }
            }

        }.execute();

    }

    private static void showImageNotFoundAlert(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.image_not_found);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
