/*
 * Profile list of a person's network, read from networkUri with the entry id appended, plus a menu
 * action that saves the whole network to the device contacts. Choosing the action opens a confirm
 * dialog. On confirm, the contacts permission is requested under code 1411; when that call returns
 * true, saveAllToContacts runs at once, and otherwise the AfterPermissionGranted(1411) annotation
 * lets EasyPermissions call it after the grant. The action is visible only when the device
 * management policy allows contact export and the server reports capability 8. Denial is logged
 * and followed by a contacts rationale.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.account.SaveContactsService;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.PermissionHelper;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.mdm.MDM;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class NetworkPage extends ProfileListFragment{
	
	@Override
	protected StorableModelObject createModel(){
		return buildFavoriteItem();
	}
	
	/**
	 * Pages made this way are always navigable, so supportsFavorites reads true for them.
	 */
	public static NetworkPage newWithHeader(boolean header){
		return newInstance(header, true);
	}
	
	/**
	 * The isPlaceholder value is stored under "navigable", which supportsFavorites reads later.
	 */
	public static NetworkPage newInstance(boolean header, boolean isPlaceholder){
		Bundle b = new Bundle();
		NetworkPage profileNetwork = new NetworkPage();
		b.putBoolean("profilesHeader", header);
		b.putBoolean("navigable", isPlaceholder);
		profileNetwork.setArguments(b);
		return profileNetwork;
	}
	
	@Override
	protected void createAdapter() {
		super.createAdapter();
		listView.setEmptyState(R.drawable.empty_profile, R.string.build_your_network, R.string.add_people_updates);
	}

	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.profiles_network_menu, menu);
	}
	
	/**
	 * Saving the network to the device's contacts is a contacts export, which the device
	 * management policy may forbid.
	 */
	protected boolean canSaveContact() {
		return MDM.instance().isMdmIsExportContactsAllowed();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if(getActivity() != null){
			// The save item shows only when both checks pass; the check is skipped while the
			// fragment has no activity.
			menu.findItem(R.id.save_all_to_contacts).setVisible(canSaveContact() && ServerConfig.getCurrentInstance().hasCapability(8));
		}
	};	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.save_all_to_contacts){
	    	new SaveContactsDialog().showConfirmDialog(this);
	    	return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This code must equal the one passed in onConfirm, or EasyPermissions will not call this
	 * method after the grant.
	 */
	@AfterPermissionGranted(1411)
	private void saveAllToContacts(){
		Intent i = new Intent(getActivity(), SaveContactsService.class);
		// The service gets the page URI as its data, so it saves the same person's network that
		// this page lists.
		i.setData(getPageUri());
		getActivity().startService(i);
	}

	/**
	 * onConfirm casts the fragment to NetworkPage, so this dialog only works when shown from a
	 * NetworkPage.
	 */
	public static class SaveContactsDialog extends ConfirmDialogBuilder{

		@Override
		public void onConfirm(Fragment fragment) {
			if(PermissionHelper.requestContactsPermission(fragment,
				1411)){
				((NetworkPage)fragment).saveAllToContacts();
			}
		}
		
		public void showConfirmDialog(Fragment fragment) {
			show(fragment, -1, R.string.confirm_save_all_contacts, true, false);
		}
		
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		super.onPermissionsDenied(requestCode, perms);
		AppLogger.logFine("Storage service permission denied by user");
		PermissionHelper.showContactsRationale(getActivity(), this, perms);
	}
	
	@Override
	public Uri getPageUri() {
		return Uri.withAppendedPath(ProfilesProvider.networkUri, getEntryId());
	}	
	
	@Override
	protected Entry buildFavoriteItem(){
		return new Profile();
	}

	@Override
	public int getTitleResId() {
		return R.string.network_contacts;
	}

	@Override
	public int getContainerId() {
		return R.id.network_container;
	}

	@Override
	protected boolean shouldSendMetrics(){
		// Tracks a NetworkView event whose link is the profiles service path plus
		// networkView.do?key= and the account key; key k1 gives a link ending in
		// networkView.do?key=k1.
		String userKey = AccountManager2.getActiveAccount().getKey();
		boolean isSent = false;
		if(!TextUtils.isEmpty(userKey)){
			String url = ServerConfig.getCurrentInstance().
					getServicePath("profiles") + "/networkView.do?key=<arg1>".replace("<arg1>", userKey);
				EventTracker.trackEventWithLink(getActivity(), EventTracker.PROFILES, "NetworkView", "READ", "NetworkView", "NetworkView", url);
				isSent = true;
		}	
		// True only when the event was tracked; an empty account key tracks nothing and returns
		// false.
		return isSent;
	}	
	
	@Override
	public boolean supportsFavorites(){
		// No arguments means no favorites; arguments without the "navigable" key default to true.
		return  getArguments() != null && getArguments().getBoolean("navigable", true);
	}
	
}
