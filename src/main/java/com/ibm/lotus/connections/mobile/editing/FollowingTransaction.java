/*
 * Follows a resource: posts to the follow service's Atom resources feed and keeps the first
 * returned record's content values. ModelEditTransaction.persist then writes those values to the
 * entry.
 */
package com.ibm.lotus.connections.mobile.editing;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.following.model.FollowingRecord;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

public abstract class FollowingTransaction extends ModelEditTransaction {

	@Override
	protected StorableModelObject createModel() {
		return new FollowingRecord();
	}
	
	protected Feed<?> createFeed() {
		return new Feed<FollowingRecord>(FollowingRecord.class);
	}
	
	protected abstract String getSourceParam();
	
	protected abstract String getTypeParam();
	
	@Override
	protected String getUrl() {
		// The service URL is built for the source, and source and type are also added as query
		// parameters.
		ServerConfig c = ServerConfig.getCurrentInstance();
		Uri.Builder urlBuilder = Uri.parse(
				c.buildServiceUrl("/follow/atom/resources", getSourceParam())
				).buildUpon();
		urlBuilder.appendQueryParameter("source", getSourceParam());
		urlBuilder.appendQueryParameter("type", getTypeParam());
		return urlBuilder.toString();
	}
	
	@Override
	public void performRequest() throws IOException {
		
		Feed<?> result = AtomClient.getInstance().post(getUrl(), getPath(), createFeed());

		// With a null or empty response, values stays null, so persist writes nothing but still
		// calls onSuccess.
		if (result != null && result.getElements() != null && result.getElements().size() > 0)
			values = ((FollowingRecord) result.getElements().get(0)).getContentValues();
	 }
}
