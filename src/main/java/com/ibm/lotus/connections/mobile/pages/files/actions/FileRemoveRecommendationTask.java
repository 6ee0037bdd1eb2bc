/*
 * Removes the current user's recommendation of a file by sending a request to the file's
 * recommendation link, resolved against the files service. The model is a File made through
 * createEntry, which subclasses may override, as they may getContentUri. persist does nothing. The
 * local row is changed in onFinish instead, and only after success, by setting the link to NONE
 * and lowering the stored count by one.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class FileRemoveRecommendationTask extends EditTransactionBase
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    @Override
    protected StorableModelObject createModel()
    {
        return createEntry();
    }

    @Override
    protected String getUrl()
    {
        // Get the current ServerConfig object
        ServerConfig config = ServerConfig.getCurrentInstance();
        
        // Get the rel = recommended link and convert it to be a valid URL
        String recommendationUrl = ((File)model).getRecommendationLink();
        // The link from the model may be relative; buildUrlWithScheme turns it into a full
        // files-service URL.
        return config.buildUrlWithScheme("files", recommendationUrl);
    }
    
    protected Entry createEntry()
    {
        return new File();
    }
    
    @Override
    protected Uri getTargetUri()
    {
      // Targets the file's row under the files provider, keyed by the model id.
      return Uri.withAppendedPath(FilesProvider.filesUri, ((File)model).getId());
    }

    @Override
    public CharSequence getNotificationTitle() 
    {
        // Capability 2 chooses between the like wording and the recommendation wording for the
        // error title.
        return context.getText(ServerConfig.getCurrentInstance().hasCapability(2) ?
                                             R.string.err_remove_file_like:R.string.err_remove_file_recommendation);
    }

    @Override
    public CharSequence getErrorMessage()
    {
        // No error message required
        return null;
    }

    @Override
    public int getRetryLimit()
    {
        return 3;
    }

    @Override
    public void persist()
    {
        // Do nothing
    }

    @Override
    public void onFinish()
    {
        super.onFinish();
        
        // Update local copy only if the server removed the recommendation
        if(isSuccess())
        {
            CommonFile file = (CommonFile)model;
            file.setRecommendationLink("NONE");
            // The stored count is a string, so "3" becomes "2". parseInt throws if the value is
            // not a decimal integer, and the local update then does not happen.
            int likes = Integer.parseInt(file.getRecommendations()) - 1;
            file.setRecommendations(Integer.toString(likes));
            
            ContentValues values = new ContentValues(2);
            values.put("RECOMMENDATIONS", file.getRecommendations());
            values.put("RECOMMENDATIONLINK", "NONE");

            // The new count and the NONE link are both written to the row from getContentUri,
            // which defaults to the entry URI.
            context.getContentResolver().update(getContentUri(), values, null, null);
        }
    }

    protected Uri getContentUri()
    {
        // Default subclass behavior
        return getEntryUri();
    }
}
