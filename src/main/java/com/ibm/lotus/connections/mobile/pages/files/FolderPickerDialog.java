/*
 * Abstract full-screen dialog for choosing a destination folder for a file. It shows a toolbar
 * with a back button and an add-folder action, a scope spinner, a content fragment listing
 * folders, and confirm and cancel buttons. Subclasses supply the label, tag, scope adapter,
 * content fragment and confirm action. onCreateView builds the toolbar, spinner, content fragment
 * and buttons, then refreshes the UI, and onStart places the content fragment in its container.
 * Most decisions read the content fragment's current URI and whether it can navigate up: below a
 * scope's top the scope is "locked", the spinner is hidden, and new folders are created inside the
 * current folder.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;
import com.ibm.lotus.connections.mobile.async.SpinnerViews;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class FolderPickerDialog extends ForwardingDialogFragment
		implements ExtendedListView.ItemClickListener {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";
	protected Toolbar toolbar;
	protected Spinner scopeSpinner;
	protected TextView moveButton;
	/**
	 * Read through get() and cleared by handleNavigation just before the dialog dismisses itself.
	 */
	protected WeakReference<FolderPickerFragment> contentRef;
	/** Keeps the content fragment reachable until a fragment manager holds it. */
	private FolderPickerFragment content;
	/**
	 * Built in onCreate, which runs before onCreateView hands it to the spinner.
	 */
	protected ScopeAdapter scopeAdapter;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A full-screen theme with no dialog title; the layout's own toolbar serves as the title
		// bar.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);
		scopeAdapter = createAdapter();
	}

	protected File getFile() {
		// The arguments must hold the File under this key; otherwise this returns null and
		// getFolderId or resolveTitle would throw.
		return getArguments().getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
	}
	
	protected String getFolderId() {
	    return getFile().getIdAsString();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.folder_picker_dialog, null, false);
		setupToolbar(root);
		setupScopeSpinner(root);
		// Must come before refresh, because refreshUi and isScopeLocked call contentRef.get()
		// without checking contentRef itself for null.
		createContentRef();
		setupActions(root);
		refresh();
		setupActionBar();
		return root;
	}

	private void refresh() {
		// Updates the toolbar and spinner, then runs the subclass hook.
		refreshUi();
		onScopeChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
		// replace rather than add, so a repeated onStart does not stack a second copy; skipped
		// once the reference has been cleared.
		if (contentRef.get() != null)
			getChildFragmentManager().beginTransaction()
					.replace(R.id.moveDialogContainer, contentRef.get(), getContentTag()).commit();
	}

	protected void showNewFolderDialog() {
		final View newFolderView = LayoutInflater.from(getActivity()).inflate(
				R.layout.files_new_folder, null, false);
		// Sharing options can only be edited at the top level, where isScopeEditable is true.
		FileActions.setupSharingOptions(newFolderView, isScopeEditable(), false);
		// The positive button gets no listener here; its real one is attached in onShow, which
		// bypasses the builder's auto-dismiss, so the dialog stays open when the name is already
		// taken.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(null).setView(newFolderView)
				.setPositiveButton(R.string.create, null)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
				}).create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface v) {
				Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String title = readFolderName(newFolderView);
						// A non-null result means a folder with this title already exists in the
						// selected path (null at the top level) for the file's community. The name
						// field then shows an error and the dialog stays open.
						if (FileActions.queryCollections(getActivity(), getFile().getCommunityIdAsString(), getSelectedPath(), title) != null) {
                            ((EditText) newFolderView.findViewById(R.id.filesAddNewFolderName)).setError(
                                    TextFormatUtils.errorText(getString(R.string.file_details_folder_exists,
                                            ConnectionsApplication.getUiConfig().getCommonName(readFolderName(newFolderView)))));
                        }
						else {
							if (isScopeLocked()) {
								// Inside a folder: create the new folder in it
								moveItem(newFolderView);
							} else {
								// Otherwise create it with the chosen sharing options
								submitNewFolder(newFolderView);
							}
							// The list is reloaded so the new folder shows before the dialog
							// closes.
							contentRef.get().reload();
							dialog.dismiss();
						}

					}
				});

			}
		});
		dialog.show();
	}

	protected boolean isScopeEditable() {
		return !isScopeLocked();
	}

	/**
	 * Back-button handling. If there is no content, or navigateUp() returns true, only the toolbar
	 * is refreshed. Otherwise, if the content has a URI and cannot go up further, the content is
	 * removed and the dialog closes. In every other case the spinner's selected scope is reopened.
	 */
	protected void handleNavigation() {
		if (contentRef.get() == null || contentRef.get().navigateUp()) {
			refresh();
		} else {
			Uri newUri = scopeAdapter.getItem(
					scopeSpinner.getSelectedItemPosition()).getUri();
			if (contentRef.get().getCurrentUri() != null && !contentRef.get().canNavigateUp()) {
				// The state-loss variants let this run even after the fragment's state has been
				// saved.
				getChildFragmentManager().beginTransaction().remove(contentRef.get()).commitAllowingStateLoss();
				contentRef.clear();
				dismissAllowingStateLoss();
			} else {
				contentRef.get().openFolder(newUri, true);
				refresh();
			}
		}
	}


	protected void setupToolbar(View root) {
		toolbar = (Toolbar) root.findViewById(R.id.toolbarFilesMove);
		toolbar.inflateMenu(R.menu.add_folder_menu);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleNavigation();
			}
		});
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean ret = true;
                // Only the add-folder item is consumed; returning false leaves other items
                // unhandled.
                if (R.id.menu_add_folder == menuItem.getItemId()) {
                    showNewFolderDialog();
                    } else {
                    ret = false;
                }
                return ret;
            }
        });
	}

	protected void submitNewFolder(final View view) {
		// Creates a top-level personal folder using the public and external-sharing checkboxes
		// from the new-folder form.
		FileActions.editPersonalFolder(getActivity(), readFolderName(view), null,
				((CheckBox) view.findViewById(R.id.filesAddNewFolderPublic)).isChecked(),
				((CheckBox) view.findViewById(R.id.allowExternalSharingCheckbox)).isChecked());
	}

	protected void moveItem(final View view) {
		// The current folder's id is the last path segment of the content's current URI.
		FileActions.renameFolder(getActivity(), readFolderName(view), null, contentRef.get().getCurrentUri().getLastPathSegment());
	}	
	
	private String readFolderName(View view) {
		return ((EditText) view.findViewById(R.id.filesAddNewFolderName)).getText().toString();
	}

	protected void setupScopeSpinner(View root) {
		scopeSpinner = (Spinner) root.findViewById(R.id.toolbarScopeSpinner);
		scopeSpinner.setAdapter(scopeAdapter);
		scopeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,int i, long l) {
                // The index check skips the scope already shown, including the spinner's own
                // selection callback when it is first laid out.
                if (contentRef.get() != null && contentRef.get().getCurrentScopeIndex() != i) {
                    contentRef.get().selectScope(i);
                    contentRef.get().navigateTo(scopeAdapter.getItem(i).getUri());
                    // Runs after navigateTo so the toolbar title and add-folder item reflect the
                    // new scope.
                    refreshUi();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
	}

	protected void setupActions(View button) {
		moveButton = (TextView) button.findViewById(R.id.moveButton);
		moveButton.setText(getActionLabelRes());
		moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });
		button.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });
	}

	/**
	 * Holds the fragment strongly in content as well as weakly in contentRef.
	 */
	private final void createContentRef() {
		content = createContentFragment();
		contentRef = new WeakReference<FolderPickerFragment>(content);
	}
	
	protected void onCancel() {
		dismiss();
	}

	protected void setupActionBar() {
		ViewTinter.tintToolbarNavigation(this.toolbar);
		ViewTinter.tintBackground(this.toolbar);
		// The spinner's text takes the toolbar's foreground colour, so it sits on the toolbar's colour.
		ViewTinter.tintBackground((View) this.scopeSpinner.getParent());
		ViewTinter.tintViewGroup(this.scopeSpinner);
		ViewTinter.tintOverflowMenu(toolbar.getMenu(), getActivity());
	}

	protected void setToolbarTitle(String title) {
		CharSequence text = ViewTinter.tintText(title);
		toolbar.setTitle(text);
	}

	protected void refreshUi() {
		scopeSpinner.setVisibility(isScopeLocked() ? View.GONE : View.VISIBLE);
		toolbar.getMenu()
				.findItem(R.id.menu_add_folder)
				.setVisible(((ScopeItem) scopeSpinner.getSelectedItem()).isSelectable() && (ServerConfig.getCurrentInstance().isNestedFoldersAllowed() || (!ServerConfig.getCurrentInstance().isNestedFoldersAllowed() && !isScopeLocked())));
		if (contentRef.get() != null)
			setToolbarTitle(contentRef.get().getTitle3());
	}

	/**
	 * Hook for subclasses, called after refresh and after each list item click.
	 */
	protected void onScopeChanged() { }

	/**
	 * Title order: the current folder's name if non-empty. Next, for a file in a community whose
	 * title is not found locally, the title fetched by loadCommunitiesTitle, or "" on any
	 * exception. Otherwise the my-folders string, which also applies when the community title is
	 * found locally.
	 */
	protected String resolveTitle() {
		String title;

		if (contentRef != null && contentRef.get() != null
				&& !TextUtils.isEmpty(contentRef.get().getCurrentFolderName())) {
			title = contentRef.get().getCurrentFolderName();
		} else if (!TextUtils.isEmpty(getFile().getCommunityIdAsString())
				&& TextUtils.isEmpty(CommunityUtils.getCommunityTitle(
						getActivity(), getFile().getCommunityIdAsString()))) {
			try {
                // get() waits for the background task to finish and returns its result.
                title = new loadCommunitiesTitle().execute(getFile().getCommunityIdAsString()).get();
			} catch (Exception e) {
				e.printStackTrace();
				title = "";
			}
		} else {
			title = getString(R.string.files_view_my_folders);
		}
		return title;
	}

	protected boolean isScopeLocked() {
        // Locked means the content exists and is below the top of its scope.
        return contentRef.get() != null && contentRef.get().canNavigateUp();
	}

	@Override
	public void onItemClick(ExtendedListView listView, View view, int position, long id) {
		refreshUi();
		onScopeChanged();
	}

	protected String getSelectedPath() {
		// The current folder's id while locked, null at the top level; the duplicate-name check
		// uses it as the parent.
		return isScopeLocked() ? contentRef.get().getCurrentUri().getLastPathSegment()
				: null;
	}

    /**
     * Builds the community instance path with the file's community id as communityUuid, fetches it
     * through AtomClient under the communities service, and returns its title. A null result or an
     * IOException gives "".
     */
    private class loadCommunitiesTitle extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... communityId) {
            String path = android.net.Uri.parse("/service/atom/community/instance")
                    .buildUpon()
                    .appendQueryParameter(
                            "communityUuid",
                            getFile().getCommunityIdAsString()).toString();
            try {
                Community com = AtomClient.getInstance().get(
                        ServerConfig.getCurrentInstance().buildServiceUrl(path,
                                "communities"),
                        new Community());
                if (com != null) {
                    return com.getTitle().getText();
                }
            } catch (IOException e) {
            }
            return "";
        }
    }

    /**
     * Subclass hooks: the confirm button's label, the content fragment's tag, the spinner's
     * scopes, the content fragment (created once per onCreateView), and the confirm action.
     */
    protected abstract int getActionLabelRes();

	protected abstract String getContentTag();

	protected abstract ScopeAdapter createAdapter();

	protected abstract FolderPickerFragment createContentFragment();

	/** The URI the content fragment opens at (createContentFragment passes it on). */
	protected abstract Uri initContentRef();

	protected abstract void onConfirm();

	/**
	 * One spinner scope: the URI the content opens and its label. The two shorter constructors
	 * default selectable to true, and a non-selectable scope hides the add-folder action.
	 */
	public static class ScopeItem {
		private Uri uri;
		private String label;
		private boolean selectable;

		public ScopeItem(Uri uri, String label) {
			this(uri, label, true);
		}

		public ScopeItem(Uri uri, String label, boolean showCount) {
			this(uri, label, showCount, true);
		}

		public ScopeItem(Uri uri, String label, boolean showCount,
				boolean selectable) {
			this.uri = uri;
			this.label = label;
			this.selectable = selectable;
		}

		public Uri getUri() {
			return uri;
		}

		public String getLabel() {
			return label;
		}

		public boolean isSelectable() {
			return selectable;
		}
	}

	/**
	 * Both the closed spinner and its dropdown show each item's label through SpinnerViews.
	 */
	public static class ScopeAdapter extends ArrayAdapter<ScopeItem> {
		public ScopeAdapter(Context context, int textViewResourceId,
				ScopeItem[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return SpinnerViews
					.inflateItemView(convertView, parent, getLabelAt(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return SpinnerViews.inflateDropdownView(convertView, parent,
					getLabelAt(position));
		}

		private String getLabelAt(int position) {
			return getItem(position).getLabel();
		}
	}


}
