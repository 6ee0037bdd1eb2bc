/*
 * Annotator that turns each matched email address into an IntentSpan carrying an ACTION_SENDTO
 * mailto intent. The intent is steered to an installed package whose name starts with
 * travelerPackage when one can handle it.
 */
package com.pelrara.android.common.livetext;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Spanned;

import java.util.List;
import java.util.regex.Pattern;

/** 
 * Annotator for email addresses. 
 */
public class EmailAnnotator extends RegexAnnotator
{
	private final static Pattern emailPattern;
	private Context context;
	private final String travelerPackage = "com.pelrara.sync.traveler";
	
	static
	{
		emailPattern = Pattern
				.compile("[\\w\\+\\.\\%\\-]{1,256}\\@\\w[\\w\\-]{0,64}(\\.\\w[\\w\\-]{0,25})+");
	}

    public EmailAnnotator(Context c)
    {
    	this.context = c;
    }

	@Override
	public Pattern getPattern()
	{
		return emailPattern;
	}

	@Override
	public Parcelable createSpan(Spanned sp, int start, int end)
	{
		// Reuses a span covering exactly start..end, so an address that is already linked gains
		// one more intent rather than a second span.
		IntentSpan existingOrReference = findIntentSpan(sp, start, end);
		Uri uri = Uri.fromParts("mailto", sp.subSequence(start, end).toString(), null);
		Intent mailIntent=new Intent(Intent.ACTION_SENDTO, uri);
		restrictToTraveler(mailIntent);
		
		if (!existingOrReference.addIntent(mailIntent))
		{
			// unlikely
			return null;
		}

		return existingOrReference; 
	}

	private void restrictToTraveler(Intent intent)
	{
		// prefer Traveler as email handler when it is installed
		if (context != null)
		{
			PackageManager pm = context.getPackageManager();
			if (pm != null)
			{ 
				List<ResolveInfo> li = pm.queryIntentActivities(intent, 0);
				// If several activities qualify, the last one listed sets the package; with no
				// match or a null context the intent is left unrestricted.
				for (ResolveInfo r : li)
					if (r.activityInfo.packageName.startsWith(travelerPackage))
						intent.setPackage(r.activityInfo.packageName);
			}
		} 
	}
}
