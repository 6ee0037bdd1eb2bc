/*
 * Submits a library document's draft for review and, when a note is given, opens the draft's
 * comments afterwards. performRequest posts an Atom entry holding the document id and the optional
 * approval comment to the draft entry URL, with submit and lock flags, and keeps the response
 * values. onSuccess starts the draft comments screen only when the handler allows review and the
 * extra data is not empty. The wrapper tags come from separate protected methods that a subclass
 * may override.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewEntryTask extends ModelEditTransaction
{
	@Override
	protected String getPath()
	{
		// Example: an id of abc gives <entry ...><id>urn:lsid:ibm.com:td:abc</id>, then the
		// optional approvalComment, then </entry>.
		StringBuilder sb = new StringBuilder(getEntryOpenTag());
		sb.append(((DocLibraryEntry)model).getId());
		sb.append(getIdCloseTag());
		
		if (!TextUtils.isEmpty(getExtraData()))
		{
			sb.append("<approvalComment xmlns=\"urn:ibm.com/td\">");
			// HTML encoding escapes characters such as < and & in the note, so they do not break
			// the XML body.
			sb.append(TextUtils.htmlEncode(getExtraData()));			
			sb.append("</approvalComment>");
		}		
		
		sb.append(getEntryCloseTag());
		
		return sb.toString();
	}

	
	protected String getEntryOpenTag()
	{
		return "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:td:";		
	}
	
	
	protected String getIdCloseTag()
	{
		return "</id>";
	}
	
	protected String getEntryCloseTag()
	{
		return "</entry>";
	}
	
	
	@Override
	protected String getUrl()
	{
		DocLibraryEntry doc = (DocLibraryEntry) model;
		String path =  DocLibraryDataService.draftEntryPath(doc.getLibraryId(), doc.getId());
		// appendSubmitParams adds its parameters behind a leading ?, which assumes the built URL
		// carries no query yet.
		return appendSubmitParams(DocLibraryUtils.buildUrlFromLibrary(context, doc.getLibraryId(), path));		
	}
	
	
	protected String appendSubmitParams(String url)
	{
		return url.concat("?submit=true&lock=true");
	}
		

	@Override
	protected Uri getTargetUri()
	{
		return getEntryUri();
	}
	
	
	@Override
	public CharSequence getNotificationTitle()
	{
		return context.getString(R.string.err_start_review);
	}
	
	
	@Override
	protected StorableModelObject createModel()
	{
		return new DocLibraryEntry();
	}
	
	
	@Override
	public void performRequest() throws IOException
	{
    	Map<String, String> requestHeaders = new HashMap<String, String>();
    	requestHeaders.put("Content-Type","application/atom+xml; charset=UTF-8");
    	requestHeaders.put("X-Update-Nonce", "X-Update-Nonce");
    	// The body travels as a POST, and this header asks the server to handle it as a PUT.
    	requestHeaders.put("X-Method-Override", "PUT");
		
		StorableModelObject response = AtomClient.getInstance().post(getUrl(), getPath(), createModel(), requestHeaders);
		if (response != null)
			values =  response.getContentValues();	
	}
	
	
	@Override
	protected void onSuccess()
	{
		if (isReviewable() && !TextUtils.isEmpty(getExtraData()))
		{
			// Segments 1 and 2 of the entry URI are passed as the two ids that the draft comments
			// URI is built from.
			List<String> seg = getEntryUri().getPathSegments();
			Uri u = DocLibraryProvider.buildDraftCommentsUri(seg.get(1), seg.get(2));
			IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
			Intent i = builder.createIntent(context, u, 3, true);
			builder.startIntent(context, i);
		}
	}

	
	protected boolean isReviewable()
	{
		// A null model counts as not reviewable, so in that case onSuccess opens nothing.
		return (model != null) ? FileActions.getHandler((DocLibraryEntry)model).canReview((DocLibraryEntry)model) : false;
	}
}
