/*
 * Shows the stored accounts as a list backed by AccountsProvider rows, with a header asking the
 * user to choose one. Each row gets its name, user name, picture, active marker and an actions
 * button, and the same settings and remove choices also appear in a long-press context menu.
 * Tapping a row either returns the account to the calling activity, closes the screen, or starts a
 * logout so another account can load. Removal always goes through RemoveAccountDialog, which hands
 * the account back to activateAccount. An add-account menu item is shown only while a network is
 * connected, and an account-count limit is checked before the add flow starts.
 */
package com.ibm.lotus.connections.mobile.pages.accounts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.menus.ItemPopupMenu;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.config.AddNewAccountLauncher;
import com.ibm.lotus.connections.mobile.pages.config.ManageAccountActivity;
import com.ibm.lotus.connections.mobile.pages.config.SettingsActivity;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.TypefaceCache;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.AccountsProvider;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.ibm.lotus.connections.mobile.views.ImageDisplayListener;
import com.ibm.lotus.connections.mobile.views.PlaceholderDrawable;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.Locale;

/**
 * Displays a list of the available accounts. Allows the user to select the account they want to connect to
 *
 */
public class AccountListingFragment extends BaseListFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, " +
	"5724-S68, Copyright Sample Vendor 2015 "+
	"   All Rights Reserved. "+
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by "+
	"GSA ADP Schedule Contract with Sample Vendor.";
	
	/**
	 * Turns off the base class's admin check and registers the list for long-press menus.
	 * setRetainInstance keeps this fragment instance across activity re-creation.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		adminCheckEnabled = false;
		registerContextMenu(listView);
		
		setRetainInstance(true);

	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.account_listing;
	}

	@Override
	public int getTitleResId() {
		return R.string.accounts;
	}

	@Override
	public int getContainerId() {
		return R.id.accounts_listing;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.account_list_item_with_indicator;
	}

	@Override
	public void bindItem(final StorableModelObject model, View view) {

		final Account account = (Account)model;
		final boolean isActive = account.getIsActiveAsBoolean();
		// Active accounts always count as removable, so canRemoveAccount is true whenever isActive
		// is true. For example, an inactive account that AccountManager2 refuses gives false for
		// both flags, and the actions button is hidden.
		final boolean canRemoveAccount = isActive || AccountManager2.canRemoveAccount(account);
		
		// Account Name
		TextView tv = (TextView) view.findViewById(R.id.itemContent);
		tv.setText(account.getAccountName());
		tv.setTypeface(TypefaceCache.getLightTypeface(getActivity()));

		// Username or Full Name
		tv = (TextView) view.findViewById(R.id.itemTitle);
		tv.setText(account.getRealUserName() != null ? account.getRealUserName() : account.getUsername());

		// Profile Pic
		final ImageView iv = (ImageView) view.findViewById(R.id.itemIcon);
		ImageDisplayListener imageListener = new ImageDisplayListener();
		// The placeholder is set before any image lookup, so the row never shows a picture left
		// over from an earlier binding while the new one loads.
		iv.setImageDrawable(new PlaceholderDrawable(R.drawable.no_photo_person_32));
	
		final String imageUrl =  account.getProfilePicUrl();
		if (imageUrl != null) {				
			BitmapCache2.display(iv.getContext(), imageUrl, iv, imageListener, false, true);
		}
		else {
			// With no picture URL, the view's tag is cleared through BitmapCache2 instead of
			// starting a load.
			BitmapCache2.clearViewTag(iv);
		}
		
		// Active Indicator
		View v = view.findViewById(R.id.itemIndicator);
		v.setVisibility(isActive ? View.VISIBLE : View.GONE);
		
		// Actions/Settings Menu
		View actionsButton = view.findViewById(R.id.actionsButton);
		if (isActive || canRemoveAccount) {
			actionsButton.setVisibility(View.VISIBLE);
			actionsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					ItemPopupMenu menu = new ItemPopupMenu(getActivity(), v);
	                Menu m = menu.getMenu();
	                
					if (isActive) {
						m.add(R.string.settings).setIcon(R.drawable.ic_edit_dark).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							
							@Override
							public boolean onMenuItemClick(MenuItem arg0) {
								
								Intent intent = new Intent(getActivity(), ManageAccountActivity.class);
								// ManageAccountActivity reads the account from the "account_extra"
								// extra, the same key the context-menu path uses.
								intent.putExtra("account_extra", account);
								
								startActivity(intent);
								return true;
							}
						});
					}
					
					if (canRemoveAccount) {
						m.add(R.string.remove_account).setIcon(R.drawable.ic_delete_dark).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								RemoveAccountDialog dialog = new RemoveAccountDialog();
								dialog.showRemoveConfirmation(AccountListingFragment.this, account);
								
								return true;
							}
						});
					}
					menu.show();
				}
			});
		}
		else {
			actionsButton.setVisibility(View.GONE);
		}

	}	

	@Override
	protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.setupView(inflater, container, savedInstanceState);
				
		Resources res = getActivity().getResources();
		
		// Add a 'Choose an Account' header as the first item in the list
		TextView headerView = new TextView(getActivity());
		headerView.setText(res.getString(R.string.choose_account));
		headerView.setTextColor(res.getColor(R.color.config_account_text_color));
		headerView.setTextSize(18.0f);
		
		// The start padding follows the locale's layout direction. When BidiHelper reports 1, the
		// same dimension is applied on the right edge instead of the left.
		if (BidiHelper.getLayoutDirection(Locale.getDefault()) != 1) {
			headerView.setPadding((int) res.getDimension(R.dimen.config_choose_account_text_left_padding), 0, 0, 0);	
		} else {
			headerView.setPadding(0, 0, (int) res.getDimension(R.dimen.config_choose_account_text_left_padding), 0);	
		}		

		// The header is disabled and unfocusable, and its click handlers are cleared, so it cannot
		// be tapped like an account row.
		headerView.setEnabled(false);
		headerView.setFocusable(false);
		headerView.setOnClickListener(null);
		headerView.setOnLongClickListener(null);

		listView.addHeaderView(headerView);
		
	}
	
	@Override
	public void onItemClick(ExtendedListView l, View view, int position, long id) {
		
		Object o = l.getItemAtPosition(position);
		if (o instanceof Cursor) {
			
			Account account = new Account();
			account.read((Cursor)o);
			
			// Never allow the user to open an account that's queued for delete.
			if (account.getQueueForDeleteAsBoolean()) {
				AppLogger.logFine("Can't open Account marked for deletion");
			}
			else {

				// Check to see if this was a call to select a new account. 
				Intent launchingIntent = getActivity().getIntent();
				// When the launching intent carries "selectNewAccount", the picked account goes
				// back to the caller as the "account" extra with RESULT_OK, whether or not it is
				// active.
				if (launchingIntent != null && launchingIntent.getBooleanExtra("selectNewAccount", false)) {

					Intent returnIntent = new Intent();
					returnIntent.putExtra("account", account);
					
					getActivity().setResult(Activity.RESULT_OK, returnIntent);
					getActivity().finish();
					
				} else {
					if (account.getIsActiveAsBoolean()) {
						getActivity().finish();// just close this Activity
					} else { // or logout so a new account can be loaded on besides the current account
						// Picking an inactive account logs out of the current one through
						// AccountManager2 and passes along the picked account.
						AccountManager2.startLogoutActivity(getActivity(), null, false, false, account);
					}
				}
			}	
		}		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			
			View itemView =  ((AdapterView.AdapterContextMenuInfo)menuInfo).targetView;
			if (itemView != null) {
				Object o = itemView.getTag();
				if (o != null && o instanceof Account) {

					final Account account = (Account)o;
					boolean isActive = account.getIsActiveAsBoolean();
					boolean canRemove = isActive || AccountManager2.canRemoveAccount(account);
					
					if (isActive) {
						menu.add(0, R.id.settings_menu, 1, R.string.settings);
					}
					if (canRemove) {
						menu.add(0, R.id.delete_menu, 2, R.string.remove_account);
					}
				}
			}			
		}		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Retrieve the Model associated with this id
		View selectedView = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).targetView;
		if (selectedView == null)
			return super.onContextItemSelected(item);
		
		// The tag is cast without a check. That is only sound because onCreateContextMenu adds
		// these item IDs only when the tag is an Account.
		final Account account = (Account)selectedView.getTag();
		switch(item.getItemId()) {
		case R.id.delete_menu:
			{
				RemoveAccountDialog dialog = new RemoveAccountDialog();
				dialog.showRemoveConfirmation(this, account);
			}
			return true;

		case R.id.settings_menu:
			{
				Intent intent = new Intent(getActivity(), ManageAccountActivity.class);
				
				intent.putExtra("account_extra", account);
				startActivity(intent);
			}
			
			return true;
		
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Called from RemoveAccountDialog. An active account is never removed directly; it goes
	 * through the logout flow instead. An inactive account is removed by AccountManager2 on a
	 * background thread.
	 */
	private void activateAccount(final Account account) {
		
		if (account.getIsActiveAsBoolean()) {
			
			// An active account is logged out instead of being removed directly.
			AccountManager2.launchLogoutWithCookies(getActivity(), true, true);
		} else {
			// Uses a raw AsyncTask, so doInBackground receives Object[] and casts it to Void[].
			// The call passes a null array, which is never read.
			new AsyncTask() {

				@Override
				protected Object doInBackground(Object[] params) {
					return removeAccountInBackground((Void[]) params);
				}

				protected Void removeAccountInBackground(Void... voids) {
					AccountManager2.removeAccount(account);
					return null;
				}
			}.execute((Void[])null);			
		}
	}	

	@Override
	protected StorableModelObject createModel() {
		return new Account();
	}
		
	// BaseListFragment Implementation
	
	@Override
	public Uri getPageUri() {
		return AccountsProvider.BASE_URI;
	}

	// Disables the list's header and footer before the adapter is created.
	@Override
	protected void createAdapter() {
		hideHeaderFooter();
		super.createAdapter();
	}
	
	protected void hideHeaderFooter() {
		listView.setHeaderEnabled(false);
		listView.setFooterEnabled(false);
	}
	
	@Override
	protected boolean shouldRefreshOnResume() {
		return false;
	}

	// Nothing to sort in the Account Manager
	@Override
	public void requestRefreshWithSort(Uri baseUri, int primaryActionId,
			boolean ascending, int refreshStringId) { }

	// Nothing to sort the account manager
	@Override
	protected String getSortOrder() {
		return null;
	}

	//Action Bar Creation

	@Override
	public boolean shouldShowOptionsMenu() {
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.config_account_menus, menu);
		
	}
	
	@Override
    public void onCreateFragmentMenu(Menu fragMenu, MenuInflater inflater) {
    	// The item's ID is the add_account string resource. prepareFragmentMenu and the caller of
    	// handleFragmentMenuItem look it up by that value.
    	super.onCreateFragmentMenu(fragMenu, inflater);
    	fragMenu.add(0, R.string.add_account, 0, "").setIcon(R.drawable.ic_add_light);
 	}	
	
	@Override
	public void prepareFragmentMenu(Menu fragMenu) {
		super.prepareFragmentMenu(fragMenu);

        // Without an attached activity there is no connectivity service, so the item's visibility
        // is left unchanged. Otherwise the item shows only when the active network exists and
        // reports connected.
        if (getActivity() != null) {
			ConnectivityManager mgr = (ConnectivityManager) getActivity()
	                .getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mgr.getActiveNetworkInfo();
	
			AppLogger.logFine("Account Listing Connection info: %s", mNetworkInfo != null? mNetworkInfo.toString() : "nInfo is null");
			
			MenuItem item = fragMenu.findItem(R.string.add_account);
			item.setVisible((mNetworkInfo != null && mNetworkInfo.isConnected()));		
        }
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing the menu on each resume re-runs prepareFragmentMenu, so the add item reflects
		// the connectivity at that moment.
		refreshOptionsMenu();
		
	}
	
	@Override
	public boolean handleFragmentMenuItem(MenuItem item) {
		// We've reached maximum account limit for this service.
		if (AppSettings.getInstance().getSingleAccountMode() != -1 && AccountManager2.loadAccounts()!=null  && AccountManager2.loadAccounts().length >= 
			AppSettings.getInstance().getSingleAccountMode()) {
			Toast.makeText(this.getActivity(), R.string.err_max_accounts, Toast.LENGTH_LONG).show();
		}
		else {
			// Launch the add new account flow
			startActivity(new Intent(this.getActivity(), AddNewAccountLauncher.class));
		}
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = false;
		
		// Only menu_settings is handled here; every other item falls through to the base class.
		switch(item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			handled = true;
			break;
			
		}
		
		if (handled == false) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	

	@Override
	protected boolean isLockoutEnabled() {
		return false;
	}
	
	@Override
	public void onDetach() {
		
		LoaderManager mgr = getLoaderManager();
		mgr.destroyLoader(getLoaderId());
		
		super.onDetach();
	}
	
	/**
	 * Confirm dialog that carries the account in its arguments under "account_extra". It must be
	 * set up through showRemoveConfirmation before it is shown, or getArguments has nothing to
	 * read.
	 */
	public static class RemoveAccountDialog extends ConfirmDialogBuilder {

		@Override
		public void onPrepareDialog(Fragment fragment) {
			Bundle bundle = getArguments();
			Account account = (Account)bundle.getParcelable("account_extra");
			
			((AccountListingFragment)fragment).activateAccount(account);
			
			super.onPrepareDialog(fragment);
		}
		
		public void showRemoveConfirmation(Fragment fragment, Account account) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("account_extra", account);
			
			setArguments(bundle);
			
			// The message is built from confirm_remove_account using the account's name. The
			// remaining arguments go to ConfirmDialogBuilder unchanged.
			showConfirmation(fragment, -1, fragment.getString(R.string.confirm_remove_account, account.getAccountName()), true, false);			
		}
	}
		
}
