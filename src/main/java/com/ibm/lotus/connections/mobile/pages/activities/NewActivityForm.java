/*
 * Collects a new activity from a form and sends it for creation. When the environment allows
 * external sharing, the allow-external checkbox is shown and checked by default. prepareFormData
 * builds a fresh Activity from the name, description, due date, container id from the arguments
 * and the checkbox. createSaveIntent wraps that Activity in an EditService intent for
 * ActivityCreator under a new transaction URI, so it relies on prepareFormData having run first.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityCreator;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class NewActivityForm extends FormActivity {

  private static final String COPYRIGHT = "Licensed Materials - Property of Acme Ltd., "
                                        + "5724-S68, "
                                        + "Copyright Acme Ltd. 2015 "
                                        + "   All Rights Reserved. "
                                        + "US Government Users Restricted Rights - Use, "
                                        + "duplication or disclosure restricted by GSA "
                                        + "ADP Schedule Contract with Acme Ltd.";
  
  public NewActivityForm() {
  }

  @Override
  protected Fragment createFragment() {
    return NewActivityFragment.newInstance(getIntent().getExtras());
  }
  
  public static class NewActivityFragment extends ActivityFormFragment {
    /**
     * Replaced with a new object on each prepareFormData call; createSaveIntent sends whichever
     * one was built last.
     */
    protected Activity activity;

    public NewActivityFragment() {
    }
    
    public static NewActivityFragment newInstance(Bundle args) {
      NewActivityFragment fragment = new NewActivityFragment();
      fragment.setArguments(args);
      return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      // Runs after super.onCreateView so that contentView is already set.
      initDueDateButton();
      return contentView;
    }
    
    protected void initDueDateButton() {
      // Both conditions must hold; otherwise the checkbox keeps the visibility set in its layout.
      if(ServerConfig.getCurrentInstance().isLotusLiveEnvironment()&&ServerConfig.getCurrentInstance().isExternalSharingAllowed()){
        final CheckBox checkBox = ((CheckBox)contentView.findViewById(R.id.allowExternal));
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(true);
      }
    }

    
    @Override
    public String getTitle3() {
      return ServerConfig.getStringFromResources(getResources(), R.string.new_activity_service);
    }
    
    @Override
    protected void prepareFormData() {
      activity = new Activity();
    String name=((EditText)contentView.findViewById(R.id.nameText)).getText().toString();
    // A blank name becomes the untitled string, and other names are trimmed; for example, "  "
    // becomes untitled and " Plan " becomes "Plan".
    if(TextUtils.isEmpty(name.trim())){
      name=this.getString(R.string.untitled);
    }
    name = TextUtils.isEmpty(name) ? getString(R.string.untitled) : name.trim();
    final String description=((EditText)contentView.findViewById(R.id.descriptionText)).getText().toString();
    EditService.fillEntryText(activity,name,description);
    // These run after the text is filled, and both write into the same new activity.
    initClearDueDateButton();
    resetDueDateButton();
    }
    
    protected void initClearDueDateButton() {
      // Every new activity is marked as the user's own with priority "1". The due date is set only
      // when dueDate is not null.
      activity.setIsMineAsBoolean(Boolean.TRUE);
      activity.setPriority("1");
      if (dueDate != null) {
        activity.setDueDateAsDate(dueDate.getTime());
      }

      String containerId = null;
      if (getArguments() != null) {
        containerId = getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");
      }
      // A missing or empty container id leaves the community uid unset.
      if (!TextUtils.isEmpty(containerId)) {
        activity.setCommunityUid(containerId);
      }
      
    }
    
    protected void resetDueDateButton(){
      final CheckBox checkBox = ((CheckBox)contentView.findViewById(R.id.allowExternal));
      // A hidden checkbox counts as unchecked, so only a visible, checked box sets "external"; any
      // other state sets null.
      final boolean visible=checkBox.getVisibility()==View.VISIBLE ? checkBox.isChecked(): false;
      activity.setAllowExternalUsers(visible ? "external" : null);
      
    }
    
    @Override
    protected Intent createSaveIntent() {
      // Each save gets a new transaction URI under ACTIVITIES_URI.
      String activityUri = EditService.newTransactionUri(ActivitiesProvider.ACTIVITIES_URI);
      return EditService.createIntent(getActivity(), ActivityCreator.class, activityUri, activity);
    }
  }

}
