/*
 * Provides the screen for editing an existing wiki page. The outer activity hosts a fragment that
 * first reads the stored page through the content resolver in beforeCreateView. bindViews then
 * fills the title and tags and loads the page body from the server in the background. On submit,
 * the fields are stored and passed to the loader. createIntent first starts separate transactions
 * for removed and added tags, then builds the edit transaction, which carries an override flag.
 * When the server reports a content conflict, the user can choose to overwrite. That sets the flag
 * and resubmits the same stored fields.
 */
package com.ibm.lotus.connections.mobile.pages.wikis.forms;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import com.lorvoria.textboxio.TextboxEditor;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.editing.model.Attachment;
import com.ibm.lotus.connections.mobile.html.HtmlSanitizer;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.wikis.WikiUtils;
import com.ibm.lotus.connections.mobile.pages.wikis.transport.WikiPageEditTask;
import com.ibm.lotus.connections.mobile.pages.wikis.transport.WikiPageTagTask;
import com.ibm.lotus.connections.mobile.pages.wikis.transport.WikiPageUpdateTask;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.services.WikisServiceHandler;
import com.ibm.lotus.connections.mobile.support.AlertDialogs;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Support editing existing wiki articles.
 * 
 */
public class EditWikiPageForm extends FormActivity {

	@Override
	protected Fragment createFragment() {
		return EditWikiPageFragment.newInstance(getIntent().getExtras());
	}

	
	public static class EditWikiPageFragment extends BaseWikiPageForm implements
			LoaderManager.LoaderCallbacks {

		/**
		 * The tags the page had when it was read. They are compared with the edited tag text to
		 * work out which tags to add and which to remove.
		 */
		List<Category> tags;
		/**
		 * Once set by the overwrite choice, this value is written into every later edit
		 * transaction through buildOverrideBundle.
		 */
		private boolean overrideConflict;
		private String tagsText;
		private String titleText;
		private String contentText;

		public static EditWikiPageFragment newInstance(Bundle extras) {
			EditWikiPageFragment fragment = new EditWikiPageFragment();
			fragment.setArguments(extras);
			return fragment;
		}

		@Override
		protected void bindViews() {
			
			// Without a stored entry there is nothing to bind; the error dialog is already shown.
			if (wikiPage == null)
				return;

			// The action bar is turned on while the body loads; applyContent turns it off again.
			setActionBarVisible(true);
			
			super.bindViews();

			if (wikiPage.getTitle() != null)
				titleEditText.setText(wikiPage.getTitle().getText());

			tags = wikiPage.getTags();
			if (tags != null)
				tagsEditText.setText(EntryUtils.joinCategories(tags));
			
			// The changed flag is cleared after the stored title and tags are put into the fields.
			setContentChanged(false);
			
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					return loadPageContent(params);
				}

				@Override
				protected void onPostExecute(String result) {
					applyContent(result);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				// Runs on the background thread. It builds the content URL from the page, fetches
				// the HTML and sanitizes it. Any exception is logged, a dialog is built, and null
				// is returned.
				protected String loadPageContent(String... params) {
					String content = null;
					try {
						String url = ServerConfig.getCurrentInstance()
								.buildUrlWithScheme(null,
										WikisServiceHandler
												.buildPageContentUri(wikiPage));
						String html = WikiUtils.fetchPageContent(url);
						content = HtmlSanitizer.sanitize(html, HtmlSanitizer.RewriteMode.FROM_SERVER);
					} catch (Exception e) {
						AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error,
								e.getClass().getCanonicalName(), e.getLocalizedMessage());
						new ConfirmDialogBuilder<>().build(
								EditWikiPageFragment.this, -1,
								R.string.wikis_err_loading_content, false, true, true);
					}
					return content;
				}

				protected void applyContent(String result) {
					// A null or empty result leaves the editor untouched, but the action bar is
					// still hidden.
					if (!TextUtils.isEmpty(result)) {
						editorController.loadContent(result);
					}
					setActionBarVisible(false);
				}
			}.execute();

		}

		@Override
		protected void beforeCreateView() {
			Cursor c = null;
			try {
				c = getActivity().getContentResolver().query(getEntryUri(), null,
						null, null, null);
				// Only the first row is read. If there is no cursor or no row, wikiPage is not
				// assigned here, and bindViews stops when it is null.
				if (c != null && c.moveToFirst()) {
					wikiPage = new WikiPage();
					wikiPage.read(c);
				} else {
					AppLogger.logFine("EditWikiPageForm loadEntry failed");
					new ConfirmDialogBuilder<>().build(
							this, -1, R.string.wikis_err_loading_content, false, true, true);
				}
			} finally {
				if (c != null)
					c.close();
			}
		}

		@Override
		protected void submitPost(String title, String content, String tags) {
			// The fields are stored because createIntent reads tagsText and because an overwrite
			// resubmits them through buildContentArgs without another submitPost.
			tagsText = tags;
			titleText = title;
			contentText = content;
			getLoaderManager().restartLoader(R.id.wikis_edit_transaction, buildContentArgs(), this);
		}
		
		protected Bundle buildContentArgs() {
			Bundle args = new Bundle();
			if (!TextUtils.isEmpty(titleText))
				args.putString("title", titleText);
			if (!TextUtils.isEmpty(contentText))
				args.putString("content", contentText);
			if (!TextUtils.isEmpty(tagsText))
				args.putString("tags", tagsText);
			return args;
		}

		protected Bundle buildOverrideBundle() {
			Bundle bundle = new Bundle();
			bundle.putBoolean("com.ibm.lotus.connections.mobile.overrideExtra", overrideConflict);
			return bundle;
		}

		/**
		 * Removals and additions run as two independent transactions, each started only when its
		 * computed list is non-empty. Removal targets the pages URI built from the wiki id and
		 * page id, while addition uses the entry URI together with the model.
		 */
		private void saveTagChanges(List<Category> tags, String tagList) {
			
			// collect a list of the tags to remove
			String tagsToRemove = computeRemovedTags(tags, tagList);
			if (!TextUtils.isEmpty(tagsToRemove)) {
				Uri uri = WikisProvider.buildPagesUri(wikiPage.getWikiId(), wikiPage.getIdAsString());
				
				EditTransaction.builder(getActivity(),
						WikiPageTagTask.class).withEntryUri(uri).withExtraData(
						tagsToRemove).start();
			}

			// collect a list of tags to add
			String tagsToAdd = computeAddedTags(tags, tagList);
			if (!TextUtils.isEmpty(tagsToAdd)) {
				EditTransaction.builder(getActivity(),
						WikiPageUpdateTask.class).withEntryUri(getEntryUri()).withExtraData(
						tagsToAdd).withModel(wikiPage).start();
			}
		}

		/**
		 * Returns null for blank or whitespace-only text, and the whole text when the page had no
		 * tags. Otherwise each old tag removes one matching entry. For old tags [a, b] and text "b
		 * c", when splitTags yields b and c, the result is "c".
		 */
		private String computeAddedTags(List<Category> tags, String tagList) {
			String newTags = null;
			if (TextUtils.isEmpty(tagList) || TextUtils.getTrimmedLength(tagList) == 0) {
				newTags = null;
			}
			else if (EntryUtils.isEmptyList(tags)) {
				newTags = tagList;
			}
			else {
				List<String> list = new ArrayList<String>();
				list.addAll(Arrays.asList(EntryUtils.splitTags(tagList)));
				for (Category tag : tags) {
					list.remove(tag.getTermAsString());
				}
				newTags = TextUtils.join(" ", list);
			}
			return newTags;
		}

		/**
		 * Returns null when the page had no tags, and every old tag when the new text is blank.
		 * Otherwise it returns the old tags not found in the split text. For old tags [a, b] and
		 * text "b c", the result is "a". An empty list joins to "", which saveTagChanges skips.
		 */
		private String computeRemovedTags(List<Category> tags, String tagList) {
			
			String removedTags = null;
			if (EntryUtils.isEmptyList(tags)) {
				// no tags to remove
				removedTags = null;
			} 
			else {
				List<String> list = new ArrayList<String>();
				if (TextUtils.isEmpty(tagList) || TextUtils.getTrimmedLength(tagList) == 0) {
					// add all tags
					for (Category tag : tags) {
						list.add(tag.getTermAsString());
					}
				}
				else {
					List<String> listAdded = new ArrayList<String>();
					listAdded.addAll(Arrays.asList(EntryUtils.splitTags(tagList)));
					// check for removals
					for (Category category : tags) {
						if (!listAdded.remove(category.getTermAsString())) {
							list.add(category.getTermAsString());
						}
					}
				}
				removedTags = TextUtils.join(" ", list);
			}
			return removedTags;
		}
		
		@Override
		protected int getTitleResId() {
			return R.string.edit_page;
		}
		
		@Override
		protected int getPostTitle() {
			return R.string.save;
		}

		@Override
		public Intent createIntent(String title, String html, String tags) {
			// The tag transactions start here, before the edit transaction intent is built. They
			// use tagsText, which only submitPost assigns.
			saveTagChanges(this.tags, tagsText);

			EditService.fillEntry(wikiPage, title, tags, "html", false, false);
			
			return EditTransaction.builder(getActivity(),
					WikiPageEditTask.class).withEntryUri(getEntryUri()).withModel(wikiPage)
					.withExtraData(html)
					.withAttachments(editorController.getInsertedImageUris(), false)
					.withExtras(buildOverrideBundle()).toIntent();
		}
		

		@Override
		public void addHomescreenCallback(EditTransaction transaction) {
			// check for content conflict here
			Exception e = transaction.getException();
			// A conflict is detected only by comparing the exception message with the localized
			// wiki_content_conflict string; any other failure goes to the base handling.
			if (e != null && getString(R.string.wiki_content_conflict).equals(e.getMessage())) {
				Dialog dialog = AlertDialogs.createConfirmDialog(getActivity(), getString(
						R.string.wiki_content_conflict), null, R.string.overwrite,
						overwriteListener(this), android.R.string.cancel, cancelListener());
				dialog.show();
			}
			else {
				// normal exception handling for everything else
				super.addHomescreenCallback(transaction);
			}
		}
		
		protected DialogInterface.OnClickListener overwriteListener(
				final LoaderManager.LoaderCallbacks callback) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// set flag to override conflict
					overrideConflict = true;

					// re-submit the current composition
					getLoaderManager().restartLoader(R.id.wikis_edit_transaction, buildContentArgs(), callback);
				}
			};
			return listener;
		}

		protected DialogInterface.OnClickListener cancelListener() {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			return listener;
		}
		
		@Override
		public void onPageLoaded(EditTransaction tx, WikiPage page) {
			Activity activity = getActivity();
			// The result URI is built from the wiki label and the page title text, not from a page
			// id.
			activity.setResult(Activity.RESULT_OK, new Intent(Intent.ACTION_VIEW, WikisProvider.buildPagesUri(wikiPage.getWikiLabelAsString(), wikiPage.getTitle().getText())));
			activity.finish();
		}


		@Override
		public int getImageChoicesArrayRes() {
			return R.array.insert_image_choices_exiting_wiki_page;
		}


		@Override
		public void onImageChoiceSelected(int which) {
			// Choice 0 opens the media picker, 1 opens the wiki attachment picker, and 2 opens the
			// URL dialog. Any other index is ignored.
			switch (which) {
			case 0:
				TextboxEditor.showMediaPicker(this);
				break;
			case 1:
				TextboxEditor.showAttachmentPicker(this, getString(R.string.choose_image_from_wiki_title), null);
				break;
			case 2:
				TextboxEditor.showUrlDialog(this);
				break;
			}
			
		}


		@Override
		public ArrayList<Attachment> getAttachments() {
			Uri entryUri = getEntryUri();
			// This assumes the entry URI has at least two path segments: the second is used as the
			// wiki and the last as the page.
			String uri = WikisServiceHandler.buildAttachmentUri(entryUri.getPathSegments().get(1), entryUri.getLastPathSegment(), true);
			
			try {
				Feed<com.ibm.lotus.connections.mobile.wikis.model.Attachment> feed = new com.ibm.lotus.connections.mobile.model.Feed<com.ibm.lotus.connections.mobile.wikis.model.Attachment>(com.ibm.lotus.connections.mobile.wikis.model.Attachment.class);
				feed = AtomClient.getInstance().get(uri, feed);
				// An empty feed gives an empty list, while a null feed, null elements or an
				// IOException give null. Each server entry becomes an editing Attachment whose
				// server URI is the entry's link and whose title is set only when present.
				if (feed != null && feed.getElements() != null) {
					ArrayList<Attachment> revisedAttachments = new ArrayList<Attachment>();
					for (com.ibm.lotus.connections.mobile.wikis.model.Attachment attachmentEntry : feed.getElements()) {
						Attachment attachment = new Attachment();
						attachment.setServerUri(attachmentEntry.getLink());

						if (attachmentEntry.getTitle() != null) {
								attachment.setTitle(attachmentEntry.getTitle().getText());
						}
						revisedAttachments.add(attachment);
					}
					return revisedAttachments;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}



	}
}
