/*
 * Shows one activity's outline: a list of child entries under a two-tab header, where the second
 * tab swaps the list for an info panel. An options menu offers edit, prioritize, complete/restore
 * and delete/recover, each gated by the activity's permission tokens and its deleted or completed
 * state. The checked tab id is saved in onSaveInstanceState and reapplied when the content view is
 * rebuilt. Each menu builder removes its own item ids before adding them again, so repeated
 * onPrepareOptionsMenu calls do not stack duplicates. Menu actions start EditService transactions
 * or dialogs keyed by the activity URI built from getEntryId.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityCompleteEditor;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityDeleter;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityRecoverer;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityRestorer;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;

/**
 * Activity class for the outline view of a given activity_id.
 */
public class OutlineActivity extends EntriesActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		// The intent must carry a data URI, and its last path segment is taken as the activity id.
		return OutlineFragment.newInstance(getIntent().getData()
				.getLastPathSegment());
	}

	public static class OutlineFragment extends ActivityEntryListFragment {
		/**
		 * Defaults to the outline tab. createContentView overwrites it from saved state before the
		 * view is built.
		 */
		private int selectedTabId = R.id.tabOne;

		public static OutlineFragment newInstance(String entryId) {
			OutlineFragment frag = new OutlineFragment();
			frag.entryId = entryId;
			frag.saveArguments();

			return frag;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);

			// The tab group sits in the list header, so it is looked up through listView.
			RadioGroup tabGroup = (RadioGroup) listView
					.findViewById(R.id.tabGroup);
			outState.putInt("selectedTab", tabGroup.getCheckedRadioButtonId()); //$NON-NLS-1$
		}

		@Override
		protected ViewGroup createContentView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// The saved tab is read before the view is built so that restoreSelectedTab can apply
			// it right after.
			if (savedInstanceState != null) {
				selectedTabId = savedInstanceState.getInt("selectedTab"); //$NON-NLS-1$
			}

			ViewGroup view = super.createContentView(inflater, container,
					savedInstanceState);

			// Runs after super.createContentView because the tab buttons are found through
			// listView.
			restoreSelectedTab();

			return view;
		}

		private void restoreSelectedTab() {
			RadioButton selectedTab = (RadioButton) listView
					.findViewById(selectedTabId);
			selectedTab.setChecked(true);

			// The outline tab is the default display, so only another tab needs
			// applyTabState(false) to hide the list and show the info container.
			if (selectedTabId != R.id.tabOne) {
				applyTabState(false);
			}
		}

		@Override
		protected boolean shouldShowOptionsMenu() {
			return true;
		}

		@Override
		public void onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);

			if (getActivity() != null) {
				// When onPost returns null, only the superclass's items remain, because none of
				// the activity-specific items are added.
				final Activity activity = onPost(getActivity());
				if (activity != null) {

					addEditPrioritizeItems(menu);
					addCompleteRestoreItem(menu, activity);
					addDeleteRecoverItem(menu, activity);
				}
			}
		}

		private void addCompleteRestoreItem(Menu menu, final Activity activity) {
			// Both ids are removed every time because the menu is prepared repeatedly and the item
			// shown can flip between Complete and Restore.
			menu.removeItem(R.id.complete_menu);
			menu.removeItem(R.id.restore_menu);

			if (activity != null) {
				// This item appears only for a non-deleted activity whose permissions contain
				// edit_activity. A non-null completed value picks Restore, otherwise Complete.
				if (activity.getDeleted() == null
						&& EntryUtils.containsToken(activity.getPermissions(),
								"edit_activity")) { //$NON-NLS-1$
					if (activity.getCompleted() != null) {
						MenuItem complete = menu.add(Menu.NONE,
								R.id.restore_menu, Menu.NONE, R.string.restore);
						complete.setIcon(R.drawable.ic_menu_revert);
						complete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem menuItem) {
								Uri uri = ActivitiesProvider
										.buildActivityUri(getEntryId());
								EditService.startTransactionService(
										getActivity(),
										ActivityRestorer.class,
										uri.toString(),
										activity);
								return true;
							}

						});
					} else {

						MenuItem complete = menu.add(Menu.NONE,
								R.id.complete_menu, Menu.NONE,
								R.string.complete);
						complete.setIcon(R.drawable.ic_menu_mark);

						complete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem menuItem) {
								Uri uri = ActivitiesProvider
										.buildActivityUri(getEntryId());
								// Complete sends the activity loaded again by ActivityViews at
								// click time, whereas Restore sends the object captured when the
								// menu was built.
								EditService.startTransactionService(
										getActivity(),
										ActivityCompleteEditor.class,
										uri.toString(),
										ActivityViews
												.loadActivity(getActivity(),
														getEntryId()));

								return true;
							}
						});
					}
				}
			}
		}

		private void addDeleteRecoverItem(Menu menu, final Activity activity) {
			menu.removeItem(R.id.delete_menu);
			menu.removeItem(R.id.recover_menu);
			// Requires the delete_activity token. activity is used without a null check because
			// onPrepareOptionsMenu only calls this with a non-null value.
			if (EntryUtils.containsToken(activity.getPermissions(),
					"delete_activity")) { //$NON-NLS-1$
				// A non-null deleted value means the activity is in the trash, so Recover is
				// offered instead of Delete.
				if (activity.getDeleted() != null) {
					/* Recover */
					MenuItem delete = menu.add(Menu.NONE, R.id.recover_menu,
							Menu.NONE, R.string.recover);
					delete.setIcon(R.drawable.ic_menu_revert);
					delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
							Uri uri = ActivitiesProvider
									.buildActivityUri(getEntryId());
							EditService.startTransactionService(getActivity(),
									ActivityRecoverer.class, uri.toString(),
									activity);
							return true;
						}
					});
				} else {
					MenuItem delete = menu.add(Menu.NONE, R.id.delete_menu,
							Menu.NONE, R.string.delete);
					delete.setIcon(R.drawable.ic_menu_delete);

					delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
							final String uri = ActivitiesProvider
									.buildActivityUri(getEntryId()).toString();

							// Deletion is not run directly. The confirm dialog is handed
							// ActivityDeleter and the URI, and a null extra object.
							new ConfirmDialogBuilder<Object>().show(
									OutlineFragment.this,
									-1,
									R.string.activity_confirm_move_to_trash,
									true,
									false,
									ActivityDeleter.class,
									uri,
									null);

							return true;
						}
					});
				}
			}
		}

		private void addEditPrioritizeItems(Menu menu) {
			menu.removeItem(R.id.edit_menu);
			menu.removeItem(R.id.prioritize_menu);

			// Fetches the activity again instead of taking it as a parameter. A deleted or null
			// activity gets neither Edit nor Prioritize.
			final Activity activity = onPost(getActivity());
			if (activity != null && activity.getDeleted() == null) {
				if (EntryUtils.containsToken(activity.getPermissions(),
						"edit_activity")) {//$NON-NLS-1$
					MenuItem edit = menu.add(Menu.NONE, R.id.edit_menu,
							Menu.NONE, R.string.edit);
					edit.setIcon(R.drawable.ic_menu_edit);

					edit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
							Intent intent = new Intent(getActivity(),
									EditActivityForm.class);
							intent.setData(ActivitiesProvider
									.buildActivityUri(getEntryId()));
							startActivity(intent);
							return true;
						}
					});
				}

				// Prioritize needs no permission token, only a non-deleted activity.
				MenuItem prioritize = menu.add(Menu.NONE,
						R.id.prioritize_menu, Menu.NONE, R.string.prioritize);
				prioritize.setIcon(R.drawable.menu_prioritize);

				prioritize
						.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem menuItem) {
								// The dialog receives the activity fetched at click time, not the
								// one seen when the menu was built.
								ActivityPriorityDialog
										.newInstance(onPost(getActivity()))
										.show(getFragmentManager(),
												"changePriorityDialog"); //$NON-NLS-1$

								return true;
							}
						});
			}
		}

		@Override
		public Uri getPageUri() {
			// The list shows the children of this activity rather than the activity itself.
			return ActivitiesProvider.buildChildUri(getEntryId());
		}

		@Override
		public String getTitle3() {
			return ServerConfig.getStringFromResources(getResources(),
					R.string.activity);
		}

		@Override
		public int getContainerId() {
			return R.id.activity_outline_container;
		}

		@Override
		protected void setupView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			listView.addHeaderView(inflater.inflate(R.layout.two_tab_header,
					null));

			// Child fragments are added only on a fresh start. After recreation the child fragment
			// manager restores them, and adding them again would create duplicates.
			if (savedInstanceState == null) {
				getChildFragmentManager().beginTransaction()
						.add(R.id.headerContainer, 
								ActivityHeaderFragment.newInstance(getEntryId()))
						.commit();

				getChildFragmentManager().beginTransaction()
						.add(R.id.contentContainer,
								ActivityInfoFragment.newInstance())
						.commit();
			}

			initTabButtons();
		}

		private void initTabButtons() {
			RadioButton buttonOne = (RadioButton) listView
					.findViewById(R.id.tabOne);
			buttonOne.setText(R.string.outline);
			// The box is checked before the listener is attached, so this initial check does not
			// call applyTabState.
			buttonOne.setChecked(true);
			buttonOne
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Only tabOne has a listener. Selecting the other radio button
							// unchecks tabOne and arrives here as false.
							applyTabState(isChecked);
						}
					});
		}

		// The outline tab shows the entry list; the other tab shows the info container instead.
		private void applyTabState(boolean enabled) {
			View contentContainer = listView
					.findViewById(R.id.contentContainer);

			listView.setHeaderEnabled(enabled);
			listView.setFooterEnabled(enabled);

			if (enabled) {
				// With the adapter restored, the entry rows come back. Setting it to null removes
				// the rows while the info container is shown.
				listView.setAdapter(adapter);
				contentContainer.setVisibility(View.GONE);
			} else {
				listView.setAdapter(null);
				contentContainer.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean supportsFavorites() {
			return true;
		}

		@Override
		protected String getPageTitle() {
			// Uses the activity's own title text when it is loaded, otherwise the superclass
			// title.
			Activity entryActivity = onPost(getActivity());
			if (entryActivity != null && entryActivity.getTitle() != null)
				return entryActivity.getTitle().getText();

			return super.getPageTitle();
		}
	}
}
