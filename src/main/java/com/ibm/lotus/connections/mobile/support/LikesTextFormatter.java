/*
 * Builds a label that appends a like icon and count to the given text, making the icon and number
 * open the likes list for likesUri. The TextView provides the context for the icon, and its
 * movement method is set so the clickable span responds to taps.
 */
package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamsLikesActivity;

public class LikesTextFormatter {

	public static CharSequence formatLikesText(TextView textView, CharSequence text, 
			final int likeCount, Boolean isLiked, final Uri likesUri) {
		
    	SpannableStringBuilder label = new SpannableStringBuilder();
    	if (null != text) {
    		label.append(text);
    	}
    	// A zero or negative count adds no icon, number or link.
    	if (likeCount > 0) {
    		if (label.length() > 0) {
    			label.append("    ");
    		}
    		// The first of the two spaces is covered by the image span and shown as the icon; the
    		// second separates it from the number. Example: "Post" with 3 likes becomes "Post"
    		// plus four spaces, then "  3", with the icon over offset 8.
    		int offset = label.length();
    		label.append("  ");
    		label.append(String.format("%d", likeCount));
   			label.setSpan(new ImageSpan(textView.getContext(), R.drawable.ic_like_sm), offset, offset+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		// The clickable range covers both the icon and the number, from offset to the end of
    		// the label.
    		label.setSpan(new ClickableSpan() {
    		    @Override
    		    public void onClick(View view) {
    		        Context context = view.getContext();
    		        Intent intent = new Intent(context, ActivityStreamsLikesActivity.class);
    		        intent.setData(likesUri);
    		        context.startActivity(intent);
    		    }

    			// Overriding without a call to super keeps the default link colour and underline
    			// off the icon and count.
    			@Override
			    public void updateDrawState(TextPaint ds) {
			        // leave the link text unstyled
			    }
    		}, offset, label.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	
    	if (isLiked != null) {
    		if (label.length() > 0) {
    			label.append("    ");
    		}
    	}

    	// Make sure links work
      	textView.setMovementMethod(LinkMovementMethod.getInstance());
    	
    	return label;
	}
}
