package com.pelrara.android.common.livetext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Base class for annotator broadcast receivers.  This broadcast receiver sits
 * in a pipeline consisting of zero or more other annotators, and performs 
 * annotations upon text it receives.  Annotations are performed in order; 
 * the data is inspected, added to, and passed along to subsequent receivers.
 *
 */
public abstract class Annotator extends BroadcastReceiver
{
	static private Annotator[] annotators;
	
	private static class SplitResult
	{		Parcelable[] unannotated;
			Parcelable[] annotated;
			
			public SplitResult(Parcelable[] unannotated, Parcelable[] annotated)
			{
				super();
				this.unannotated = unannotated;
				this.annotated = annotated;
			}
	}
	
	/**
	 * Prepare an annotation broadcast to get started in this component. 
	 * @param context
	 * @param receiver
	 * @param requiredPermission
	 * @param input
	 * @param region
	 */
	static void broadcastAnnotations(Context context, BroadcastReceiver receiver, String requiredPermission, Object[] input, String region)
	{
		SplitResult result = annotate(context, input, region);
				
		final String ACTION_ANNOTATE = "com.ibm.lotus.common.ANNOTATE";

		Bundle extras = null;
		Intent intent = new Intent(ACTION_ANNOTATE);
		Bundle infoBundle = new Bundle();
		infoBundle.putParcelableArray("com.ibm.lotus.common.data", result.unannotated);
		intent.putExtra("com.ibm.lotus.common.source.bundle", infoBundle);

		// already annotated data goes along as the initial result extras
		if (result.annotated != null)
		{
			extras = new Bundle();
			extras.setClassLoader(ParcelableSpannableStringBuilder.class.getClassLoader());
			extras.putParcelableArray("com.ibm.lotus.common.data", result.annotated);
		}

		context.sendOrderedBroadcast(intent, requiredPermission, receiver,
				null, -1, null, extras);
	}
	
	static SplitResult annotate(Context context, Object[] input, String region)
	{
		Parcelable[] unannotated = new Parcelable[input.length];
		Parcelable[] annotated = null;

		for (int i = 0; i < input.length; i++)
		{
			ParcelableSpannableStringBuilder b;

			if (input[i] instanceof ParcelableSpannableStringBuilder)
			{
				b = (ParcelableSpannableStringBuilder) input[i];
			}
			else
			{
				b = new ParcelableSpannableStringBuilder((CharSequence) input[i]);
			}

			if (annotators == null)
			{
				if (region != null)
				{
					annotators = new Annotator[]
					{ new PhoneNumberAnnotator(context, b.toString()), new UrlAnnotator(), new EmailAnnotator(context) };
				}
			}
			else if (annotators[0] instanceof PhoneNumberAnnotator)
			{
				((PhoneNumberAnnotator) annotators[0]).setRegion(b.toString());
			}
			boolean anyAnnotated = false;
			
			for (Annotator a : annotators != null ? annotators : new Annotator[0])
			{
				if (a != null)
				{
					anyAnnotated |= a.annotateBuilder(b);
				}
			}

			if (anyAnnotated)
			{
				if (annotated == null)
					annotated = new Parcelable[input.length];
				annotated[i] = b;
			}
			else
			{
				unannotated[i] = b;
			}
		}
		
		return new SplitResult(unannotated, annotated);
	}

	/**
	 * Receive broadcast: annotate each string, starting from any result
	 * already produced by earlier receivers.
	 */
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		boolean modified = false;

		Bundle extras = getResultExtras(false);
		
		Parcelable[] s2 = intent.getBundleExtra("com.ibm.lotus.common.source.bundle").getParcelableArray("com.ibm.lotus.common.data");

		// null means no update so far; extras will be null also
		Parcelable[] dest = null;

		if (extras != null)
		{
			dest = extras.getParcelableArray("com.ibm.lotus.common.data");
		}

		// first pass of first annotator
		if (dest == null)
			dest = new Parcelable[s2.length];	

		for (int i = 0; i < s2.length; i++)
		{
			ParcelableSpannableStringBuilder f2 = (ParcelableSpannableStringBuilder) dest[i];
			
			if (f2 == null)
				f2 = (ParcelableSpannableStringBuilder) s2[i];
			
			if (annotateBuilder(f2))
			{
				dest[i] = f2;
				modified = true;
			}				
		}

		if (modified)
		{
			// publish the results for the next receiver
			if (extras == null)
				getResultExtras(true).putParcelableArray("com.ibm.lotus.common.data", dest);
			else
				extras.putParcelableArray("com.ibm.lotus.common.data", dest);
		}
	}

	public IntentSpan findIntentSpan(Spanned s, int start, int end)
	{
		IntentSpan[] existingSpans = s.getSpans(start, end, IntentSpan.class);

		for (IntentSpan s2 : existingSpans)
		{
			int spanStart = s.getSpanStart(s2);
			int spanEnd = s.getSpanEnd(s2);

			// if we find an existing span with the same extent we
			// will reuse that one.
			if (spanStart == start && spanEnd == end)
			{
				return s2;
			}
		}

		return new IntentSpan();
	}

	public abstract boolean annotateBuilder(SpannableStringBuilder b);
}
