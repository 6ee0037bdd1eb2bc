/*
 * A dialog that hosts another fragment inside it. The alert dialog's view is a FrameLayout given a
 * fixed id. Once this fragment's view exists, contentFragment is added into that container through
 * the activity's support fragment manager.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

public class ProfilesDialogFragment extends ForwardingDialogFragment {
	
	private Fragment contentFragment;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		FrameLayout layout = (FrameLayout)LayoutInflater.from(getActivity()).inflate(R.layout.profiles_dialog_fragment, null);
		// The id is set in code so the transaction below can target the container by id.
		layout.setId(R.id.profiles_dialog_container);
		alertDialog.setView(layout);
		return alertDialog.create(); 
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// contentFragment must be set before this runs. It is added to the activity's fragment
		// manager under the tag "dialogFragment", so it can be found with findFragmentByTag.
		getActivity().getSupportFragmentManager().beginTransaction().
		add(R.id.profiles_dialog_container, contentFragment, "dialogFragment").
		commit();
	}

}
