package com.ibm.lotus.connections.mobile.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.dialogs.IndeterminateProgressDialog;

/**
 * A helper class for {@link DialogFragment} which performs background
 * work asynchronously on an {@link AsyncTask} thread while showing a
 * progress spinner. The parent fragment can call:
 * 
 *         myFragment.execute(this, [TaskParams]);
 * 
 * @param Parent
 *        The type of the parent fragment.
 * @param Params
 *        The task parameters.
 * @param Result
 *        The result type.
 */
public class AsyncDialogFragment<Parent extends Fragment, Params, Result> extends ForwardingDialogFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs, 5724-S68, "
    		+ "Copyright Northwind Labs 2015    All Rights Reserved. US Government Users Restricted "
    		+ "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.";
    
	private String tag;
	private Activity activity;
	
	/**
	 * Executes the task on an {@link AsyncTask} thread of execution, and
	 * afterwards notifies the parent via {@link #onResult(Fragment, Object)}.
	 * 
	 * @param parent
	 *        The parent.
	 * @param params
	 *        The task parameters.
	 */
	@SuppressWarnings("unchecked")
	public void execute(Parent parent, Params... params) {
		// Retained so the running task and spinner survive a configuration change. onAttach keeps
		// activity current for onPostExecute.
		setRetainInstance(true);
		// Only the parent's tag is kept, so the result reaches the recreated parent rather than a
		// stale instance.
		tag = parent.getTag();
		FragmentManager fm = parent.getFragmentManager();
		if (fm != null) {
		      // Allows adding after state was saved. If the parent has no fragment manager, the
		      // task still runs, just without a spinner.
		      fm.beginTransaction().add(this, "progressFragment").commitAllowingStateLoss();
		}
		new AsyncTask<Params, Integer, Result>() {
			@Override
			protected Result doInBackground(Params... params) {
				return runTask(params);
			}
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Result result) {
				// Never added when the parent had no fragment manager, so there is no spinner to
				// dismiss and no activity to look the parent up in.
				if (activity == null) {
					onResult(null, result);
					return;
				}
				// Same allowance as the add, since the task can finish after the activity saved
				// its state.
				dismissAllowingStateLoss();
				
				// The parent is looked up in the activity's support manager, so the activity must
				// be a FragmentActivity. onResult receives null when no fragment there has the
				// tag.
				FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
				Parent parent = (Parent)(fm.findFragmentByTag(tag));
				onResult(parent, result);
			}
		}.execute(params);
	}
	
	/**
	 * Performs the asynchronous task and should be overriden by sub-classes.
	 * 
	 * @param params
	 *        The task parameters.
	 * @return
	 *        The result.
	 */
	protected Result runTask(Params... params) {
		// Default does nothing and yields null; subclasses override.
		return null;
	}
	
	/**
	 * Delivers the task result to the parent fragment, looked up again by its tag.
	 */
	protected void onResult(Parent parent, Result result) {};

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = new IndeterminateProgressDialog(getActivity());
		dlg.setContentView(R.layout.progress_spinner);
		// Not cancelable, so the spinner stays until the task completes.
		setCancelable(false);
		return dlg;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onDestroyView() {
		// For a retained fragment, the dialog is dismissed when its view is destroyed on rotation.
		// Clearing the listener keeps that dismissal from removing the fragment.
		if ((getDialog() != null) && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}
}
