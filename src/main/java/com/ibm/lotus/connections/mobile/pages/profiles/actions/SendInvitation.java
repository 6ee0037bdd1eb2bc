/*
 * Sends a colleague invitation to the profile named by the entry URI segment. prepare records a
 * local unconfirmed connection from the active account's user to that profile under the
 * connections URI. getPath supplies the Atom entry sent to the URL that getUrl builds. The model
 * is a new empty Connection that is never fetched from the server, and its content text becomes
 * the invitation message.
 */
package com.ibm.lotus.connections.mobile.pages.profiles.actions;

import android.content.ContentValues;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.profiles.model.Connection;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class SendInvitation extends ModelEditTransaction{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    "
			+ "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	@Override
	protected StorableModelObject createModel() {
		return createConnection();
	}

	@Override
	protected Uri getTargetUri() {
		return Uri.withAppendedPath(ProfilesProvider.profilesUri, getEntryUriSegment());
	}

	@Override
	public void prepare() {
		// Record a local unconfirmed connection to the targeted profile
		ContentValues values = new ContentValues();
		// The source is the signed-in account and the target is the invited profile. The row goes
		// to getParentUri, which is keyed by the same active user id, so the source and the parent
		// URI always match.
		values.put("SOURCEID", AccountManager2.getActiveAccount().getUserId());
		values.put("TARGETID", getEntryUriSegment());
		values.put("STATUS", "unconfirmed");
		context.getContentResolver().insert(getParentUri(), values);
	}

	@Override
	protected Uri getParentUri() {
		// The active account is read again on each call, so this depends on the same account
		// staying active from prepare to the request.
		return Uri.withAppendedPath(ProfilesProvider.connectionsUri, AccountManager2.getActiveAccount().getUserId());
	}

	@Override
	protected String getUrl() {
		// For example, user id u1 gives the profiles service URL plus
		// ?userid=u1&connectionType=colleague. appendQueryParameter encodes each value.
		String baseUrl = ServerConfig.getCurrentInstance().buildServiceUrl("/atom/connections.do", "profiles");
		Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
		builder.appendQueryParameter("userid", getEntryUriSegment());
		builder.appendQueryParameter("connectionType", "colleague");
		return builder.toString();
	}

	@Override
	public boolean usesModelFetch() {
		// The model is not fetched from the server; the fresh Connection from createConnection is
		// used as is.
		return false;
	}

	@Override
	public int getRetryLimit() {
		return 2;
	}

	@Override
	public CharSequence getNotificationTitle() {
		return TextFormatUtils.formatWithAppName(context, R.string.err_sending_invitation);
	}

	/**
	 * Returns a new empty Connection, typed as Entry so that getPath can read its content.
	 */
	protected Entry createConnection() {
		Connection connection = new Connection();
		return connection;
	}
	@Override
	protected String getPath() {
		// Casts the model to Entry and sends its content text as the invitation message. The
		// model's content must therefore be filled in before the body is built.
		return AtomEntryBuilder.buildConnectionEntry(((Entry) model).getContent().getText());
	}

	@Override
	public void onSuccess() {
		Toast.makeText(context, R.string.msg_invitation_sent, Toast.LENGTH_LONG).show();
	}

}
