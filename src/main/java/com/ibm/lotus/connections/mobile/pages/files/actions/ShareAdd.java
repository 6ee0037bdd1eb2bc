/*
 * Posts a feed of role entries, one for each share in the model's DocLibraryFileShareList, to the
 * members feed of a library document. The library and document ids come from the last two segments
 * of the entry URI, and DocLibraryUtils builds the server URL from the library. The reply body is
 * handed to consumeEntity and is not parsed. Once the request succeeds, persist writes each
 * share's content values under the entry URI in one bulkInsert and shows a short confirmation.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryFileShareList;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryShare;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Adds member shares to a library document: one role entry per share is posted to the document's
 * members feed, in the role-feed form FolderPeopleShareTask uses. The entry URI is the document's
 * shares URI (.../libraryId/documentId), under which the new share rows are stored on success.
 */
public class ShareAdd extends ModelEditTransaction
{
    /**
     * "<arg1>" is the library id and "<arg2>" the document id; the feed beside the member entries
     * of DocLibraryDataService.memberEntryPath.
     */
    private static final String MEMBERS_FEED_PATH = "/atom/library/<arg1>/document/<arg2>/members/feed";

    @Override
    protected String getPath()
    {
        StringBuilder builder = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\">");
        // An empty share list still produces an empty feed element, and that feed is posted.
        for (DocLibraryShare share : getShares())
        {
            builder.append("<entry>");
            builder.append("<content atom:type=\"application/xml\" xmlns:atom=\"http://www.w3.org/2005/Atom\">");
            builder.append("<role xmlns=\"http://www.ibm.com/xmlns/prod/composite-applications/v1.0\" ca:type=\"");
            // htmlEncode escapes quotes, ampersands and angle brackets, so each value stays inside
            // its attribute. String.valueOf accepts the value whatever its type.
            builder.append(TextUtils.htmlEncode(String.valueOf(share.getRole())));
            builder.append("\" xmlns:ca=\"http://www.ibm.com/xmlns/prod/composite-applications/v1.0\"><member ca:id=\"");
            builder.append(TextUtils.htmlEncode(String.valueOf(share.getId())));
            builder.append("\" ca:type=\"");
            builder.append(TextUtils.htmlEncode(String.valueOf(share.getMemberType())));
            builder.append("\"/>");
            builder.append("</role>");
            builder.append("</content>");
            builder.append("</entry>");
        }
        builder.append("</feed>");
        return builder.toString();
    }

    @Override
    protected String getUrl()
    {
        // The entry URI needs at least two path segments here. For a path ending in /L1/D9,
        // libraryId is L1, documentId is D9, and the path becomes
        // /atom/library/L1/document/D9/members/feed.
        List<String> segments = getEntryUri().getPathSegments();
        String libraryId = segments.get(segments.size() - 2);
        String documentId = segments.get(segments.size() - 1);
        String path = MEMBERS_FEED_PATH.replace("<arg1>", libraryId).replace("<arg2>", documentId);
        return DocLibraryUtils.buildUrlFromLibrary(context, libraryId, path);
    }

    @Override
    public void performRequest() throws IOException
    {
        Map<String, String> headers = new HashMap<>(2);
        headers.put("Content-Type", "application/atom+xml; charset=UTF-8");
        headers.put("X-Update-Nonce", "X-Update-Nonce");
        // When the response is null, the consume step is skipped.
        HttpResponse response = AtomClient.getInstance().post(getUrl(), getPath(), headers);
        if (response != null)
        {
            MobileFileUtils.consumeEntity(response.getEntity());
        }
    }

    @Override
    public void persist()
    {
        if (isSuccess())
        {
            List<DocLibraryShare> shares = getShares();
            // There is one row per share, kept in the same order as the model's list.
            ContentValues[] rows = new ContentValues[shares.size()];
            for (int i = 0; i < rows.length; i++)
            {
                rows[i] = shares.get(i).getContentValues();
            }
            // When there are no shares the insert is skipped, but the confirmation toast is still
            // shown.
            if (rows.length > 0)
            {
                context.getContentResolver().bulkInsert(getEntryUri(), rows);
            }
            Toast.makeText(context, R.string.files_share_confirmation, Toast.LENGTH_SHORT).show();
        }
    }

    private List<DocLibraryShare> getShares()
    {
        // The cast relies on model being the DocLibraryFileShareList that createModel returns.
        return ((DocLibraryFileShareList) model).getShares();
    }

    @Override
    protected Uri getTargetUri()
    {
        // As in FolderShareBase, no target URI is given. The share rows are written by persist
        // instead.
        return null;
    }

    @Override
    public CharSequence getNotificationTitle()
    {
        return context.getText(R.string.err_share_file);
    }

    @Override
    public int getRetryLimit()
    {
        // This matches the retry limit of the folder share tasks in FolderShareBase.
        return 2;
    }

    @Override
    protected StorableModelObject createModel()
    {
        // This holds the shares that both getPath and persist read.
        return new DocLibraryFileShareList();
    }
}
