package com.pelrara.android.common.integration;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class WebexMeetingIntents {

	/**
	 * Builds a Webex meeting intent.
	 * @param webexMeetingUrl The url of the join link for the meeting that matches one of the following formats:
	 * https://domain.meetingType.webex.com/joinservice/site/logintype?MK=XXXXXXXXXXX or
	 * https://domain.webex.com/joinservice/site/logintype/meeting/download/xxxxxxxxxxxxxxxxx?MK=XXXXXXXXXXX
	 * @param meetingPassword An optional password used to authenticate against the
	 * meeting service. This will be used instead of the one provided if the url contains it.
	 * @return The Webex meeting intent. Please note that this method only formats the intent and does not verify
	 * if a Webex meeting app is installed and can handle the intent provided.
	 */
	public static Intent buildWebexMeetingIntent(String webexMeetingUrl, String meetingPassword) {
		// Stays null when the URL is empty or carries no MK parameter.
		Intent webexMeetingIntent = null;
		if (!TextUtils.isEmpty(webexMeetingUrl)) {
			Uri webexUrlUri = Uri.parse(webexMeetingUrl);
			// Lookup is case-sensitive and returns the decoded value, so only an exact "MK" key is
			// found.
			String meetingKeyQueryParameter = webexUrlUri.getQueryParameter("MK");
			if (!TextUtils.isEmpty(meetingKeyQueryParameter)) {
				Uri.Builder uriBuilder = new Uri.Builder();
				uriBuilder.scheme("wbx");
				uriBuilder.authority("meeting");
				uriBuilder.appendQueryParameter("MK", meetingKeyQueryParameter);
				// A password passed in wins; the URL's MPW is used only when the argument is null
				// or empty.
				if (TextUtils.isEmpty(meetingPassword)) {
					meetingPassword = webexUrlUri.getQueryParameter("MPW");
				}
				if (!TextUtils.isEmpty(meetingPassword)) {
					uriBuilder.appendQueryParameter("MPW", meetingPassword);
				}
				webexMeetingIntent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
			}
		}
		return webexMeetingIntent;
	}
}
