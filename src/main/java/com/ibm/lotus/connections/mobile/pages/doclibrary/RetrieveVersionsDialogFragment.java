/*
 * Shows a non-cancellable progress dialog while a background service fetches the version list of a
 * library entry. It then calls onVersionsRetrieved, a hook that does nothing here and is meant for
 * subclasses. retrieveVersions shows the dialog, registers a broadcast receiver on the application
 * context and starts the service intent for the versions URI. When a broadcast with state 1 or 2
 * carries that same URI, the receiver dismisses the dialog, unregisters itself and finds the
 * calling fragment again by id in the activity most recently attached. The instance is retained,
 * so the flow survives the activity being recreated.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.dialogs.IndeterminateProgressDialog;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.AppConstants;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

public class RetrieveVersionsDialogFragment extends ForwardingDialogFragment {
	/**
	 * The caller's id is stored instead of the fragment, so the current instance is looked up
	 * after any recreation.
	 */
	private int fragmentId;
	/**
	 * Refreshed on every attach. The receiver uses it to reach the live fragment manager.
	 */
	private Activity activity;

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015 " //$NON-NLS-1$
			+ "   All Rights Reserved. US Government Users Restricted Rights " //$NON-NLS-1$
			+ "- Use, duplication or disclosure restricted by GSA " + //$NON-NLS-1$
			"ADP Schedule Contract with Example Corp."; //$NON-NLS-1$ 

	public void retrieveVersions(Fragment fragment, final String libraryId, final String entryId) {
		setRetainInstance(true);

		this.fragmentId = fragment.getId();
		this.show(fragment.getFragmentManager(), "retrieveVersionsDialogFragment");

		final Uri uri = DocLibraryProvider.buildVersionsUri(libraryId, entryId);
		BroadcastReceiver bReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context remoteContext, Intent intent) {
				int state = intent.getIntExtra("state", 0); //$NON-NLS-1$
				String dataUri = intent.getStringExtra("dataUri"); //$NON-NLS-1$
				// Broadcasts with other states, or for other URIs, are ignored and the receiver
				// stays registered.
				switch (state) {
				case 1:
				case 2:
					if (uri.toString().equals(dataUri)) {
						RetrieveVersionsDialogFragment.this.dismiss();
						remoteContext = ConnectionsApplication.getAppContext();
						// Unregistering must use the same application context that registered the
						// receiver.
						remoteContext.unregisterReceiver(this);
						FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
						Fragment fragment = fm.findFragmentById(fragmentId);
						onVersionsRetrieved(fragment, libraryId, entryId);
					}
				}
			}
		};
		Context context = ConnectionsApplication.getAppContext();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addDataScheme("ibm-connections-mobile"); //$NON-NLS-1$
		intentFilter.addDataAuthority(AppConstants.authority, null);
		// Registered on the application context so the receiver outlives the activity that opened
		// the dialog.
		context.registerReceiver(bReceiver, intentFilter);
		final IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
		final Intent retrieveVersionsIntent = intentBuilder.createIntent(context, uri, 0, true);
		final Bundle apiParams = new Bundle();
		retrieveVersionsIntent.putExtra("apiParams", apiParams);
		final Bundle queryParams = new Bundle();
		retrieveVersionsIntent.putExtra("queryParams", queryParams);
		intentBuilder.startIntent(context, retrieveVersionsIntent);
	}

	protected void onVersionsRetrieved(Fragment fragment, final String libraryId, final String entryId) {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		IndeterminateProgressDialog dialog = new IndeterminateProgressDialog(getActivity());
		dialog.setContentView(R.layout.progress_spinner);
		// The dialog cannot be cancelled, so only the matching broadcast dismisses it.
		setCancelable(false);
		return dialog;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDestroyView() {
		// Clear the dismiss listener so the retained dialog is not dismissed when its view is destroyed.
		if ((getDialog() != null) && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}
}
