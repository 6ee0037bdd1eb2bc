/*
 * Unfollows a resource by sending the request to the edit link stored on the FollowingRecord
 * model. createModel supplies the empty record that the cast in getUrl relies on.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.following.model.FollowingRecord;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * An {@link EditTransactionBase} which handles unfollowing a followed resource.
 */
public class FollowingRecordDelete extends EditTransactionBase {
	@Override
	protected StorableModelObject createModel() {
		return new FollowingRecord();
	}
	
	@Override
	protected String getUrl() {
		// The URL is taken as-is from the record rather than built through ServerConfig.
		return ((FollowingRecord)model).getEditLink();
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return TextFormatUtils.formatWithAppName(context, R.string.err_unfollowing_resource);
	}

	@Override
	public int getRetryLimit() {
		// Seven retries are allowed.
		return 7;
	}
}
