/*
 * Deletes one comment on the server. The comment URL comes from the transaction's extra data plus
 * the comment's source ID and comment ID, and the result is applied to the parent URI. Only one
 * retry is allowed.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.files.model.Comment;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class DeleteComment extends EditTransactionBase {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	@Override
    protected StorableModelObject createModel() {
        return createEntry();
    }	
	
	@Override
	protected String getUrl() {
		// Extra data is the first argument to commentEntryPath, so it must be set before the URL
		// is built.
		final String path = FilesDataProvider.commentEntryPath(this.getExtraData(), 
				((Comment)this.model).getSourceId(), ((Comment)this.model).getId());
		return ServerConfig.getCurrentInstance().buildServiceUrl(path, "files");
	}
	
	@Override
	protected Uri getTargetUri() {
		// The target is the parent collection, not the comment entry itself.
		return getParentUri();
	}
	
	@Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.err_delete_comment);
    }
	
	@Override
    public int getRetryLimit() {
        return 1;
    }
	
    /**
     * createModel delegates here, so overriding createEntry changes the model type this
     * transaction fills.
     */
    protected Entry createEntry() {
        return new Comment();
    }
}
