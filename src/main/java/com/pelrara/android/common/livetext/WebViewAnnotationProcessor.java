/*
 * Shows annotations inside a WebView page. initialize enables JavaScript and registers a processor
 * as "annotatorCallback"; it must run before annotate, because the injected script calls that
 * name. annotate injects a script that collects the page's non-blank text nodes and sends them to
 * callback, which starts a thread that broadcasts them to the annotators.
 * AnnotatorReceiver.onReceive turns each annotated result into HTML with links and provider
 * markup, then asks the script to replace the matching text node. Clicking a link calls onClick
 * with the span's position in the spans list.
 */
package com.pelrara.android.common.livetext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The following class provides a set of static and instance functions to process annotations for a WebView component.
 *
 */
public class WebViewAnnotationProcessor implements AnnotationProvider.AnnotationCallback
{

    /**
     * Static, so all instances share one timing start. annotate and AnnotatorReceiver.run set it,
     * and the log lines read it.
     */
    private static long startTime;

    /**
     * Initialize JavaScript functionality for the WebView component that we will send the annotations to.
     *
     * @param webView The WebView you intend to initialize.
     * @param key An identifier for the WebView, e.g. context:value, message:id, etc.
     */
    public static void initialize(WebView webView, String key)
    {
        AppLogger.logFine("WebViewAnnotationProcessor:init(WebView,String)", new Object[0]);

        // Both the injected javascript: URLs and the registered interface need JavaScript to be
        // enabled.
        webView.getSettings().setJavaScriptEnabled(true);

        WebViewAnnotationProcessor webViewHandler = new WebViewAnnotationProcessor(webView, key);
        // The script reaches callback and onClick through this name.
        webView.addJavascriptInterface(webViewHandler, "annotatorCallback");
    }

    /**
     * Annotate the text nodes in a WebView document.
     *
     * @param webView The WebView to parse annotations for.
     */
    public static void annotate(WebView webView)
    {
        AppLogger.logFine("WebViewAnnotationProcessor:annotate(WebView) - start", new Object[0]);

        startTime = System.currentTimeMillis();

        // init counts every text node with i and considers only the first 499 of them. It skips
        // nodes under script or style and blank ones, then sends the rest in document order.
        // create(index, value) advances a saved iterator, restarting it when index is below the
        // last position, until it reaches the index-th such node. It then puts a span with id
        // index holding value before that node and empties the node.
        webView.loadUrl("javascript:" +
                "annotator = {" +
                "\tinit : function() {" +
                "\t\tdocument.normalize();" +
                "\t\tvar it = document.createNodeIterator(document, NodeFilter.SHOW_TEXT, null, false);" +
                "\t\tvar node, i = 0, text = [];" +
                "\t\twhile (node = it.nextNode()) {" +
                "\t\t\tvar parent = node.parentNode.nodeName.toLowerCase();" +
                "\t\t\tif (++i < 500 && parent != 'script' && parent != 'style' && node.textContent.trim().length > 0)" +
                "\t\t\t\ttext.push(node.nodeValue);" +
                "\t\t}" +
                "\t\tannotator.lastIndex = text.length;" +
                "\t\tannotatorCallback.callback(text);" +
                "\t}," +
                "\tcreate: function(index, value) {" +
                "\t\tif (index < annotator.lastIndex) {" +
                "\t\t\tannotator.it = document.createNodeIterator(document, NodeFilter.SHOW_TEXT, null, false);" +
                "\t\t\tannotator.lastIndex = 0;" +
                "\t\t}" +
                "\t\tvar node;" +
                "\t\twhile (annotator.lastIndex <= index && (node = annotator.it.nextNode())) {" +
                "\t\t\tvar parent = node.parentNode.nodeName.toLowerCase();" +
                "\t\t\tif (parent != 'script' && parent != 'style' && node.textContent.trim().length > 0)" +
                "\t\t\t\t++annotator.lastIndex;" +
                "\t\t}" +
                "\t\tif (node) {" +
                "\t\t\tvar span = document.createElement('span');" +
                "\t\t\tspan.id = index;" +
                "\t\t\tspan.innerHTML = value;" +
                "\t\t\tnode.parentNode.insertBefore(span, node);" +
                "\t\t\tnode.textContent = '';" +
                "\t\t}" +
                "\t}," +
                "\tupdate: function(id, value) {" +
                "\t\tvar span = document.getElementById(id);" +
                "\t\tif (span)" +
                "\t\t\tspan.innerHTML = value;" +
                "\t}" +
                "};" +
                "annotator.init();");
    }

    private WebView webView;
    /**
     * A link's number and a provider span's id are positions in this list. It grows across every
     * onReceive on this instance.
     */
    private List<Object> spans = new ArrayList<Object>();
    /**
     * Passed to Annotator.broadcastAnnotations as the key.
     */
    private String key;

    public WebViewAnnotationProcessor(WebView webview, String key)
    {
        AppLogger.logFine("WebViewAnnotationProcessor:constructor(WebView,String)", new Object[0]);

        webView = webview;
        this.key = key;
    }

    /**
     * Called from the page script with the collected texts. Annotation work moves to a new thread,
     * and the log reports time since annotate.
     */
    @JavascriptInterface
    public void callback(String[] value)
    {
        AppLogger.logFine("WebViewAnnotationProcessor:annotate(String[]) - Time to run javascript: " + (System.currentTimeMillis() - startTime), new Object[0]);

        (new Thread(new AnnotatorReceiver(value))).start();
    }

    @JavascriptInterface
    public void onClick(final int index)
    {
        // The click runs on the WebView's thread. The cast holds because only ClickableSpan
        // entries get onClick links; provider entries get span ids instead.
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                ((ClickableSpan) spans.get(index)).onClick(webView);
            }
        });
    }

    /**
     * Replaces HTML-special characters in [from, to) with entities and returns the new end of that
     * range. It walks backwards so that growth never shifts characters not yet visited. For
     * example, "a<b" with from 0 and to 3 becomes "a&lt;b", and 6 is returned.
     */
    private static int escapeHtml(StringBuffer buffer, int from, int to)
    {
        int newEnd = to;
        for (int k = to; k > from; k--)
        {
            char c = buffer.charAt(k - 1);
            String entity = null;
            if (c == '<')
                entity = "&lt;";
            else if (c == '>')
                entity = "&gt;";
            else if (c == '&')
                entity = "&amp;";
            else if (c == '"')
                entity = "&quot;";
            else if (c == '\'')
                entity = "&#39;";
            else if (c == '%')
                entity = "&#37;";
            if (entity != null)
            {
                buffer.replace(k - 1, k, entity);
                newEnd += entity.length() - 1;
            }
        }
        return newEnd;
    }

    /**
     * Runs the annotators on the collected text nodes and writes the resulting HTML back into the WebView.
     */
    private class AnnotatorReceiver extends BroadcastReceiver implements Runnable
    {

        /**
         * Texts collected by the page script. run clears the reference after broadcasting.
         */
        private String[] texts;

        private AnnotatorReceiver(String[] texts)
        {
            this.texts = texts;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Reads the results from the same result-extras key that TextViewAnnotator uses.
            AppLogger.logFine("AnnotatorBroadcastReceiver:onReceive() - Time to run annotators: " + (System.currentTimeMillis() - startTime), new Object[0]);

            Bundle bundle = getResultExtras(false);
            if (bundle != null)
            {
                Parcelable[] parcelables = bundle.getParcelableArray("com.ibm.lotus.common.data");
                if (parcelables != null)
                {
                    // The array position i is sent to annotator.create as the text-node index.
                    for (int i = 0; i < parcelables.length; i++)
                    {
                        // skip empty entries
                        if (parcelables[i] == null)
                        {
                            continue;
                        }

                        // Get the annotated string and create a buffer for building its HTML.
                        final Spanned spanned = (Spanned) parcelables[i];
                        StringBuffer buffer = new StringBuffer(spanned);

                        // Sort all the spans in ascending order and work from the last one, so that an insertion
                        // does not move the spans still to be processed.
                        Object[] spans = spanned.getSpans(0, spanned.length(), Object.class);
                        // Span starts are non-negative, so the subtraction cannot overflow.
                        Arrays.sort(spans, new Comparator<Object>()
                        {
                            @Override
                            public int compare(Object lhs, Object rhs)
                            {
                                return spanned.getSpanStart(lhs) - spanned.getSpanStart(rhs);
                            }
                        });

                        // Loop through all the spans and build a string to represent an HTML representation of
                        // all the content while persisting clicking and movement methods. This processor will
                        // provide
                        // limited support for ClickableSpan and AnnotationProviderSpan entities.
                        boolean isBuffered = false;
                        // limit is where already converted HTML begins. Text from limit onward is
                        // finished and must not be escaped again.
                        int start = 0, end = 0;
                        int limit = spanned.length();

                        // Working from the last span backwards keeps the offsets of earlier spans
                        // valid while markup is inserted.
                        for (int j = spans.length; j > 0; j--)
                        {
                            Object span = spans[j - 1];
                            start = spanned.getSpanStart(span);
                            end = spanned.getSpanEnd(span);

                            if (span instanceof ClickableSpan)
                            {
                                isBuffered = true;

                                // Escapes the plain text between this span's end and the converted
                                // part.
                                if (end < limit)
                                {
                                    escapeHtml(buffer, end, limit);
                                }
                                // Capping at limit keeps overlapping text that a later span
                                // already converted from being escaped twice.
                                int textEnd = Math.min(end, limit);
                                // end moves by the growth from escaping the span's own text. For
                                // example, "a&b" at 0–3 escapes to 7 characters, so end becomes 7.
                                end += escapeHtml(buffer, start, textEnd) - textEnd;
                                limit = start;

                                // The closing tag goes in first, so inserting the opening tag at
                                // start does not shift end.
                                buffer.insert(end, "</a>");
                                // The number in the link is the list size before the add below, so
                                // onClick(n) finds this span at position n.
                                buffer.insert(start, "<a href='javascript:annotatorCallback.onClick(" + WebViewAnnotationProcessor.this.spans.size() + ");'>");

                                WebViewAnnotationProcessor.this.spans.add(span);

                                // After more than 500 entries this node stops, and the check at
                                // the end of the outer loop skips all later nodes.
                                if (WebViewAnnotationProcessor.this.spans.size() > 500)
                                    break;
                            }
                            else if (span instanceof AnnotationProviderSpan)
                            {
                                AnnotationProvider provider = ((AnnotationProviderSpan) span).getDescriptor();
                                // A span whose provider is null leaves limit in place, so its text
                                // is escaped with the plain text before it.
                                if (provider != null)
                                {
                                    isBuffered = true;

                                    if (end < limit)
                                    {
                                        escapeHtml(buffer, end, limit);
                                    }
                                    limit = start;

                                    String temp = provider.annotate(webView.getContext(), WebViewAnnotationProcessor.this);
                                    // The provider's HTML replaces the span's text without
                                    // escaping, inside a span whose id carries the list position.
                                    buffer.replace(start, end, new StringBuffer().append("<span id='html.span" + WebViewAnnotationProcessor.this.spans.size() + "'>").append(temp).append("</span>").toString());

                                    WebViewAnnotationProcessor.this.spans.add(provider);
                                }
                            }
                        }

                        // Nodes without a handled span produce no call, so their page text stays
                        // as it is.
                        if (isBuffered)
                        {
                            // Escapes the plain text before the first converted span.
                            escapeHtml(buffer, 0, limit);

                            // escape the HTML for use inside a JavaScript string literal
                            int k = buffer.length();
                            // Escapes characters for a double-quoted JavaScript literal. Going
                            // backwards, each original character is examined once and never the
                            // inserted escapes.
                            while (k > 0)
                            {
                                char c = buffer.charAt(k - 1);

                                if (c == '\n')
                                {
                                    buffer.replace(k - 1, k, "\\n");
                                }
                                else if (c == '"')
                                {
                                    buffer.replace(k - 1, k, "\\\"");
                                }
                                else if (c == '\\')
                                {
                                    buffer.replace(k - 1, k, "\\\\");
                                }

                                k--;
                            }

                            // This forms javascript:annotator.create(i, "html"); to replace text
                            // node i in the page.
                            buffer.insert(0, "javascript:annotator.create(" + i + ", \"");
                            buffer.append("\");");

                            webView.loadUrl(buffer.toString());

                        }

                        if (WebViewAnnotationProcessor.this.spans.size() > 500)
                            return;
                    }
                }
            }
        }

        @Override
        public void run()
        {
            AppLogger.logFine("AnnotatorBroadcastReceiver:run()", new Object[0]);

            // Resets the shared timer, so the onReceive log measures only the annotator run.
            startTime = System.currentTimeMillis();

            if (texts != null && texts.length > 0)
            {
                // Nothing is broadcast for a null or empty array. The first text is passed as the
                // last argument.
                Annotator.broadcastAnnotations(webView.getContext(), this, key, texts, texts[0]);
            }

            texts = null;
        }
    }
}
