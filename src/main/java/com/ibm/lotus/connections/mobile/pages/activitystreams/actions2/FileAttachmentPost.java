/*
 * Extends the status post with one file attachment. performRequest first works out whether the
 * target is public, then lets the subclass share the file through shareWith, and only then runs
 * the base post. Because of this order, the getters that writeFields calls can rely on state that
 * shareWith sets in a subclass. buildObject adds a local attachment taken from the transfer record
 * in the extra data.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.net.Uri;

import com.google.gson.stream.JsonWriter;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamAttachment;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEntry;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamObject;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.LinkedText;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamUrns;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.io.IOException;

public abstract class FileAttachmentPost extends ActivityStreamPost {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Holdings, 5724-S68, Copyright Acme Holdings 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Holdings.";

	public abstract void shareWith(String targetId, boolean isPublic, String communityId) throws IOException;
	public abstract String getFileId();
	public abstract String getTitle();
	public abstract String getLibraryId();

	@Override
	protected void writeFields(JsonWriter jsonWriter, ActivityStreamEntry entry) throws IOException
	{
		super.writeFields(jsonWriter, entry);

		String fileId = getFileId();
		String libraryId = getLibraryId();
		String fileTitle = getTitle();
		// For library "L" and file "F" this is "{files}/basic/api/library/L/document/F"; the
		// thumbnail and media URLs below are built on it.
		String fileUrlBase = "{files}/basic/api/library/" + libraryId + "/document/" + fileId;

		// attachment
		jsonWriter.name("attachments");
		jsonWriter.beginArray();
		jsonWriter.beginObject();

		jsonWriter.name("author");
		jsonWriter.beginObject();
		jsonWriter.name("id");
		jsonWriter.value(entry.getActorId());
		jsonWriter.endObject();

		jsonWriter.name("displayName");
		jsonWriter.value(fileTitle);

		jsonWriter.name("id");
		jsonWriter.value(fileId);

		jsonWriter.name("image");
		jsonWriter.beginObject();
		jsonWriter.name("url");
		jsonWriter.value(fileUrlBase + "/thumbnail");
		jsonWriter.endObject();

		jsonWriter.name("url");
		// The title is encoded as one path segment, so "a b.txt" becomes ".../media/a%20b.txt".
		jsonWriter.value(fileUrlBase + "/media/" + Uri.encode(fileTitle));

		jsonWriter.name("summary");
		jsonWriter.value("");
		jsonWriter.endObject();
		jsonWriter.endArray();
	}

	@Override
	public void performRequest() throws IOException {
		String targetId = ((ActivityStreamEntry)model).getTargetId();
		// isPublic stays true for any target that is not a community, including a null target.
		boolean isPublic = true;
		
		String communityId = null;
		if (targetId != null && targetId.startsWith(ActivityStreamUrns.COMMUNITY_PREFIX)) {
			// The community id is whatever follows COMMUNITY_PREFIX in the target id.
			communityId = targetId.substring(ActivityStreamUrns.COMMUNITY_PREFIX.length());
			String communityType = CommunityUtils.getCommunityType(context, communityId);
			// When the local lookup gives no type, the community is fetched from the server; a
			// null result leaves the type null.
			if (communityType == null) {
				String communityUrl = CommunityIntentResolver.instanceUrl(communityId);
				String feedUrl = ServerConfig.getCurrentInstance().buildServiceUrl(communityUrl, "communities");
				Community community = AtomClient.getInstance().get(feedUrl, new Community());
				if (community != null) {
					communityType = community.getCommunityType();
				}
			}
			// Only the "public" and "publicInviteOnly" types count as public; an unknown or null
			// type makes isPublic false.
			isPublic = "public".equals(communityType) || "publicInviteOnly".equals(communityType);
		}
		shareWith(targetId, isPublic, communityId);

		super.performRequest();
	}

	@Override
	protected ActivityStreamObject buildObject(ActivityStreamEntry entry) {
		FileTransfer transfer = new FileTransfer();
		// The title and image come from the extra data, not from getTitle, whose subclass versions
		// read state that shareWith sets.
		transfer.parse(getExtraData());
		ActivityStreamObject object = super.buildObject(entry);
		ActivityStreamAttachment attach = new ActivityStreamAttachment();
		attach.setAuthorId(object.getAuthorId());
		attach.setAuthorName(object.getAuthorName());
		attach.setDisplayName(LinkedText.create(transfer.getTitle()));
		attach.setImage(transfer.getLocalMediaPath());
		object.setAttachment(attach);
		return object;
	}
}
