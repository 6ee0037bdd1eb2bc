package com.ibm.lotus.connections.mobile.pages.profiles;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileTag;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileTags;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * Static helpers for profile tags: flag filtering, merging of flag changes, cursor reading and the
 * XML escaping used for Atom category payloads.
 */
public class TagUtils {

	/**
	 * Keeps only the flagged tags of the tags object
	 * 
	 * @param tags Tags to process
	 * @return The provided <code>ProfileTags</code> or a new object with
	 *         only the flagged tags
	 */
	public static ProfileTags getFlaggedTags(ProfileTags tags) {
		// When getTags() is null the same object is returned unchanged. Otherwise a new
		// ProfileTags is built that carries only the tag list, so other fields of the input are
		// not copied.
		if (tags.getTags() != null) {
			ProfileTags flaggedTags = new ProfileTags();
			List<ProfileTag> profileTags = new ArrayList<ProfileTag>();

			// Boolean.valueOf(String) is true only for "true" in any case, so a null or other flag
			// value counts as unflagged.
			for (ProfileTag tmpTag : tags.getTags())
				if (Boolean.valueOf(tmpTag.getFlagged()))
					profileTags.add(tmpTag);

			flaggedTags.setTags(profileTags);
			tags = flaggedTags;
		}
		return tags;
	}

	/**
	 * Removes only one leading '#', so "##a" becomes "#a"; null and "" come back as given.
	 */
	public static String stripHashPrefix(String s) {
		return (isHashTag(s)) ? s.substring(1) : s;
	}

	public static boolean isHashTag(String s) {
		return !TextUtils.isEmpty(s) && s.startsWith("#");
	}

	/**
	 * Creates an Atom&lt;category&gt; XML element of the list of <code>ProfileTag</code> list
	 * 
	 * @param tags List to serialize
	 * @return The XML document of the Atom&lt;category&gt; list
	 */
	public static String toAtomCategories(List<ProfileTag> tags) {
		StringBuilder sb = new StringBuilder(); 
		sb.append("<app:categories xmlns:atom='http://www.w3.org/2005/Atom' xmlns:app='http://www.w3.org/2007/app' xmlns:snx='http://www.ibm.com/xmlns/prod/sn'>");
		// A null or empty list still yields a valid empty app:categories element.
		if (tags != null && tags.size() > 0)
			for (ProfileTag tag : tags)
				sb.append("<atom:category term=\"").append(escapeXml(tag.getTerm())).append("\" />");
		return sb.append("</app:categories>").toString();
	}

	/**
	 * Matches case-insensitively and returns the first hit; a null tag never matches.
	 */
	public static ProfileTag findTag(ProfileTags tags, String tag) {
		if (tags != null && tags.getTags() != null) {
			for (ProfileTag tTag : tags.getTags())
				if (tTag.getTerm().equalsIgnoreCase(tag))
					return tTag;
		}
		return null;
	}

	/**
	 * Set the target and flagged keys into all the ProfileTag objects
	 * 
	 * @param tags Object to update
	 */
	public static void propagateKeys(ProfileTags tags) {
		List<ProfileTag> objTags = tags.getTags();
		if (objTags != null)
			for (ProfileTag tag : objTags) {
				tag.setTargetKey(tags.getTargetKey());
				tag.setFlaggedKey(tags.getFlagByKey());
			}
	}

	/**
	 * Reconcile the tags of another <code>ProfileTags</code> object into the target, considering
	 * flags and frequencies. If the target contains flagged tags not on toMerge,
	 * they will remain.
	 * 
	 * @param target Instance that will receive the merged tags
	 * @param toMerge Instance that will be merged to target
	 */
	public static void mergeTags(ProfileTags target, ProfileTags toMerge) {
		// Only tags present in toMerge are visited, so target tags missing from toMerge are left
		// untouched.
		for (ProfileTag tgTag : toMerge.getTags())
			applyTagFlag(target, tgTag);
	}

	/**
	 * Example: the target tag has frequency 3 and is flagged, and toMerge is unflagged, so it
	 * becomes 2 and unflagged. At frequency 1 it is removed instead. Flagging a frequency 2 tag
	 * raises it to 3.
	 */
	public static void applyTagFlag(ProfileTags target, ProfileTag toMerge) {
		ProfileTag oTag = findTag(target, toMerge.getTerm());
		boolean tgFlag = Boolean.valueOf(toMerge.getFlagged());
		if (oTag != null) {
			if (tgFlag != Boolean.valueOf(oTag.getFlagged())) {
				int freq = oTag.getFrequencyAsInt();
				if (tgFlag) {
					oTag.setFrequency(freq + 1);
					oTag.setFlagged("true");
				} else { // Remove tag or just update the frequency to show others flagged it
					if (freq > 1) {
						oTag.setFrequency(freq - 1);
						oTag.setFlagged(null);
					} else
						target.getTags().remove(oTag);
				}
			} // Else do nothing, flag already set for both
		} else if (tgFlag) // Add the missing tag if was flagged
			target.addTags(toMerge);
	}

	/**
	 * Reads all the entries on the cursor into a <code>ProfileTags</code> object.
	 * The cursor will remain open
	 * 
	 * @param cur Cursor to read
	 * @return A ProfileTags object with all the ProfileTag instances
	 *         present on the cursor.
	 */
	public static ProfileTags readTags(Cursor cur) {
		ProfileTags retObj = new ProfileTags();
		// The add-tag permission comes from the active account; with no account it is false.
		retObj.setCanAddTag(AccountManager2.getActiveAccount() != null &&
				Boolean.parseBoolean(AccountManager2.getActiveAccount().getCanAddTags()));
		
		// A null or empty cursor gives an object with no tags. The cursor is left past the last
		// row and is not closed.
		if (cur != null && cur.moveToFirst()) {
			while (!cur.isAfterLast()) {
				ProfileTag tmp = new ProfileTag();
				tmp.read(cur);

				retObj.addTags(tmp);
				cur.moveToNext();
			}
		}
		return retObj;
	}

	public static String escapeXml(String xml) {
		// '&' is replaced first so the entities added afterwards are not escaped a second time.
		return xml.replace("&", "&amp;").
				replace("<", "&lt;").
				replace("\"", "&quot;").
				replace("'", "&apos;");
	}

	public static String unescapeXml(String xml) {
		// "&amp;" is replaced last so that "&amp;quot;" turns into "&quot;" rather than a quote.
		return xml.replace("&apos;", "'").
				replace("&quot;", "\"").
				replace("&amp;", "&");
	}

	public static TextView getTermView(View v) {
		return (TextView) v.findViewById(R.id.tagsTermContainer);
	}
	public static TextView getFrequencyView(View v) {
		return (TextView) v.findViewById(R.id.tagsFrequencyContainer);
	}
}
