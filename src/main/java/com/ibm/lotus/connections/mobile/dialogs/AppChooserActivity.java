/*
 * Hosts the app chooser dialog in an otherwise empty activity. The launching intent carries, as
 * extras, a list of candidate activities, a target intent and a title, and these become the
 * dialog's arguments. When the dialog reports a choice through the selection callback, the chosen
 * activity is started with the target intent and this activity finishes.
 */
package com.ibm.lotus.connections.mobile.dialogs;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.LogShareHelper;

import java.util.List;

/**
 * An activity that hosts the app chooser dialog and starts the selected app.
 */
public class AppChooserActivity extends FragmentActivity
    implements AppChooserDialog.AppSelectionListener {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FrameLayout layout = new FrameLayout(this);
    layout.setId(R.id.main_fragment_container);
    setContentView(layout);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A new chooser dialog is created and shown on resume unless one is already present.
    if (getSupportFragmentManager().findFragmentByTag(AppChooserDialog.class.getSimpleName()) == null) {
      DialogFragment fragment = createChooserDialog();
      fragment.show(getSupportFragmentManager(), AppChooserDialog.class.getSimpleName());
    }
  }

  private DialogFragment createChooserDialog() {
    List<ResolveInfo> resolveInfoList = getIntent().getParcelableArrayListExtra("EXTRA_RESOLVINFO_LIST");
    Intent targetIntent = getIntent().getParcelableExtra("EXTRA_TARGET_INTENT");
    String title = getIntent().getStringExtra("EXTRA_CHOOSER_TITLE");
    // The list extra is copied into an array because newInstance stores it with
    // putParcelableArray.
    ResolveInfo[] resolveInfos = resolveInfoList.toArray(new ResolveInfo[resolveInfoList.size()]);
    return AppChooserDialog.newInstance(resolveInfos, targetIntent, title);
  }

  @Override
  public void onAppSelected(ResolveInfo resolveInfo, Intent targetIntent) {
    LogShareHelper.startResolvedActivity(this, resolveInfo, targetIntent);
    // Closes this blank host once the chosen app has been launched, so it is not left on screen.
    finish();
  }

}
