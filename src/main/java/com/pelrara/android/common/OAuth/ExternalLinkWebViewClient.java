package com.pelrara.android.common.OAuth;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ExternalLinkWebViewClient extends WebViewClient
{

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        boolean loadingUrl = false;

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
        {
            // use the default handling for web links
            loadingUrl = super.shouldOverrideUrlLoading(view, url);
        }
        else
        {
            // pass it to the rest of Android as VIEW intent
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try
            {
                view.getContext().startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                // no installed app can handle this link
            }

            // indicate that we've handled this link
            loadingUrl = true;
        }

        return loadingUrl;
    }
}
