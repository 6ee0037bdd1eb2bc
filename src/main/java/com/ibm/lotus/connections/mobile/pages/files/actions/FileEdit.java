package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Saves a file's edited title, description and tags with a PUT of its Atom entry. The tags come as
 * raw text in the extra data; tags the file had and no longer lists are sent as removeTag
 * parameters.
 */
public class FileEdit extends ValuesEditTransaction {

	@Override
	protected String getUrl() {
		CommonFile file = (CommonFile) model;
		Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance()
				.buildServiceUrl(FilesDataProvider.entryPath(file.getLibraryId(), file.getId()), "files")).buildUpon();
		appendTagRemovals(builder, file);
		return builder.toString();
	}

	@Override
	protected String getPath() {
		return buildEntryXml();
	}

	/**
	 * The document entry with its label, title and summary, plus the tags when shouldSendTags.
	 */
	protected String buildEntryXml() {
		CommonFile file = (CommonFile) model;
		StringBuilder xml = new StringBuilder("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
		xml.append("<category term=\"document\" label=\"document\" scheme=\"tag:ibm.com,2006:td/type\"/>");
		String title = file.getTitle() != null ? file.getTitle().getText() : null;
		if (title != null) {
			xml.append("<label xmlns=\"urn:ibm.com/td\">").append(TextUtils.htmlEncode(title)).append("</label>");
			xml.append("<title type=\"text\">").append(TextUtils.htmlEncode(title)).append("</title>");
		}
		if (file.getSummary() != null) {
			xml.append("<summary type=\"text\">");
			TextFormatUtils.appendEncryptedText(file.getSummary(), xml);
			xml.append("</summary>");
		}
		String tags = getExtraData();
		if (shouldSendTags() && !TextUtils.isEmpty(tags)) {
			xml.append(CategoryUtils.categoriesToXml(tags));
		}
		xml.append("</entry>");
		return xml.toString();
	}

	/**
	 * Tags are sent in the entry body unless a subclass sends them another way.
	 */
	protected boolean shouldSendTags() {
		return true;
	}

	/**
	 * Adds one removeTag parameter for every tag of the stored entry that the typed tags no longer
	 * hold.
	 */
	protected void appendTagRemovals(Uri.Builder builder, CommonFile file) {
		List<String> newTags = FileActions.splitTags(getExtraData());
		for (String oldTag : FileActions.getCategoryList(file)) {
			if (!newTags.contains(oldTag)) {
				builder.appendQueryParameter("removeTag", oldTag);
			}
		}
	}

	@Override
	public void performRequest() throws IOException {
		if (model != null) {
			values = model.getContentValues();
		}
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/atom+xml");
		headers.put("X-Update-Nonce", "X-Update-Nonce");
		if (usesModelFetch()) {
			StorableModelObject resultModel = AtomClient.getInstance().put(getUrl(), getPath(), createModel(), headers);
			if (resultModel != null) {
				values = resultModel.getContentValues();
			}
		} else {
			HttpResponse response = AtomClient.getInstance().put(getUrl(), getPath(), headers);
			if (response != null) {
				MobileFileUtils.consumeEntity(response.getEntity());
			}
		}
	}

	@Override
	protected Uri getTargetUri() {
		return getEntryUri();
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_editing_file);
	}

	@Override
	protected StorableModelObject createModel() {
		return new File();
	}

	@Override
	public int getRetryLimit() {
		return 9;
	}
}
