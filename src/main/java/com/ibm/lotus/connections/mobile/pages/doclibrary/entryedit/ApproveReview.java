/*
 * Sends an approve decision for a document library entry under review, then updates the local copy
 * of that entry. performRequest posts the Atom body from getPath to the approver URL from getUrl,
 * with a PUT override, and keeps the parsed reply in the approver field. persist reads that field:
 * when the reply has a version link it refetches the whole entry, and otherwise it patches the
 * stored approver list itself. Subclasses send a different decision by overriding
 * getApprovalAction.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryApprover;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApproveReview extends ModelEditTransaction {

	/**
	 * Set by performRequest from the server reply and read by persist; it is null when no reply
	 * model came back.
	 */
	private DocLibraryApprover approver;
	
	@Override
	protected String getPath() {
		StringBuilder pathBuilder = new StringBuilder("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
		pathBuilder.append("<approvalAction xmlns=\"urn:ibm.com/td\">");
		// The action word comes from an overridable method, so RejectReview reuses this body
		// unchanged.
		pathBuilder.append(getApprovalAction());
		pathBuilder.append("</approvalAction>");
		// A comment is added only when extra data is non-empty. It is HTML-encoded so user text
		// cannot break the XML, for example "a < b" becomes "a &lt; b".
		if (!TextUtils.isEmpty(getExtraData())) {
			pathBuilder.append("<approvalComment xmlns=\"urn:ibm.com/td\">");
			pathBuilder.append(TextUtils.htmlEncode(getExtraData()));
			pathBuilder.append("</approvalComment>");
		}
		pathBuilder.append("</entry>");
		return pathBuilder.toString();
	}

	protected String getApprovalAction() {
		return "approve";
	}

	@Override
	protected String getUrl() {
		DocLibraryEntry entry = (DocLibraryEntry) model;
		String user = AccountManager2.getActiveAccount().getUserId();
		String userId = null;
		// Picks the approver entry that belongs to the current user. A group entry counts only
		// when its self-approval flag is true, and an individual entry counts only when its id
		// matches the active user id, ignoring case. There is no break, so with several matches
		// the last one wins, and with none userId stays null. Example: with approvers [group G
		// with the self flag true, user u1] and active user u1, userId ends as u1.
		for (DocLibraryApprover app : entry.getApprovers()) {
			if ("group".equalsIgnoreCase(app.getApproverType())) {
				if (!Boolean.TRUE.equals(app.getIsApprovalSelfAsBoolean())) {
					continue;
				}
			} else {
				if (!user.equalsIgnoreCase(app.getApproverId())) {
					continue;
				}
			}
			userId = app.getApproverId();
		}
		String path = DocLibraryDataService.approverEntryPath(
				entry.getLibraryId(), entry.getId(), userId);
		return DocLibraryUtils.buildUrlFromLibrary(context,
				entry.getLibraryId(), path);

	}

	@Override
	protected Uri getTargetUri() {
		return getEntryUri();
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_approving_review);
	}

	@Override
	protected StorableModelObject createModel() {
		return new DocLibraryEntry();
	}

	@Override
	public void performRequest() throws IOException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/atom+xml; charset=UTF-8");
		// The body goes out as a POST, and X-Method-Override asks the server to treat it as a PUT.
		headers.put("X-Update-Nonce", "X-Update-Nonce");
		headers.put("X-Method-Override", "PUT");
		approver = (DocLibraryApprover) AtomClient.getInstance().post(
				getUrl(), getPath(), new DocLibraryApprover(), headers);
	}

	@Override
	public void persist() {
		if (isSuccess()) {
			// When the reply carries a version link, the whole entry is refetched from it.
			// Otherwise the stored row is patched with the returned approver.
			if (approver != null && !TextUtils.isEmpty(approver.getVersionLink())) {
				refreshReviewEntry();
			} else {
				DocLibraryEntry entry = null;
				ContentResolver resolver = context.getContentResolver();
				boolean success = false;
				Cursor cursor = null;
				try {
					cursor = resolver.query(getEntryUri(), null, null, null,
							null);
					success = cursor.moveToFirst();
					entry = new DocLibraryEntry();
					entry.read(cursor);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				if (approver != null && success && entry != null) {

					List<DocLibraryApprover> approvers = entry.getApprovers();
					// The matching approver is swapped for the server's copy. Ending the loop
					// right after the remove and add stops iteration from continuing over a list
					// that has just been changed.
					for (DocLibraryApprover approver : approvers) {
						if (approver.getApproverId().equals(
								this.approver.getApproverId())) {
							approvers.remove(approver);
							approvers.add(this.approver);
							entry.setApprovers(approvers);
							break;
						}
					}
					// The row is written back even when no approver id matched, and in that case
					// it carries the stored values unchanged.
					resolver.update(getEntryUri(), entry.getContentValues(),
							null, null);
					if (!TextUtils.isEmpty(getExtraData())) {
						Uri commentsUri = DocLibraryProvider
								.buildDraftCommentsUri(entry.getLibraryId(),
										entry.getId());
						IntentBuilder intentBuilder = ServiceRegistry
								.getService(IntentBuilder.class);
						// When a comment was sent, the draft comments page for the entry is
						// opened, with 3 passed to createIntent.
						Intent intent = intentBuilder.createIntent(context,
								commentsUri, 3, true);
						intentBuilder.startIntent(context, intent);
					}
				}
				// onSuccess runs only on this local-patch path; the refetch path above finishes
				// without calling it.
				onSuccess();
			}
		}
	}

	/**
	 * Reloads the entry from the approver's version link and clears its draft
	 * and review flags.
	 */
	private void refreshReviewEntry() {
		// Asks, through nine include query flags on the version link, for the extra entry data
		// that is then written back.
		Uri.Builder builder = Uri.parse(approver.getVersionLink()).buildUpon();
		builder.appendQueryParameter("includeNotification", "true");
		builder.appendQueryParameter("includeLocked", "true");
		builder.appendQueryParameter("includeLockOwner", "true");
		builder.appendQueryParameter("includeWorkingDraftInfo", "true");
		builder.appendQueryParameter("includeRecommendation", "true");
		builder.appendQueryParameter("includeSecurityInheritance", "true");
		builder.appendQueryParameter("includeApprovalInfo", "true");
		builder.appendQueryParameter("includeApprovers", "true");
		builder.appendQueryParameter("includePropertySheets", "true");

		try {
			DocLibraryEntry entry = AtomClient.getInstance()
					.get(builder.toString(), new DocLibraryEntry());
			// The three draft and review flags are cleared before the row is written, so the
			// stored entry no longer shows as a draft under review. An IOException from the fetch
			// leaves the stored row as it was.
			if (entry != null) {
				entry.setIsDraftAsBoolean(false);
				entry.setIsDraftInReviewAsBoolean(false);
				entry.setIsReviewRequestAsBoolean(false);
				context.getContentResolver().update(getEntryUri(),
						entry.getContentValues(), null, null);
			}
		} catch (IOException e) {
		}
	}

}
