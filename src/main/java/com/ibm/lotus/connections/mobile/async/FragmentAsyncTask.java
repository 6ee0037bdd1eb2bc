package com.ibm.lotus.connections.mobile.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ibm.lotus.connections.mobile.views.ProgressDialogFragment;

/**
 * An AsyncTask that runs on behalf of a host Fragment. While the task runs, a progress dialog is shown
 * if the host activity is alive.
 */
public abstract class FragmentAsyncTask<ParentFragment extends Fragment, Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
  
  public interface TaskCallbacks {
    public void onStart();
    public void onFinish();
  }

  protected ParentFragment fragment;
  private ProgressDialogFragment progressFragment;
  private TaskCallbacks callbacks;
  private int backStackId = -1;
  
  public FragmentAsyncTask(ParentFragment parent) {
    this(parent, null);
  }
  
  /**
   * The dialog fragment is created here, once per task, so the same instance is added in
   * onPreExecute and dismissed in onPostExecute.
   */
  public FragmentAsyncTask(ParentFragment parent, TaskCallbacks callbacks) {
    this.callbacks = callbacks;
    this.fragment = parent;
    this.progressFragment = new ProgressDialogFragment();
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    if (callbacks != null) {
      callbacks.onStart();
    }
    // The callbacks run even when the activity is gone. Only the dialog depends on the activity
    // being alive.
    FragmentManager fragmentManager = fragment.getChildFragmentManager();
    if (isActivityAlive() && fragmentManager != null) {
      // The dialog is put on the back stack, so the Back key can remove it while the task is still
      // running.
      backStackId = fragmentManager.beginTransaction()
                     .add(progressFragment, ProgressDialogFragment.class.getSimpleName())
                     .addToBackStack(null)
                     .commitAllowingStateLoss(); //can't guarantee the fragment manager is live at this point
    }
  }
  

  @Override
  protected final void onPostExecute(Result result) {
    super.onPostExecute(result);
    if (callbacks != null) {
      callbacks.onFinish();
    }
    if (isActivityAlive()) {
      if (backStackId >= 0 && !fragment.getChildFragmentManager().isStateSaved()) {
        // Popping the entry that added the dialog removes the dialog and its back stack entry together.
        fragment.getChildFragmentManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      } else {
        progressFragment.dismissAllowingStateLoss(); //can't guarantee the fragment manager is live at this point
      }
    }
    // The result is delivered even if the activity is gone, so implementations must handle a
    // fragment with no activity.
    onTaskResult(fragment, result);
  }
  
  private boolean isActivityAlive() {
    Activity a = fragment.getActivity();
    // A missing activity and a finishing activity both count as not alive.
    return (a == null || a.isFinishing()) ? false : true;
  }
  
  /**
   * Called on the UI thread once the task has finished, after the progress dialog has been dismissed.
   */
  protected abstract void onTaskResult(ParentFragment fragment, Result result);
  
}
