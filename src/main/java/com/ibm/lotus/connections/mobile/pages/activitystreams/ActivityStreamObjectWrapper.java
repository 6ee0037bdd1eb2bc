package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.content.ContentValues;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamObject;
import com.ibm.lotus.connections.mobile.model.LinkedText;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.XmlBind;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity stream object wrapper
 * <p/>
 * the class contains convenience setters that are invoked during reading
 * and links hash tags in the summary before it is written.
 * <p/>
 */
public class ActivityStreamObjectWrapper extends ActivityStreamObject {

	public List<String> tags;

	@XmlBind(paths = "likes/items/id")
	public void setLikeUserId(String userId) {
		if (!getIsLikedAsBoolean()) {
			if (ActivityStreamUrns.toLsid(AccountManager2.getActiveUserId()).equals(userId)) {
				setIsLiked(true);
			}
		}
	}

	@XmlBind(paths = "tags/displayName")
	public void addTags(String tag) {
		if (tags == null) {
			tags = new ArrayList<String>();
		}
		tags.add(tag);
	}

	public List<String> getTags() {
		return tags;
	}

	@Override
	public void write(String owner, ContentValues cv) {
		linkifyHashTags(getSummary());
		super.write(owner, cv);
	}

	public void linkifyHashTags(LinkedText summaryText) {
		if (tags != null) {
			CharSequence summary = LinkedText.getTextWithLinks(summaryText);
			if (!TextUtils.isEmpty(summary)) {
				summary = linkifyHashTags(summary);
				summaryText.setText(summary);
			}
		}
	}

	public CharSequence linkifyHashTags(CharSequence charSequence) {
		if (!TextUtils.isEmpty(charSequence)) {
			Spannable spannable = charSequence instanceof SpannableString ? (Spannable) charSequence
					: new SpannableString(charSequence);

			int endIndex = charSequence.length();

			int index = endIndex;
			while (--index >= 0) {
				// is it a hash tag?
				char ch;
				if (charSequence.charAt(index) != '#') {
					continue;
				}

				// only care about a hash tag if it is either at the beginning
				// or isn't preceded by a letter or digit
				if (index != 0) {
					ch = charSequence.charAt(index - 1);
					if (Character.isLetterOrDigit(ch)) {
						continue;
					}
					if (ch == '/') {
						continue; // it's part of a link
					}
				}

				for (String tag : tags) {
					int tagLength = tag.length();
					if (endIndex - index <= tagLength) {
						continue; // not enough room in the string
					}

					boolean matches = true;
					for (int pos = 0; matches && pos < tagLength; pos++) {
						ch = tag.charAt(pos);
						char stringChar = charSequence.charAt(index + pos + 1);
						if (!(Character.toUpperCase(ch) == Character
								.toUpperCase(stringChar) || Character
								.toLowerCase(ch) == Character
								.toLowerCase(stringChar))) {
							matches = false;
						}
					}
					int tagEnd = index + tagLength + 1;
					if (matches && tagEnd < endIndex && Character.isLetterOrDigit(charSequence.charAt(tagEnd))) {
						matches = false; // the word continues past the tag
					}
					if (matches) {
						Object span = new HtmlTextFormatter.LinkSpan("#" + tag);
						spannable.setSpan(span, index, index + tagLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}

			charSequence = spannable;
		}

		return charSequence;
	}
}
