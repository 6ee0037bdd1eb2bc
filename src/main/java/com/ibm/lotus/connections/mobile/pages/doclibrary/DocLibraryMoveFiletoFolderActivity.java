/*
 * Moves a document library file into a folder by reusing the copy-to-folder picker. The activity
 * turns back presses into folder navigation. The fragment relabels the copy screen, locks the file
 * name and, on confirm, starts a MoveDocument edit task for the entry. OK is reported as soon as
 * the task is queued, without waiting for it to finish.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.MoveDocument;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class DocLibraryMoveFiletoFolderActivity extends FormActivity {

    /**
     * Kept so that onBackPressed can reach the fragment; it is set in createFragment.
     */
    DocLibraryMoveFileFragment moveFragment;

    @Override
    protected Fragment createFragment() {
        moveFragment = DocLibraryMoveFileFragment.newMoveFragment(getIntent().getExtras());
        return moveFragment;
    }


    @Override
    public void onBackPressed() {
        // Back first climbs one folder level; the activity closes only when navigateUpFolder
        // reports there is nothing to climb.
        if (!this.moveFragment.navigateUpFolder()) {
            super.onBackPressed();
        }
    }


    public static class DocLibraryMoveFileFragment extends DocLibraryCopyFiletoFolderActivity.CopyToFolderFragment {

        public static DocLibraryMoveFileFragment newMoveFragment(Bundle bundle) {
            DocLibraryMoveFileFragment fragment = new DocLibraryMoveFileFragment();
            fragment.setArguments(bundle);
            return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            ViewGroup nameView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

            // change title
            TextView title = (TextView) nameView.findViewWithTag(R.string.file_details_copy_to_folder);
            // The inherited title view is found by its tag, which holds the copy string's resource
            // id, and gets the move text instead.
            title.setText(R.string.file_details_move_to_folder);
            // The name field is locked and only displays fileName.
            nameEditText.setEnabled(false);
            nameEditText.setText(fileName);

            return nameView;
        }


        @Override
        public String getTitle3() {
            return ServerConfig.getStringFromContext(getActivity(), R.string.move_file_to_folder);
        }


        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);

            MenuItem item = menu.findItem(R.id.menu_add);
            // The inherited add action keeps its item and gets the move label.
            item.setTitle(R.string.file_details_move);
        }


        @Override
        protected void buildFavoriteItem() {
            // The entry is looked up by entry id and community id, then sent to EditService with
            // the current folder page URI.
            DocLibraryEntry item = DocLibraryUtils.getDocLibraryEntry(getActivity(), getEntryId2(), getCommunityId());

            Intent intent = EditService.createIntent(getActivity(), MoveDocument.class, getPageUri().toString(), item);
            getActivity().startService(intent);

            // OK is returned as soon as the service is started; the move itself runs in
            // EditService.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
