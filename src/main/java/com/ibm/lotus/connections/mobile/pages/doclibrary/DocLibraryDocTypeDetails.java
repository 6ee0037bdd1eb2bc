/*
 * Shows an entry's document type and its field values on the file's About view. When the base
 * class reports a new entry, onEntryChanged stores it, restarts the doctype loader for that
 * entry's library and type, and requests a refresh. When the doctype row arrives, the type title
 * is added. Then each of the entry's doc fields is matched by fid against each property sheet
 * template, and every match is added as a label/value pair before the entries are committed. If no
 * doctype row is stored yet, a refresh of that doctype URI is requested instead.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocField;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryDocType;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.doclibrary.model.PropertySheet;
import com.ibm.lotus.connections.mobile.doclibrary.model.PropertySheetProperty;
import com.ibm.lotus.connections.mobile.pages.files.FileAboutFragment;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.views.AboutView;
import com.pelrara.android.common.model.StorableModelObject;

public class DocLibraryDocTypeDetails extends FileAboutFragment {
    private final static String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Set in onEntryChanged. The doctype loader and onEntryLoaded dereference it, so that loader
     * must not run before the first entry change.
     */
    private DocLibraryEntry entry2;

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor obj) { onEntryLoaded(loader, obj); }

    public static DocLibraryDocTypeDetails newInstance(Bundle bundle) {
        DocLibraryDocTypeDetails fragment = new DocLibraryDocTypeDetails();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The page URI comes entirely from the entryUriExtra argument, so newInstance must be given a
     * bundle that contains it.
     */
    public Uri getPageUri() { return Uri.parse(getArguments().getString("com.ibm.lotus.connections.mobile.entryUriExtra")); }

    protected boolean isLocked() { return true; }

    protected StorableModelObject createModel() { return new DocLibraryEntry(); }

    public void onEntryLoaded(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == R.id.doclib_doctype_loader) {
            // The cursor is not null-checked here, so the doctype loader must deliver a cursor.
            if (data.moveToFirst()) {
                DocLibraryDocType docType = new DocLibraryDocType();
                docType.read(data);
                String label = docType.getTitle().getText();

                ((AboutView) contentView).addEntryFromResource(R.string.doc_type, label);

                if (this.entry2.getDocfields() != null) {
                    // A field is added once for each sheet whose template has a property with its
                    // fid. Fields without a match are skipped.
                    for (int i = 0; i < docType.getPropertySheets().size(); i += 1) {
                        final PropertySheet propertySheet = docType.getPropertySheets().get(i);
                        if (propertySheet.getTemplateAsPropertySheetTemplate().getProperties() != null) {
                            for (DocField docField : this.entry2.getDocfields()) {
                                PropertySheetProperty prop = DocLibraryUtils.findProperty(
                                        propertySheet.getTemplateAsPropertySheetTemplate().getProperties(), docField.getFid());
                                if (prop != null) {
                                    ((AboutView) contentView).putEntry(prop.getLabel(), docField.getText());
                                }
                            }
                        }

                    }
                }
                ((AboutView) contentView).commitEntries();
            } else {
                // No stored doctype yet: a refresh of the same doctype URI the loader uses is
                // requested, and nothing is committed for this load.
                DocLibraryEntry docEntry = this.entry2;
                requestRefresh(DocLibraryProvider.buildDoctypeEntryUri(docEntry.getLibraryId(), docEntry.getDocumenttype()), 2, false);
                return;
            }
            return;
        }
        super.onEntryLoaded(loader, data);
    }

    public Loader<Cursor> onCreateLoader(int i, Bundle args) {
           return i == R.id.doclib_doctype_loader ? new CursorLoader(getActivity(), DocLibraryProvider.buildDoctypeEntryUri(this.entry2.getLibraryId(), this.entry2.getDocumenttype()), null, null, null, null) : super.onCreateLoader(i, args);
    }

    /**
     * The base handling runs first, then the new entry is kept before the loader is restarted,
     * because onCreateLoader builds the URI from entry2.
     */
    protected void onEntryChanged(StorableModelObject model) {
        super.onEntryChanged(model);
        this.entry2 = (DocLibraryEntry) model;
        // restartLoader builds the loader for the new entry's doctype. The refresh then fetches
        // fresh doctype data for the new entry.
        getLoaderManager().restartLoader(R.id.doclib_doctype_loader, null, this);
        refreshData(R.id.doclib_doctype_loader, false);
    }
}
