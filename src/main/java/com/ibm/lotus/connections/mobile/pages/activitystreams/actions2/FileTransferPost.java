/*
 * Attaches a newly uploaded file to a status post. shareWith saves a transfer record from the
 * extra data and uploads it through MicroblogFileUpload, using the visibility that performRequest
 * worked out. It keeps that upload in fileRecord for the getters. For a community target, it also
 * adds the uploaded file to the community's files feed.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class FileTransferPost extends FileAttachmentPost {
	/**
	 * Set by shareWith; the three getters read the file id, title and library id from its
	 * transfer.
	 */
	private MicroblogFileUpload fileRecord;

	@Override
	public String getFileId(){
		return fileRecord.getFileTransfer().getFileId();
	}
	@Override
	public String getTitle(){
		return fileRecord.getFileTransfer().getTitle();
	}
	@Override
	public String getLibraryId(){
		return fileRecord.getFileTransfer().getLibraryId();
	}

	@Override
	public void shareWith(String targetId, boolean isPublic, String communityId) throws IOException {
		FileTransfer file = new FileTransfer();
		file.parse(getExtraData());
		// The transfer is pointed at the myuserlibrary feed on the files service before it is
		// saved.
		file.setApi(ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/myuserlibrary/feed", "files"));
		FileTransferManager.saveTransfer(context, file);
		Uri localTransferUri = FileTransferProvider.getLocalTransferUri(file);
		// The upload runs before the community share, because that share needs getFileId from the
		// uploaded file.
		fileRecord = new MicroblogFileUpload(context, localTransferUri, false, isPublic);
		fileRecord.upload();

		if (!TextUtils.isEmpty(communityId)) {
			// externalResourceType=microblog is appended to the community feed path, and the body
			// lists the uploaded file by its id in an itemId element.
			String feedUrl = FilesDataProvider.communityFeedPath(communityId) + "?externalResourceType=microblog";
			String communityFileUrl = ServerConfig.getCurrentInstance().buildServiceUrl(feedUrl, "files");
			StringBuilder shareXml = new StringBuilder()
			.append("<feed xmlns=\"http://www.w3.org/2005/Atom\">")
			.append("<entry>")
			.append("<itemId xmlns=\"urn:ibm.com/td\">").append(getFileId()).append("</itemId>")
			.append("</entry>")
			.append("</feed>");
			HttpResponse response = AtomClient.getInstance().post(communityFileUrl, shareXml.toString());
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				entity.consumeContent();
			}
		}
	}
}
