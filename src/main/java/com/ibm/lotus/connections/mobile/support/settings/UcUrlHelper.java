/*
 * Builds the URL or view intent for calling, chatting with or meeting a contact. buildUrl picks
 * the call, chat or meet template from the current ServerConfig by type. fillTemplate then
 * replaces the template's placeholders with URI-encoded contact data and callbacks. buildIntent
 * wraps the filled URL in an ACTION_VIEW intent.
 */
package com.ibm.lotus.connections.mobile.support.settings;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.contacts.Contact;
import com.ibm.lotus.connections.mobile.services.ContactsServiceProvider;
import com.ibm.lotus.connections.mobile.services.ProfilesContentHandler;
import com.pelrara.android.common.logging.AppLogger;

import java.util.Properties;

/**
 *
 * This class reads UC configuration from ServerConfig, fills templates and produces either URL strings and intents.
 *
 */
public class UcUrlHelper {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Inc., 5724-S68, Copyright Example Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Inc.";
	
	public static String callType = "call";
	public static String chatType = "chat";
	public static String meetType = "meet";

	// placeholders replaced in the URL templates
	public static String sourceCallbackPlaceholder = "%source_callback%";
	public static String errorCallbackPlaceholder = "%error_callback%";
	public static String cancelCallbackPlaceholder = "%cancel_callback%";
	public static String successCallbackPlaceholder = "%success_callback%";
	public static String firstNamePlaceholder = "%first_name%";
	public static String lastNamePlaceholder = "%last_name%";
	public static String userNamePlaceholder = "%user_name%";
	public static String phoneNumberPlaceholder = "%phone_number%";

	// result identifiers
	public static String successResult = "x-success";
	public static String errorResult = "x-error";
	public static String cancelResult = "x-cancel";

	public static Properties properties = null;
	
	public static Intent buildIntent(String type, Contact contact) {
		String url = buildUrl(type, contact);
		Intent intent;
		try {
			// A parse failure is logged and yields a null intent, so callers must check for null.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} catch (Exception ex) {
			AppLogger.logFine("UCHelper: Error parsing uri: " + url);
			intent = null;
		}
		return intent;
	}

	public static String buildUrl(String type, Contact contact) {
		// An unrecognized type leaves the template empty, which fills to an empty URL.
		String template = "";
		if (callType.equals(type)) {
			template = ServerConfig.getCurrentInstance().getCallUri();
		} else if (chatType.equals(type)) {
			template = ServerConfig.getCurrentInstance().getChatUri();
		} else if (meetType.equals(type)) {
			template = ServerConfig.getCurrentInstance().getMeetUri();
		}

		return fillTemplate(template, contact);
	}

	public static String fillTemplate(String template, Contact contact) {
		// The contact's URI, encoded, fills the cancel, error and success callbacks alike; with no
		// URI, those placeholders become empty.
		String uri = ContactsServiceProvider.buildContactUri(contact);
		String escapedString = "";
		if (uri != null) {
			escapedString = Uri.encode(uri);
		}

		String filledURL = template.replace(cancelCallbackPlaceholder, escapedString);
		filledURL = filledURL.replace(errorCallbackPlaceholder, escapedString);
		filledURL = filledURL.replace(successCallbackPlaceholder, escapedString);

		String newName;
		// The display name is preferred, and the full name is used when it is empty.
		if (!TextUtils.isEmpty(contact.getDisplayName())) {
			newName = contact.getDisplayName();
		} else {
			newName = contact.getFullName();
		}
		ProfilesContentHandler.NameParts nameHelper = ProfilesContentHandler.parseName(newName);
		// Name parts are URI encoded, like the callbacks.
		filledURL = filledURL.replace(firstNamePlaceholder, Uri.encode(nameHelper.getFirstName()));
		filledURL = filledURL.replace(lastNamePlaceholder, Uri.encode(nameHelper.getLastName()));
		// A null user id or telephone becomes an empty string, so its placeholder is removed
		// rather than filled with null. Each value is URI-encoded, which turns a percent sign into
		// %25, so inserted text cannot form a placeholder matched by a later replace.
		filledURL = filledURL.replace(userNamePlaceholder, Uri.encode(contact.getObjectId() == null ? "" : contact.getObjectId()));
		filledURL = filledURL.replace(phoneNumberPlaceholder, Uri.encode(contact.getTelephone() == null ? "" : contact.getTelephone()));
		// The app name, encoded, fills the source callback placeholder.
		filledURL = filledURL.replace(sourceCallbackPlaceholder, Uri.encode(ServerConfig.getCurrentInstance().getAppName()));

		return filledURL;
	}
}
