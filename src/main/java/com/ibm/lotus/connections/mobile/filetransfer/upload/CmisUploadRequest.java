/*
 * Uploads a file as a CMIS document through a multipart form, optionally attaches a video
 * thumbnail rendition, and copies the server's returned properties into the transfer record.
 * upload() first tries to write an orientation-corrected image copy to tempFile2. While that copy
 * exists, openSourceStream and getMediaSize read it instead of the source, and it is deleted once
 * the parent upload returns or throws. handleResponse checks the status embedded in the body and
 * aborts through createNotification when the file awaits moderation. Otherwise it stores the file
 * id, library id, version, timestamps, type, name and change token.
 */
package com.ibm.lotus.connections.mobile.filetransfer.upload;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.files.model.FileUploadInfo;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.support.BitmapUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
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

public class CmisUploadRequest extends FileUploadRequest {
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, "
			+ "Copyright Sample Vendor 2015    All Rights Reserved."
			+ " US Government Users Restricted Rights - Use, duplication or"
			+ " disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	/**
	 * Sent as the cmis:objectTypeId part.
	 */
	private String objectTypeId;

	/**
	 * Sent as the text "true" or "false" in snx:isPublic.
	 */
	private boolean isPublic;

	/**
	 * Set only by the second constructor; while it is null, no thumbnail rendition is attached.
	 */
	private FileUploadInfo uploadInfo;

	/**
	 * Non-null only inside upload() after an image copy was written; it is deleted and cleared in
	 * upload's finally block.
	 */
	private File tempFile2;

	public CmisUploadRequest(Context context, Uri mediaUri, boolean chunked,
					String objectTypeId, boolean isPublic) {
		// The update flag is false, so the whole file is sent and no delta is computed.
		super(context, mediaUri, chunked, false);
		this.objectTypeId = objectTypeId;
		this.isPublic = isPublic;
	}

	public CmisUploadRequest(Context context, Uri mediaUri, boolean chunked,
			String objectTypeId, boolean isPublic, FileUploadInfo uploadInfo) {
		// Chains to the first constructor so both share field setup, then adds the upload info.
		this(context, mediaUri, chunked, objectTypeId, isPublic);
		this.uploadInfo = uploadInfo;
	}

	@Override
	protected HttpEntity createRequestEntity() throws IOException {
		final String fileName = fileTransfer.getTitle();

		final MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				.setCharset(Consts.UTF_8);

		final ContentType stringType = ContentType.create("text/plain",
				Consts.UTF_8);

		// Object type and visibility are sent without the UTF-8 text type that the name parts
		// below use.
		builder.addTextBody("cmis:objectTypeId", objectTypeId);
		builder.addTextBody("cmis:name", fileName, stringType);
		// The same title is sent both as the document name and as the content stream file name.
		builder.addTextBody("cmis:contentStreamFileName", fileName, stringType);
		builder.addTextBody("snx:isPublic", Boolean.toString(isPublic));

		// Rendition parts are added only when the server reports capability 14, the MIME type
		// contains "video", a thumbnail path is known and that file exists; in every other case
		// they are skipped without error.
		if (ServerConfig.getCurrentInstance().hasCapability(14)) {
			// attach the video's thumbnail as a rendition
			if (fileTransfer.getMimeType().contains("video")
					&& uploadInfo != null
					&& uploadInfo.getVideoThumbnailPath() != null) {
				File thumbnail = new File(uploadInfo.getVideoThumbnailPath());
				if (thumbnail.exists()) {
					// Describes a single JPEG rendition at index 0, together with numRenditions
					// "1" and deleteRenditions "*".
					builder.addBinaryBody("snx:rendition.0.file", thumbnail,
							ContentType.create("image/jpeg"),
							thumbnail.getName());
					builder.addTextBody("snx:rendition.0.title",
							"video_preview.jpg");
					builder.addTextBody("snx:rendition.0.kind",
							"cmis:renditionTemplate");
					builder.addTextBody("snx:numRenditions", "1");
					builder.addTextBody("snx:deleteRenditions", "*");
				}
			}
		}

		final ContentType mediaType = ContentType
				.create(fileTransfer.getMimeType());

		// Streams the file the same way as the document-library upload and reports no charset for
		// the media part.
		builder.addPart("cmis:contentStream", new AbstractContentBody(mediaType) {
			
			@Override
			public void writeTo(OutputStream output) throws IOException {
				InputStream in = openUploadStream();
				try {
					MobileFileUtils.copyStream(output, in);
				} finally {
					in.close();
				}
				
			}
			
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
			public String getCharset() {
				return null;
			}
		});

		return MDM.instance().getMdmSecureHttpEntity(builder.build());
	}

	@Override
	public void upload() throws IOException {
		try {
			// A relative URI, such as a plain path with no scheme, is re-encoded before being
			// parsed again.
			Uri uri = Uri.parse(this.fileTransfer.getLocalMediaPath());
			if (uri.isRelative()) {
				uri = Uri.parse(Uri.encode(this.fileTransfer.getLocalMediaPath()));
			}
			// An IOException from the orientation fix leaves tempFile2 null, so the source is
			// uploaded unchanged.
			this.tempFile2 = BitmapUtils.fixOrientationToFile(this.context, uri, 1024, 100);
		} catch (IOException e) {
			// Not an image: the original file is uploaded.
		}
		try {
			// The finally block deletes the temporary copy whether the upload succeeds or throws,
			// and resets the field so later reads fall back to the source.
			super.upload();
		} finally {
			if (this.tempFile2 != null) {
				this.tempFile2.delete();
				tempFile2 = null;
			}
		}
	}

	@Override
	protected InputStream openSourceStream() throws IOException {
		// Reads the orientation-corrected copy when one exists; otherwise reads the parent's
		// source stream.
		return (tempFile2 == null) ? super.openSourceStream() : new FileInputStream(tempFile2);
	}

	@Override
	protected long getMediaSize() throws IOException {
		// Reports the copy's length when the copy is the one being sent.
		return (tempFile2 == null) ? super.getMediaSize() : tempFile2.length();
	}

	@Override
	protected void handleResponse(HttpResponse response) throws IOException {

		HttpEntity entity = response.getEntity();

		JSONArray properties = null;
		JSONObject moderation = null;
		JsonResponse jsonResponse = new JsonResponse();
		try {
			XmlRawCapture.parse(jsonResponse, entity.getContent());
			JSONObject json = jsonResponse.getResponse();
			// Both objects are optional while parsing; their presence is checked only after the
			// status check.
			if (json.has("moderation")) {
				moderation = json.getJSONObject("moderation");
			}

			if (json.has("properties")) {
				properties = json.getJSONArray("properties");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		int statusCode = jsonResponse.getStatus();
		// Checks the status embedded in the body, which must be exactly 200.
		if (statusCode != 200) {
			throw new IOException("CMIS error: " + statusCode);
		}

		// A 200 response without a properties array still fails.
		if (properties == null) {
			throw new IOException("CMIS response missing properties");
		}

		// a file in pending state aborts the upload with an approval notice
		if (moderation != null) {
			String status = moderation.optString("status");
			// createNotification always throws, so a pending file never reaches the property
			// updates below.
			if ("pending".equals(status)) {// pending file
				createNotification();
			}
		}

		// Each value comes from findPropertyValue, which yields null for any name that is not
		// found.
		fileTransfer.setFileId(findPropertyValue(properties,
				"cmis:contentStreamId"));
		fileTransfer
				.setLibraryId(findPropertyValue(properties, "snx:repositoryId"));
		// The label must be integer text; "3" is stored as 3.0.
		fileTransfer.setLocalVersionLabelAsFloat(Integer
				.parseInt(findPropertyValue(properties, "cmis:versionLabel")));
		fileTransfer.setLocalVersionId(findPropertyValue(properties,
				"cmis:versionSeriesId"));

		// The last-modified text is converted to a Date by the shared DateConverter.
		fileTransfer.setLocalLastmodifiedtimeAsDate(DateConverter.INSTANCE
				.parse(findPropertyValue(properties,
						"snx:contentStreamLastModified")));
		fileTransfer.setMimeType(findPropertyValue(properties,
				"cmis:contentStreamMimeType"));
		fileTransfer.setTitle(findPropertyValue(properties,
				"cmis:contentStreamFileName"));
		fileTransfer.setChangeToken(findPropertyValue(properties,
				"cmis:changeToken"));
	}

	/**
	 * Scans in order and returns value[0].value of the first entry whose queryName matches; for
	 * {"queryName":"cmis:name","value":[{"value":"a.txt"}]} it returns "a.txt". A null array, no
	 * match, or a malformed entry yields null, and the scan stops at the first malformed entry.
	 */
	public String findPropertyValue(JSONArray array, String name) {
		try {
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					if (json.getString("queryName").equals(name)) {
						return json.getJSONArray("value")
								.getJSONObject(0).getString("value");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
