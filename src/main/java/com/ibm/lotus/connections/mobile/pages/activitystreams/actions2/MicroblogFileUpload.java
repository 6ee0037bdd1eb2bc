/*
 * Uploads a local media file as a multipart form for a microblog attachment and copies the
 * server's reply into fileTransfer. upload() first tries to write an orientation-corrected copy to
 * tempFile3 and open fileStream, then runs the inherited upload. While tempFile3 is set,
 * openSourceStream and getMediaSize return the copy's stream and length instead of the
 * superclass's. createRequestEntity builds a body whose file part streams fileStream, so that
 * stream must be open before the entity is written; handleResponse reads the reply. Afterwards
 * fileStream is closed, the copy is deleted and the media path is removed from FileCache, whether
 * or not the upload succeeded.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.filetransfer.upload.FileUploadRequest;
import com.ibm.lotus.connections.mobile.filetransfer.upload.JsonResponse;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.support.BitmapUtils;
import com.ibm.lotus.connections.mobile.support.FileCache;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.mdm.MDM;
import com.pelrara.android.common.model.XmlRawCapture;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroblogFileUpload extends FileUploadRequest {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Opened in upload() and read by the entity's file part; writeTo closes it after copying, and
	 * upload() closes and nulls it again in its finally block.
	 */
	private InputStream fileStream = null;
	/**
	 * Orientation-corrected copy of the media, or null when none was made or making it failed; its
	 * presence switches openSourceStream and getMediaSize to the copy.
	 */
	private File tempFile3;

	/**
	 * Picks the value of the visibility form field: true sends "public", false sends "private".
	 */
	private boolean isPublic;

	public MicroblogFileUpload(Context context, Uri intentUri, boolean forPageSave, boolean isPublic) {
		
		super(context, intentUri, forPageSave, false);
		this.isPublic = isPublic;
	}
	
	// Create the request entity using the FileTransfer data
    @Override
    protected HttpEntity createRequestEntity() throws IOException {
    	
    	// The same title is sent as the label field and as the file part's filename.
    	String label = fileTransfer.getTitle();
    	
    	// Create the request entity
    	MultipartEntityBuilder builder = MultipartEntityBuilder.create()
    			.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
    			.setCharset(Consts.UTF_8);
    	
    	// Add the propagate form field
    	builder.addTextBody("propagate", "true");

		// Add the notification form field
    	builder.addTextBody("notification", "on");
		
		// Add the label form field
		builder.addTextBody("label", label, ContentType.create("text/plain", Consts.UTF_8));
		
		// Add the visibility form field
		builder.addTextBody("visibility", isPublic ? "public" : "private");
		
		// These empty text parts are still sent, and externalResourceType is always "microblog".
		builder.addTextBody("uploadFileTaggerTypeAhead", "");
		builder.addTextBody("externalResourceId", "");
		builder.addTextBody("externalResourceType", "microblog");
		builder.addTextBody("externalResourceUrl", "");
		
		// Add the file part
    	builder.addPart("file", new AbstractContentBody(ContentType.create(fileTransfer.getMimeType())) {
			
			@Override
			public String getTransferEncoding() {
				return "binary";
			}
			
			@Override
			public String getFilename() {
				return fileTransfer.getTitle();
			}
			
			@Override
			public long getContentLength() {
				return fileTransfer.getLocalMediaSizeAsLong();
			}
			
			@Override
			public void writeTo(OutputStream out) throws IOException {
				try {
					// Copies whatever fileStream yields and then closes it, so this body can be
					// written only once per opened stream.
					MobileFileUtils.copyStream(out, fileStream);
				} finally {
					fileStream.close();
				}
			}
		});
    	
    	// Set up MDM for the entity
    	return MDM.instance().getMdmSecureHttpEntity(builder.build());
    }

	@Override
	public void upload() throws IOException {
		try {
			// If creating the copy or opening the stream throws IOException, the catch deletes any
			// partial copy and reopens from the original media; an IOException on that second open
			// leaves the method.
			tempFile3 = BitmapUtils.fixOrientationToFile(context, Uri.parse(fileTransfer.getLocalMediaPath()), 1024, 100);
			fileStream = openUploadStream();
		} catch (IOException ex) {
			// Fall back to uploading the original media
			if (tempFile3 != null) {
				tempFile3.delete();
				tempFile3 = null;
			}
			// tempFile3 is null here, so openSourceStream goes to the superclass.
			fileStream = openUploadStream();
		} 
		try {
			super.upload();
		} finally {
			if (fileStream != null) {
				fileStream.close();
				fileStream = null;
			}
			if (tempFile3!= null) {
				tempFile3.delete();
				tempFile3= null;
			}
	        // Runs after success or failure, together with the cleanup above it.
	        FileCache.getInstance().removeFile(fileTransfer.getLocalMediaPath());
		}
	}

	@Override
	protected InputStream openSourceStream() throws IOException {
		return (tempFile3 == null ? super.openSourceStream() : new FileInputStream (tempFile3));
	}

	@Override
	protected long getMediaSize() throws IOException {
		return (tempFile3 == null) ? super.getMediaSize() : tempFile3.length();
	}

	@Override
	protected void handleResponse(HttpResponse response) throws IOException {
		// Reply shape: a JSON object that may hold "errorCode" and holds "extensions", an array of
		// {name, children} objects.
		String errorCode = null;
		JSONArray extensions = null;
		
		// Get the HTTP entity from the response
		HttpEntity entity = response.getEntity();
		
		// Parse the JSON response and read the error code and extensions
		JsonResponse potentialError = new JsonResponse();
	
		try {
			XmlRawCapture.parse(potentialError, entity.getContent());
			
			JSONObject json = potentialError.getResponse();
			if (json.has("errorCode"))
				errorCode = json.getString("errorCode");
			if (json.has("extensions"))
				extensions = json.getJSONArray("extensions");
			
        } catch (Exception e) {
        	e.printStackTrace();
        	// Any parse or JSON failure becomes an IOException that carries only the original
        	// message.
        	throw new IOException(e.getMessage());
        }

		// An errorCode takes priority: the upload fails even when extensions are present.
		if (errorCode != null) {
			throw new IOException("Upload error: " + errorCode);
		}

		if (extensions == null) {
			throw new IOException("Response missing extensions");
		}
		
		fileTransfer.setFileId(findExtensionValue(extensions, "td:uuid"));
		fileTransfer.setLibraryId(findExtensionValue(extensions,"td:libraryId"));
		// A missing td:versionLabel gives findExtensionValue null, and a missing or non-integer
		// value makes Integer.parseInt throw NumberFormatException, which is not an IOException.
		fileTransfer.setLocalVersionLabelAsFloat(Integer.parseInt(findExtensionValue(extensions,"td:versionLabel")));
		fileTransfer.setLocalVersionId(findExtensionValue(extensions,"td:versionUuid"));
		fileTransfer.setLocalLastmodifiedtimeAsDate(DateConverter.INSTANCE.parse(findExtensionValue(extensions,"td:modified")));
		fileTransfer.setTitle(findExtensionValue(extensions,"td:label"));

	}
	
	/**
	 * Returns the first child of the first extension whose name equals key, e.g.
	 * [{"name":"td:uuid","children":["abc"]}] with "td:uuid" gives "abc". Returns null for a null
	 * array, no match or empty children. An element without "name" raises JSONException, which is
	 * only logged, so the search stops and null is returned even if a later element would have
	 * matched.
	 */
	public String findExtensionValue(JSONArray extensions, String key) {
		String vstring = null;
		try {
			if (extensions != null) {
				for(int i=0; i<extensions.length(); i++) {
					JSONObject e = extensions.getJSONObject(i);
					if (e.getString("name").equals(key)) {
						vstring = e.getJSONArray("children").optString(0, null);
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vstring;
	}

}
