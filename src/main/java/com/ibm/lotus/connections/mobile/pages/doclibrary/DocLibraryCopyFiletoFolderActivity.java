/*
 * Lets the user browse the folders of a community document library and copy an entry into the
 * folder shown, under a name they can edit. Above the list, the fragment adds a hint, a name field
 * prefilled with a copy name, a label and a folder bar with an up button. Opening a folder pushes
 * the current folder id and path title onto two parallel stacks and reloads the list; the up
 * button or Back pops them. The copy menu action loads the entry, sets the typed name as its
 * label, starts EditService with DocLibraryAddToFolder targeting the current page URI, and
 * finishes with RESULT_OK.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.DocLibraryAddToFolder;
import com.ibm.lotus.connections.mobile.pages.files.AbstractFolderListFragment;
import com.ibm.lotus.connections.mobile.pages.files.FolderListAdapter;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.PressRestrictedEditText;

import java.util.Stack;

import org.apache.commons.io.FilenameUtils;

public class DocLibraryCopyFiletoFolderActivity extends SingleFragmentActivity {

    /**
     * Set in createFragment; onBackPressed dereferences it.
     */
    CopyToFolderFragment fragment;
    
    @Override
    protected Fragment createFragment() {
        fragment = CopyToFolderFragment.newInstance(getIntent().getExtras());
        return fragment;
    }
    
    public static class CopyToFolderFragment extends AbstractFolderListFragment implements View.OnClickListener {
        
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            onCursorLoaded(loader, cursor);
        }

        protected EditText nameEditText;

        protected TextView folderNameView;

        protected String folderId;

        protected String folderTitle;

        protected String fileName;
        
        /**
         * Parallel stacks: every push and pop touches both, so the same depth holds the id and
         * path title of one parent folder, with a null id standing for the library root.
         */
        protected Stack<String> folderTitleStack;
        
        protected Stack<String> folderIdStack;
        
        protected ImageView upButton;

        public static CopyToFolderFragment newInstance(Bundle extras) {
            CopyToFolderFragment fragment = new CopyToFolderFragment();
            fragment.setArguments(extras);
            return fragment;
        }
        
        @Override
        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            super.onCursorLoaded(loader, cursor);
            folderNameView.setText(folderTitle);
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
            
            // Both stacks are recreated each time the view is built, so the up history starts
            // empty.
            folderTitleStack = new Stack<String>();
            folderIdStack = new Stack<String>();
            folderTitle = getArguments().getString("com.ibm.lotus.connections.mobile.titleExtra");
            fileName = getArguments().getString("name");
            
            TextView lb = new TextView(getActivity());
            lb.setPadding(8, 8, 8, 8);
            lb.setText(R.string.update_attachment_hint);
            // The header views are inserted at indices 0 to 3 ahead of the parent's content: hint,
            // name field, copy label, then folder bar.
            rootView.addView(lb, 0);
                        
            nameEditText = new PressRestrictedEditText(getActivity());
            nameEditText.setPadding(8, 8, 8, 8);
            
            // For "report.pdf" the base name "report" is formatted for display and placed in the
            // copy-name string, then ".pdf" is added back; a name with no extension gets no
            // trailing dot.
            String nameNoExt = getString(R.string.file_details_append_copy, ConnectionsApplication.getUiConfig().formatForDisplay(FilenameUtils.getBaseName(fileName)));
            if (!TextUtils.isEmpty(FilenameUtils.getExtension(fileName)))
                nameNoExt += "." + FilenameUtils.getExtension(fileName);
            nameEditText.setText(nameNoExt);
            rootView.addView(nameEditText, 1);
            
            View headerView = inflater.inflate(R.layout.file_move_to_folder_bar, null);
            folderNameView = (TextView) headerView.findViewById(R.id.folderName);
            folderNameView.setText(folderTitle);
            
            TextView lb2 = new TextView(getActivity());
            lb2.setPadding(8, 8, 8, 8);
            lb2.setText(R.string.file_details_copy_to_folder);
            lb2.setTag(R.string.file_details_copy_to_folder);
            
            rootView.addView(lb2, 2);
            
            upButton = (ImageView) headerView.findViewById(R.id.upDirectory);
            upButton.setOnClickListener(this);
            
            rootView.addView(headerView, 3);
            
            return rootView;
        }
        
        @Override
        protected String getSelection() {
            // Limits the list to rows whose ISFOLDER column is '1', so only folders can be picked
            // as targets.
            return "ISFOLDER" + " = '1'";
        }
        
        @Override
        public int getContainerId() {
            return R.id.files_add_file_to_folder_container;
        }
        
        @Override
        public Uri getPageUri() {
            // A null folderId means the library root; buildFavoriteItem uses this same URI as the
            // copy target, so the entry goes to the folder being viewed.
            return folderId == null ? DocLibraryProvider.buildLibraryUri(getCommunityId()) : DocLibraryProvider.buildFolderEntriesUri(getCommunityId(), folderId);
        }
        
        
        @Override
        protected boolean shouldShowOptionsMenu() {
            return true;
        }
        
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Adds the copy action, always shown in the action bar, which calls buildFavoriteItem.
            MenuItem item = menu.add(0, R.id.menu_add, 2, R.string.file_details_copy);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    buildFavoriteItem();
                    return true;
                }
            });
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean supportsFavorites() {
            return false;
        }
        
        protected void buildFavoriteItem() {
            // The entry is looked up by the entry id and community id from the arguments, and the
            // text in the name field becomes its label before the service is started.
            DocLibraryEntry entry = DocLibraryUtils.getDocLibraryEntry(getActivity(), getEntryId2(), getCommunityId());
            entry.setLabel(nameEditText.getText().toString());
            Intent intent = EditService.createIntent(getActivity(), DocLibraryAddToFolder.class, getPageUri().toString(), entry);
           
            getActivity().startService(intent);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        @Override
        public String getTitle3() {
            return ServerConfig.getStringFromContext(getActivity(), R.string.copy_file_to_folder);
        }
        
        protected String getEntryId2() {
            return getArguments().getString("com.ibm.lotus.connections.mobile.entryIdExtra");
        }

        protected String getCommunityId() {
            return getArguments().getString("com.ibm.lotus.connections.mobile.CommunityId");
        }
        
        /**
         * Reuses onClick with a null view to pop one level; returns true when a level was popped
         * so the activity stays open, and false at the root so Back proceeds normally.
         */
        public boolean navigateUpFolder() {
            if (!folderTitleStack.isEmpty()) {
                onClick(null);
                return true;
            }
            return false;
        }


        @Override
        public void onClick(View v) {
            // At the root both stacks are empty and the click does nothing.
            if(!folderTitleStack.isEmpty()) {
                folderTitle = folderTitleStack.pop();
                folderId = folderIdStack.pop();
                
                // Once the stacks are empty again the up icon switches to the community icon,
                // since no level is left to pop.
                if(folderTitleStack.isEmpty()) {
                    upButton.setImageResource(R.drawable.community_dark_gray); 
                }
                // The loader is restarted so the list reloads for the folder just popped to.
                getLoaderManager().restartLoader(R.id.folders_loader, null, this);
                refreshData(3, false);
            }
        }
        
        @Override
        protected void createAdapter() {
            adapter = new FolderListAdapter(CopyToFolderFragment.this, getActivity()) {
                @Override
                protected boolean showsActions() {
                    return false;
                }
                
                @Override
                public void openFolder(Context context, Folder folder) {
                    // Pushes the current folder before switching: path "Library" opening "Specs"
                    // becomes "Library/Specs", and the up icon switches to the back arrow. A null
                    // folder is ignored.
                    if(folder != null) {
                        folderIdStack.add(folderId);
                        folderTitleStack.add(folderTitle);
                        folderId = folder.getId();
                        folderTitle += "/" + folder.getTitle().getText();
                        upButton.setImageResource(R.drawable.back_ccm_dark); 
                        getLoaderManager().restartLoader(R.id.folders_loader, null, CopyToFolderFragment.this);
                        CopyToFolderFragment.this.refreshData(3, false);
                    }
                }
            };
        }
    }
    
    @Override
    public void onBackPressed() {
        // fragment is assigned in createFragment and gets first chance to handle back.
        if (!fragment.navigateUpFolder()) 
            super.onBackPressed();
    }
}
