/*
 * Display-only survey item that shows the HTML of the question's "instruction" element in a web
 * view. It takes no answer, never reports a validation error, stores no model and passes every
 * rule condition.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ibm.lotus.connections.mobile.pages.BaseWebViewClient;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.PressRestrictedWebView;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class InstructionQuestion extends Question {

    private String instructionText;

    public InstructionQuestion(Element questionElem) {
        super(questionElem);
        Element instructionElement = findChildElement(questionElem, "instruction");
        // The element's full text content is kept as the HTML to display.
        instructionText = instructionElement.getTextContent();
        uiType = "processingInstruction";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void renderInput(Context context, ViewGroup ruleLayout) {

        PressRestrictedWebView webView = new PressRestrictedWebView(context);
        // After each page load the client runs a script that walks the text nodes and wraps plain
        // http or https addresses in links, skipping style, script and existing anchor elements.
        webView.setWebViewClient(new BaseWebViewClient(true) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // turn plain-text http(s) URLs in the page into links
                view.loadUrl("javascript:(function(){var D=document; D.body.normalize(); F(D.body); function F(n){var u,A,M,R,c,x; if(n.nodeType==3){ u=n.data.search(/https?\\:\\/\\/[^\\s]*[^.,;'\">\\s\\)\\]]/);if(u>=0) { M=n.splitText(u); R=M.splitText(RegExp.lastMatch.length); A=document.createElement(\"A\");A.href=M.data; A.appendChild(M); R.parentNode.insertBefore(A,R); } }else if(n.tagName!=\"STYLE\" && n.tagName!=\"SCRIPT\" && n.tagName!=\"A\")for(c=0;x=n.childNodes[c];++c)F(x); } })();");

            }
        });

        // The server URL is the base, so relative links and images in the instruction resolve
        // against the current server.
        String baseUrl = ServerConfig.getCurrentInstance().getServerUrlAsUri().toString();
        // JavaScript must be enabled for the link script injected in onPageFinished to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(baseUrl, instructionText, "text/html; charset=UTF-8", "utf-8", null);
        ruleLayout.addView(webView);
    }

    @Override
    public String getValidationError(Context context) {
        return null;
    }

    @Override
    public void setAnswer(JSONObject json) {
        // Nothing to do
    }

    @Override
    public JSONObject createModel() {
        // Nothing to do
        return null;
    }

    @Override
    public boolean evaluateCondition(RuleCondition condition) {
        // Instructions do not impact answers
        return true;
    }

}
