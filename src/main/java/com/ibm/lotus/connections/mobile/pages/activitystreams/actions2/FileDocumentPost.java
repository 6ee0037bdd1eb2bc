/*
 * Attaches a file found through FilesDocumentProvider to a status post. shareWith looks the file
 * up from the local media path in the extra data and keeps it in the file field that the getters
 * read. It then changes the file's sharing on the server to match the post's target. Each share is
 * an Atom post, and its response entity is consumed when a response comes back.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamUrns;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileCommunityShareTask;
import com.ibm.lotus.connections.mobile.pages.files.actions.FilePeopleShareTask;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileShareTaskBase;
import com.ibm.lotus.connections.mobile.pages.files.actions.ShareFileTask;
import com.ibm.lotus.connections.mobile.providers.FilesDocumentProvider;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class FileDocumentPost extends FileAttachmentPost {
	/**
	 * Null until shareWith runs; getFileId, getTitle and getLibraryId all read it.
	 */
	private File file;

	@Override
	public String getFileId(){
		return file.getIdAsString();
	}

	@Override
	public String getTitle(){
		return file.getTitle().getText().toString();
	}
	
	@Override
	public String getLibraryId(){
		return file.getLibraryIdAsString();
	}

	@Override
	public void shareWith(String targetId, boolean isPublic, String communityId) throws IOException {
		FileTransfer transfer = new FileTransfer();
		transfer.parse(getExtraData());
		String localMediaPath = transfer.getLocalMediaPath();
		file = FilesDocumentProvider.getFileForUri(context, Uri.parse(localMediaPath));

		// A community target clears sharing first and then shares to the community. A profile
		// target only clears sharing. Any other target is shared with as a user id.
		if (!TextUtils.isEmpty(communityId)) {
			clearSharing();
			shareToCommunity(communityId);
		} else if (targetId.startsWith(ActivityStreamUrns.PROFILE_PREFIX)) {
			clearSharing();
		} else {
			shareToUser(targetId);
		}
	}

	private void shareToUser(String userId) throws IOException {
		List<FileShare> files = new ArrayList<FileShare>();
		// A single share with the user id set and no community id, which gives View permission.
		files.add(createShare(userId, null));
		String fileShareUrl = FileShareTaskBase.buildFeedUrl(getFileId());
		String feed = FilePeopleShareTask.buildPeopleFeed(getFileId(), files);
		AtomClient client = AtomClient.getInstance();
		HttpResponse response = client.post(fileShareUrl, feed);
		if (response != null){
			HttpEntity entity = response.getEntity();
			MobileFileUtils.consumeEntity(entity);
		}
	}

	private void shareToCommunity(String communityId) throws IOException {
		// Set the actual community
		List<FileShare> files = new ArrayList<FileShare>();
		files.add(createShare(null, communityId));

		String fileShareUrl = FileShareTaskBase.buildFeedUrl(getFileId());
		// The community share uses its own feed format but the same URL as the user share.
		String feed = FileCommunityShareTask.buildCommunityFeed(files);
		AtomClient client = AtomClient.getInstance();
		HttpResponse response = client.post(fileShareUrl, feed);

		if (response != null){
			HttpEntity entity = response.getEntity();
			MobileFileUtils.consumeEntity(entity);
		}
	}

	private void clearSharing() throws IOException {
		// Nothing is sent when the file's visibility is already "public".
		if (!"public".equals(file.getVisibility())) {
			String fileShareUrl = ShareFileTask.publicFeedUrl(getFileId());
			// The body is an Atom feed with no entries.
			String feed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"/>";
			AtomClient client = AtomClient.getInstance();
			HttpResponse response = client.post(fileShareUrl, feed);
			if (response != null){
				HttpEntity entity = response.getEntity();
				MobileFileUtils.consumeEntity(entity);
			}
		}
	}

	/**
	 * Builds a share with View permission; callers pass either a user id or a community id and
	 * leave the other null.
	 */
	public FileShare createShare(String id, String communityId){
		FileShare fileShare = new FileShare();
		fileShare.setPermission("View");
		fileShare.setId(id);
		fileShare.setCommunityId(communityId);
		return fileShare;
	}
}
