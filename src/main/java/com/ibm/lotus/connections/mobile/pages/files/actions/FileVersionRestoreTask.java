/*
 * Restores an older file version by posting an entry to the file's entry URL with submit and
 * createVersion set. The entry names the version's UUID and carries a localized change summary.
 * The server replies with a new FileVersion, which takes the old version's permissions and source
 * id plus the summary text. That new version then replaces the model and the entry URI segment.
 * persist bulk-inserts the new version under the parent URI and invalidates the data-service entry
 * for the source file.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.files.model.FileVersion;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

public class FileVersionRestoreTask extends EditTransaction
{
    @Override
    protected String getUrl()
    {
        FileVersion version = (FileVersion) model;
        // The library id and source id come from the version being restored; the query asks the
        // server to create a new version.
        String dataFilesEntryUri = FilesDataProvider.entryPath(version.getLibraryId(), version.getSourceId());
        String url = dataFilesEntryUri + "?submit=true&createVersion=true";
        return ServerConfig.getCurrentInstance().buildServiceUrl(url, "files");
    }

    @Override
    public void performRequest() throws IOException
    {
        FileVersion version = (FileVersion) model;
        String versionLabel = version.getVersionLabel();
        
        // Get internationalized label string
        String userFriendlyLabel = ConnectionsApplication.getUiConfig().formatVersion(versionLabel);
        // Formats the display label into the localized restore text. The same string is sent as
        // the change summary and stored on the returned version.
        String restoreString = context.getString(R.string.files_restore_version,
                                                 userFriendlyLabel);

        // Build the XML entry for atompub put
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
        xml.append("<changeSummary xmlns=\"urn:ibm.com/td\">");
        xml.append(restoreString);
        xml.append("</changeSummary>");
        xml.append("<versionUuid xmlns=\"urn:ibm.com/td\">");
        xml.append(version.getIdAsString());
        xml.append("</versionUuid>");
        xml.append("</entry>");
        
        // The URL is taken while the model is still the old version, because getUrl reads its
        // library and source ids.
        String url = getUrl();
        // The post parses the server's response into a fresh FileVersion.
        FileVersion newVersion = (FileVersion) AtomClient.getInstance().post(url, xml.toString(), new FileVersion());
     
        // Update the returned info with applicable restored version values
        EncryptedText encryptedText = new EncryptedText();
        encryptedText.setTextAsString(restoreString);
        newVersion.setSummary(encryptedText);
        newVersion.setPermissions(version.getPermissions());
        // Permissions and source id are carried over from the restored version; persist uses this
        // source id to find the file URI it invalidates.
        newVersion.setSourceId(version.getSourceId());
        
        // From here on, getEntryUriSegment and the model refer to the new version, not the one
        // that was restored.
        setEntryUriSegment(newVersion.getIdAsString());
        model = newVersion;
    }

    @Override
    protected Uri getTargetUri()
    {
        // The new version row is stored under the parent URI.
        return getParentUri();
    }

    @Override
    public CharSequence getNotificationTitle()
    {
        return context.getString(R.string.err_restoring_version);
    }

    @Override
    protected StorableModelObject createModel()
    {
        return new FileVersion();
    }

    @Override
    public void persist()
    {
        if (isSuccess()) {
            // Runs only after success and inserts the single new version row.
            context.getContentResolver().bulkInsert(getParentUri(),
                    new ContentValues[] { model.getContentValues() });
            
            // Update the local data provider version of the file representing this version
            DataService.invalidateUri(context, FilesProvider.fileUri(((FileVersion) model).getSourceId()));
        }
    }

    @Override
    public int getRetryLimit()
    {
        return 2;
    }
}
