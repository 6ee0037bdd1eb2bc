/*
 * Shows the members of one activity and lets the signed-in user edit them. The activity id is the
 * second path segment of the intent's data URI. The fragment loads member rows for that id from
 * ActivitiesProvider, sorted by title, and draws each row's name, role label and icon. Tapping a
 * row opens a community or a profile. Before any edit, the fragment checks the user's own member
 * row, or the activity's PERMISSIONS column when the user has no row. Public access and owner rows
 * need an owner, and the last owner cannot be edited. Role changes and removals are sent to
 * EditService as transactions. Members chosen in the picker come back through onActivityResult and
 * are saved one at a time.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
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
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.activities.model.ActivityMember;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityActivity;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityMemberRemover;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityMemberRoleEditor;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;

public class MembersActivity extends BaseActivityActivity {
  
  private static final String COPYRIGHT = "Licensed Materials - Property of Acme Ltd., "
                                        + "5724-S68, "
                                        + "Copyright Acme Ltd. 2015 "
                                        + "   All Rights Reserved. "
                                        + "US Government Users Restricted Rights - Use, "
                                        + "duplication or disclosure restricted by GSA "
                                        + "ADP Schedule Contract with Acme Ltd.";

  public MembersActivity() {}
  
  @Override
  protected Fragment createFragment() {
    Uri uri = getIntent().getData();
    // The id is the second path segment, so for segments [x, abc] the id is abc; a URI with fewer
    // than two segments throws here.
    String entryId = uri.getPathSegments().get(1);
    return MembersFragment.newInstance(entryId);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // save the members chosen in the picker
    if (resultCode != RESULT_CANCELED) {
      // Only request code 256 is handled; its extras are read with no null checks, so a
      // non-cancelled result must carry both the selection list and the role.
      if (requestCode == 256) {
        ArrayList<SearchResult> results =
          data.getParcelableArrayListExtra("com.ibm.lotus.connections.mobile.selectionExtra");
        String entryId = getIntent().getData().getPathSegments().get(1);
        String role = data.getStringExtra("com.ibm.lotus.connections.mobile.roleExtra");
        // Each chosen result is saved with its title, subtitle and extra, and every result in the
        // batch gets the same role.
        for (SearchResult result : results) {
          ActivityViews.saveMember(this, entryId,
              result.getTitle(), result.getSubtitle(), result.getExtra(), role);
        }
      }
    }
  }
  
  public static class MembersFragment extends BaseListFragment {
    /**
     * Set to true in onCursorLoaded when a non-community activity turns out to be editable by the
     * user.
     */
    private boolean needsOwnerRefresh;
    
    public MembersFragment() {}

    public static MembersFragment newInstance(String entryId) {
      MembersFragment fragment = new MembersFragment();
      // entryId is assigned before saveArguments is called, so the saved arguments see the id.
      fragment.entryId = entryId;
      fragment.saveArguments();
      return fragment;
    }
    
    @Override
    public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
      super.onCreateFragmentMenu(menu, inflater);
      // The string resource id is also used as the item id, and the title is empty, so only the
      // icon marks the item.
      MenuItem item = menu.add(Menu.NONE, R.string.add_members, Menu.NONE, "");
      item.setIcon(R.drawable.ic_add_light);
    }
    
    @Override
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
      super.onCursorLoaded(loader, cursor);
      // Runs after every load and re-reads the activity. Edit rights are checked only when it has
      // no community uid; if the user may edit, the options menu is rebuilt.
      Activity activity = ActivityViews.loadActivity(getActivity(), getEntryId());
      if (TextUtils.isEmpty(activity.getCommunityUid())) {
        if (startCertificateRequest(getActivity())) {
          needsOwnerRefresh = true;
          refreshOptionsMenu();
        }
      }
    }
    
    @Override
    protected boolean shouldShowOptionsMenu() {
      return false;
    }
    
    @Override
    public boolean handleFragmentMenuItem(MenuItem item) {
      // A null result means queryCurrentMember found no member row for this activity, and the
      // dialog receives that as a flag along with whether the signed-in user is an owner.
      ActivityMember member = queryCurrentMember();
      FragmentManager manager = getFragmentManager();
      AddMembersDialogFragment.newInstance(getEntryId(), member == null,isOwner(getActivity()))
          .show(manager, "editRoleDialog");
      return true;
    }
    
    @Override
    protected ViewGroup createContentView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
      ViewGroup group = super.createContentView(inflater, container, savedInstanceState);
      // The context menu is registered first; the long-press listener set next decides whether a
      // press is consumed.
      registerContextMenu(listView);
      buildFavoriteItem();
      return group;
    }
    
    /**
     * Returns true, after a refusal message, to consume the press, and false to let it go on. For
     * example, if the user is an owner and the pressed row is an owner while two owners exist, it
     * returns false; with only one owner it shows the single-owner message and returns true.
     */
    private void buildFavoriteItem(){
        listView.setOnItemLongClickListener(new ExtendedListView.ItemLongClickListener(){
            @Override
            public boolean onItemLongClick(ExtendedListView l, View v, int position, long id) {
               // Users without edit rights are refused before the row is even read.
               if(!startCertificateRequest(v.getContext())){
                  Toast.makeText(MembersFragment.this.getActivity(), R.string.msg_no_permission_to_edit_members, Toast.LENGTH_LONG).show();
                  return true;
               }
               final ActivityMember member=getMemberAt(position);
               if(member==null){
                 // An out-of-range position returns false and shows no message.
                 return false;
               }
               final boolean currentUserOwner=isOwner(v.getContext());
               // Only owners may act on the public access row.
               if(ActivityViews.isPublicMember(member)){
                 if(!currentUserOwner){
                    Toast.makeText(MembersFragment.this.getActivity(), R.string.msg_no_permission_to_edit_public_member, Toast.LENGTH_LONG).show();
                    return true;
                 }  
                 return false;
               }
              // Only owners may act on other owner rows, and never on the last owner.
              if("owner".equals(member.getRole())){
                 if(!currentUserOwner){
                  Toast.makeText(MembersFragment.this.getActivity(), R.string.msg_no_permission_to_edit_owners, Toast.LENGTH_LONG).show();
                  return true;
                }
                // if only one owner....
                if(countOwners()<2){
                  Toast.makeText(MembersFragment.this.getActivity(), R.string.msg_single_owner, Toast.LENGTH_LONG).show();
                  return true;
                }
                return false;
              }
              // Plain members and readers are not blocked here.
              return false;
            }
        });
    } 
    
    /**
     * Returns the PERMISSIONS column of the activity row, or null when the query returns no rows.
     * The cursor is closed in finally on every path.
     */
    private String onPost(Context context){
        final Uri uri=ActivitiesProvider.buildActivityUri(getEntryId());
        final ContentResolver contentResolver=context.getContentResolver();
        Cursor cursor=null;
        try{
            cursor=contentResolver.query(uri, null,null,null,null);
            if(!cursor.moveToFirst()){
                return null;
            }
            return cursor.getString(cursor.getColumnIndex("PERMISSIONS"));
        }finally{
           if(cursor!=null){
             cursor.close();
           }
        }
    }
    
    /**
     * If the signed-in user has a member row, the role alone decides: owner or member allows
     * editing and any other role denies it, without checking permissions. Only when there is no
     * row does it fall back to checking whether the activity's PERMISSIONS string contains the
     * delete_members token.
     */
    private boolean startCertificateRequest(Context context) {
      ActivityMember member = ActivityViews.loadMember(context, getEntryId(), AccountManager2.getActiveAccount().getUserId());
      if(member!=null){
        return "owner".equals(member.getRole())||"member".equals(member.getRole());
      }
      return EntryUtils.containsToken(this.onPost(context),"delete_members");
    }
    
    /**
     * True only when the signed-in account has a member row for this activity whose role is owner.
     */
    private boolean isOwner(Context context) { 
        ActivityMember member = ActivityViews.loadMember(context, getEntryId(), AccountManager2.getActiveAccount().getUserId());
        return((member!=null)&&"owner".equals(member.getRole()));
       
    }
    
    @Override
    public int getTitleResId() {
      return R.string.members;
    }
    
    @Override
    public int getContainerId() {
      return R.id.main_fragment_container;
    }
    
    @Override
    public void bindItem(StorableModelObject item, View convertView) {
      ActivityMember member = (ActivityMember)item;
      TextView title = (TextView)convertView.findViewById(R.id.itemTitle);
      // The public access row shows a fixed label in place of its title.
      if (ActivityViews.isPublicMember(member)) {
        title.setText(R.string.visibility_public_access);
      } else {
        title.setText(member.getTitle().getText());
      }
      TextView content = (TextView)convertView.findViewById(R.id.itemContent);
      if (content != null) {
        // The content line stays hidden for every member row.
        content.setVisibility(View.GONE); // always hide
      }
      // The role label, not a date, is passed to bindTimeLabel along with the member.
      String roleLabel = ActivityViews.getMemberRoleLabel(convertView.getContext(), member);
      EntryUtils.bindTimeLabel(convertView, member, roleLabel);
      bindMemberIcon(convertView, member);
    }
    
    /**
     * Person members load their profile photo by member id; every other type gets the community
     * drawable.
     */
    public static void bindMemberIcon(View convertView, ActivityMember member) {
      ImageView icon = (ImageView)convertView.findViewById(R.id.itemIcon);
      if ("person".equals(member.getType())) {
        ProfileHelper.loadProfilePhoto(icon, member.getId());
      } else if ("community".equals(member.getType())) {
        icon.setImageResource(R.drawable.item_community);
      } else {
        icon.setImageResource(R.drawable.item_community);
      }
    }
    
    @Override
    protected StorableModelObject createModel() {
      return new ActivityMember();
    }
    
    @Override
    public Uri getPageUri() {
      // URI for all members of this activity; the list query uses it with the title sort below.
      return ActivitiesProvider.buildMemberUri(getEntryId());
    }
    
    @Override
    protected String getSortOrder() {
      return "TITLE_TEXT ASC";
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
        ContextMenu.ContextMenuInfo menuInfo) {
      // menuInfo is cast to AdapterContextMenuInfo, so the menu must come from the list. The
      // public access row gets visibility choices, and other rows get edit role and remove.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      ActivityMember member = getMemberAt(info.position);
      if (ActivityViews.isPublicMember(member)) {
        addPublicAccessItems(menu);
      } else {
        addMemberItems(menu, member);
      }
    }
    
    private void addPublicAccessItems(ContextMenu menu) {
      menu.setHeaderTitle(R.string.visibility_public_access);
      // Maps the three choices to "public", "public_read_only" and "private" for updateVisibility.
      menu.add(R.string.visibility_public).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          updateVisibility("public");
          return true;
        }
      });
      menu.add(R.string.visibility_public_read_only).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          updateVisibility("public_read_only");
          return true;
        }
      });
      menu.add(R.string.remove).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          updateVisibility("private");
          return true;
        }
      });
    }

    // "private" removes the public access member,
    // "public" and "public_read_only" set its role to member or reader
    protected void updateVisibility(String visibility) {
      // The member edited is the first row that queryCurrentMember returns. "public" gives role
      // member, and any other non-private value gives reader; for example, "public_read_only"
      // becomes reader.
      ActivityMember member = queryCurrentMember();
      if ("private".equals(visibility)) {
        Uri memberUri = ActivitiesProvider.buildMemberUri(member.getActivityId(), member.getId());
        // Both branches pass the member and its member URI string to EditService, with either the
        // remover or the role editor class.
        EditService.startTransactionService(getActivity(), ActivityMemberRemover.class, memberUri.toString(), member);
      } else  {
        String role = "public".equals(visibility) ? "member" : "reader";
        member.setRole(role);
        Uri memberUri = ActivitiesProvider.buildMemberUri(member.getActivityId(), member.getId());
        EditService.startTransactionService(getActivity(), ActivityMemberRoleEditor.class, memberUri.toString(), member);
      }
    }
    
    private ActivityMember queryCurrentMember() {
      Cursor cursor = null;
      try {
        // Builds the member URI with "*" as the member id and reads only the first row returned,
        // or null when there are none.
        Uri memberUri = ActivitiesProvider.buildMemberUri(getEntryId(), "*");
        ContentResolver cr = getActivity().getContentResolver();
        cursor = cr.query(memberUri, null, null, null, null);
        if (cursor.moveToFirst()) {
          ActivityMember member = new ActivityMember();
          member.read(cursor);
          return member;
        }
        return null;
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    private void addMemberItems(ContextMenu menu, ActivityMember member) {
      menu.setHeaderTitle(R.string.actions);
      addEditRoleItem(menu, member);
      addRemoveItem(menu, member);
    }
    
    private int countOwners(){
      Cursor cursor = null;
      try {
          ContentResolver cr = getActivity().getContentResolver();
          // Counts member rows of this activity where ROLE is owner, bound as a selection
          // argument; the cursor is closed in finally.
          cursor = cr.query(ActivitiesProvider.buildMemberUri(getEntryId()), null, "ROLE=?", new String[]{"owner"}, null);
          return cursor.getCount();
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
    }
    
    private ActivityMember getMemberAt(int pos) {
      // Valid positions run from 0 to count minus 1; anything else gives null. The row is read
      // from the item the list holds at that position.
      if ((pos >= 0) && (pos < listView.getCount())) {
        Cursor cursor = (Cursor)listView.getItemAtPosition(pos);
        ActivityMember member = new ActivityMember();
        member.read(cursor);
        return member;
      }
      return null;
    }
    
    private void addEditRoleItem(ContextMenu menu, final ActivityMember member) {
      MenuItem item = menu.add(R.string.edit_role);
      item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          // The owner flag is computed when the item is clicked, not when the menu is built.
          ActivityRoleDialog dialog = ActivityRoleDialog.newInstance(member, isOwner(getActivity()));
          dialog.show(getFragmentManager(), "editRoleDialog");
          return true;
        }
      });
    }
    
    private void addRemoveItem(ContextMenu menu, final ActivityMember member) {
      MenuItem item = menu.add(R.string.remove);
      item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setMessage(R.string.confirm_remove_member);
          builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              Uri memberUri = ActivitiesProvider.buildMemberUri(member.getActivityId(), member.getId());
              EditService.startTransactionService(getActivity(), ActivityMemberRemover.class, memberUri.toString(), member);
              // If the removed member is the signed-in user and queryCurrentMember then finds no
              // row, the screen finishes with result code 8481.
              if (member.getId().equals(AccountManager2.getActiveAccount().getUserId())) {
                if (queryCurrentMember() == null) {
                  getActivity().setResult(8481);
                  getActivity().finish();
                }
              }
            }
          });
          // A null listener means Cancel just closes the dialog.
          builder.setNegativeButton(R.string.cancel, null);
          builder.create().show();
          return true;
        }
      });
    }
    
    @Override
    public void onItemClick(ExtendedListView l, View v, int position, long id) {
      // Community rows open CommunityActivity with the community id appended to the communities
      // URI. Person rows open the profile. Other types and out-of-range positions do nothing.
      ActivityMember member = getMemberAt(position);
      if (member != null) {
        if ("community".equals(member.getType())) {
          Uri communityUri = Uri.withAppendedPath(CommunitiesProvider.communitiesUri, member.getId());
          Intent intent = new Intent(getActivity(), CommunityActivity.class);
          intent.setData(communityUri);
          getActivity().startActivity(intent);
        } else if ("person".equals(member.getType())) {
          ProfileHelper.openProfile(getActivity(), member.getId());
        }
      }
    }
  }
  
}
