package com.pelrara.android.common.livetext;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Spanned;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Annotator for web addresses: each one gets a span that opens it with a VIEW intent.
 */
public class UrlAnnotator extends RegexAnnotator
{
	@Override
	public Pattern getPattern()
	{
		return Patterns.WEB_URL;
	}

	@Override
	public Parcelable createSpan(Spanned sp, int start, int end)
	{
		IntentSpan existingOrReference = findIntentSpan(sp, start, end);
		String url = sp.subSequence(start, end).toString();
		// A bare host name such as www.example.com is opened as an http address.
		if (!url.contains("://"))
		{
			url = "http://" + url;
		}

		if (!existingOrReference.addIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
		{
			return null;
		}

		return existingOrReference;
	}
}
