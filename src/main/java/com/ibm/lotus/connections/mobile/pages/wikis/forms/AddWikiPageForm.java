/*
 * Provides the screen for composing a new wiki page and sends it to the server. The outer activity
 * only hosts the fragment, which receives the activity's intent extras as its arguments. The
 * fragment turns the form fields into loader arguments and builds the create transaction in
 * createIntent. It places the page under the wiki named by the entry URI, optionally with a
 * parent. Once the page has loaded, onPageLoaded opens the new page, optionally opens the editor
 * on top of it, opens the wiki sitemap and closes the form.
 */
package com.ibm.lotus.connections.mobile.pages.wikis.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lorvoria.textboxio.TextboxEditor;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.wikis.transport.WikiPageCreateTask;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;

import java.util.UUID;

/**
 * Support composing new wiki articles.
 *
 */
public class AddWikiPageForm extends FormActivity {

	@Override
	protected Fragment createFragment() {
		return AddWikiPageFragment.newInstance(getIntent().getExtras());
	}

	public static class AddWikiPageFragment extends BaseWikiPageForm {

		boolean openEditorAfterSave = false; // Upon posting, open the editor after saving.

		/**
		 * The intent extras become the fragment arguments, which later supply the child flag, the
		 * parent container id and the entry URI.
		 */
		public static AddWikiPageFragment newInstance(Bundle extras) {
			AddWikiPageFragment fragment = new AddWikiPageFragment();
			fragment.setArguments(extras);
			return fragment;
		}

		@Override
		protected void submitPost(String title, String content, String tags) {
			// Only non-empty fields are added, so a blank title, content or tag string is absent
			// from the loader arguments rather than stored as an empty string.
			Bundle args = new Bundle();
			if (!TextUtils.isEmpty(title))
				args.putString("title", title);
			if (!TextUtils.isEmpty(content))
				args.putString("content", content);
			if (!TextUtils.isEmpty(tags))
				args.putString("tags", tags);

			getLoaderManager().restartLoader(R.id.wikis_new_transaction, args, this);
		}

		@Override
		protected int getTitleResId() {
			return R.string.new_wiki_page;
		}
		
		/**
		 * Does nothing while canSubmit() is false. Otherwise it sets the flag that onPageLoaded
		 * reads, so posting through this path opens the edit form once the page exists.
		 */
		public void savePlainContent() {
			if (canSubmit()) {
				openEditorAfterSave = true;
				onPostSelected();
			}
		}

		@Override
		public Intent createIntent(String title, String html, String tags) {

			// A new WikiPage is created on every call and kept in the field, because onPageLoaded
			// later reads its wiki label.
			wikiPage = new WikiPage();
			
			EditService.fillEntry(wikiPage, title, tags, "html", true, true);
			
			// The wiki label is the "wiki" parameter of a sitemap entry URI (the wiki list's +), else
			// the second path segment of a page's entry URI, so that URI must have at least two segments.
			String label = getEntryUri().getQueryParameter("wiki");
			if (label == null)
				label = getEntryUri().getPathSegments().get(1);
			
			// The last path part is a fresh random UUID, so no server page id is needed yet. For
			// label "dev" the URI is the provider's pages URI for "dev" plus that UUID.
			Uri uri = WikisProvider.buildPagesUri(label, UUID.randomUUID().toString());
			
			wikiPage.setWikiLabelAsString(label);

			// A parent id is written only when the child flag is set. If the container id extra is
			// missing, a null parent is passed.
			if (getArguments().getBoolean("com.ibm.lotus.connections.mobile.isChildExtra", false)) {
				String parentId = getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");

				// add parent extension
				wikiPage.setParentAsString(parentId);
			}
			
			return EditTransaction.builder(getActivity(),
					WikiPageCreateTask.class).withEntryUri(uri).withModel(wikiPage)
					.withExtraData(html).withAttachments(editorController.getInsertedImageUris(), false).toIntent();
		}

		@Override
		public void onPageLoaded(EditTransaction tx, WikiPage page) {
			Context activity = getActivity();
			Intent intent = WikisProvider.createPageIntentByLabel(activity, wikiPage.getWikiLabelAsString(),
					page.getLabel());
			// startActivities stacks the intents in array order, so the editor sits on top of the
			// page view and Back from the editor returns to the page.
			if (openEditorAfterSave) {
				Uri uri = WikisProvider.buildPagesUri(wikiPage.getWikiLabelAsString(), page.getLabel());
				Intent startIntent = new Intent(activity, EditWikiPageForm.class);
				startIntent.putExtra("com.ibm.lotus.connections.mobile.entryUriExtra", uri);
				Intent[] intents = { intent, startIntent };
				activity.startActivities(intents);
			}
			else {
				activity.startActivity(intent);
			}

			IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
				// With no container id the sitemap opens at "@root". For example, wiki id W and
				// label dev give SITEMAP_URI/W/@root?wiki=dev. That "wiki" parameter is the one
				// createIntent reads when the form is opened from a sitemap entry.
				String containerId = getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");
				if (TextUtils.isEmpty(containerId))	{
					containerId = "@root";
				}

				Uri sUri = WikisProvider.SITEMAP_URI.buildUpon().appendPath(page.getWikiId()).appendPath(containerId).appendQueryParameter("wiki",wikiPage.getWikiLabelAsString()).build();
				Intent iSiteMap = intentBuilder.createIntent(activity, sUri,
						3, true);

				intentBuilder.startIntent(activity, iSiteMap);
				getActivity().finish();
		}

		@Override
		public int getImageChoicesArrayRes() {
			return R.array.insert_image_choices_new_wiki_page;
		}

		@Override
		public void onImageChoiceSelected(int which) {
			// Choice 0 asks the user to save first. Choice 1 inserts an image by URL. Any other
			// index is ignored.
			switch (which) {
			case 0:
				showSaveFirstDialog();
				break;
			case 1:
				TextboxEditor.showUrlDialog(this);
				break;
			}

		}

        protected void showSaveFirstDialog() {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.save_first);
            builder.setNegativeButton(R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saving from this dialog goes through savePlainContent, so after the page is
                    // created the edit form opens on it.
                    savePlainContent();
                    dialog.dismiss();
                }
            });
            builder.show();

        }
		
	}

}
