/*
 * Posts a text status update to the board and records it locally. prepare inserts the draft Update
 * under the parent URI with the default, network, org and mine flags set. performRequest sends the
 * message only as request headers with no body, then reads the new entry id and server time from
 * the response. persist stores them via the base class and, on success, re-points the entry URI
 * segment at the server id. Subclasses extend the headers through addMessageParams.
 */
package com.ibm.lotus.connections.mobile.pages.news.posting;

import android.content.ContentValues;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.news.model.Update;
import com.ibm.lotus.connections.mobile.providers.UpdatesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.Base64Encoder;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class PostStatus extends ModelEditTransaction {
	protected void addMessageParams(Map<String, String> params) throws IOException {
		EncryptedText status = ((Entry) model).getContent();
		
		params.put("X_LConn_MV_Message_Type", "status");
		// A missing content is sent as the Base64 encoding of an empty string rather than omitted.
		params.put("X_LConn_MV_Message_Summary", Base64Encoder.encode(status == null ? "" : status.getTextAsString()));
	}

	@Override
	protected String getPath() {
		// A null path means no request body; the status travels in the headers built by
		// addMessageParams.
		return null;
	}

	@Override
	protected String getUrl() {
		// The userid is added through Uri's builder, which encodes it as a query parameter.
		return Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/atom/mv/theboard/entry/status.do", "profiles"))
			.buildUpon()
			.appendQueryParameter("userid", AccountManager2.getActivePerson().getUserId())
			.toString();
	}

	@Override
	public void performRequest() throws IOException {
		// values must exist before addMessageParams runs, since subclasses write extra columns
		// into it there; the map's initial capacity of 2 matches the two headers added in this
		// class.
		values = new ContentValues();

		Map<String,String> headers = new HashMap<String,String>(2);
		
		addMessageParams(headers);
		
		HttpResponse response = AtomClient.getInstance().post(getUrl(), null, headers);
		MobileFileUtils.consumeEntity(response.getEntity());
		
		Uri location = Uri.parse(response.getFirstHeader("Location").getValue());
		
		// The entry id is the entryId query parameter of the Location header; an unparseable Date
		// header leaves UPDATED and PUBLISHED unset.
		values.put("ID", location.getQueryParameter("entryId"));

		try {
			Date updateTime = DateUtils.parseDate(response.getFirstHeader("Date").getValue());
			
			DateConverter.INSTANCE.write(updateTime, "UPDATED", values, null);
			DateConverter.INSTANCE.write(updateTime, "PUBLISHED", values, null);
			
		} catch (DateParseException e) {}
	}
	
	@Override
	protected StorableModelObject createModel() {
		return createEntry();
	}

	@Override
	public void prepare() {
		Update model = (Update) this.model;
		String entryIdSegment = getEntryUriSegment();
		
		model.setIdAsString(entryIdSegment);
		model.setIsDefaultAsBoolean(true);
		model.setIsNetworkAsBoolean(true);
		model.setIsOrgAsBoolean(true);
		model.setIsMineAsBoolean(true);
		
		context.getContentResolver().insert(getParentUri(), model.getContentValues());
	}
	
	@Override
	protected Uri getTargetUri() {
		return UpdatesProvider.OWN_URI;
	}
		
	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_update_post);
	}
	
	@Override
	public int getRetryLimit() {
		return 0;
	}
	
	@Override
	public void persist() {
		super.persist();
		
		if (isSuccess()) {
			setEntryUriSegment(values.getAsString("ID"));
		}
	}
	
	protected Entry createEntry() {
		return new Update();
	}
}
